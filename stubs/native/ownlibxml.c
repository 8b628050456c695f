/* Stand-in for the engine's XML library, libownlibxml.so: MainActivity loads it, nothing calls it. */
