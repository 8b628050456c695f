package stubs;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's native half (logic and renderer), which is not in this repo. Every JNI
 * function of stubs/native/native-lib.c reports its call here as one line, its name and its
 * arguments; the line is printed and kept, so that runs and tests see what reached the engine.
 */
public final class Engine {
    private static final List<String> calls = new ArrayList<>();

    private Engine() {
    }

    public static synchronized void report(String call) {
        System.out.println("engine: " + call);
        calls.add(call);
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }
}
