/*
 * Checks Connect's house-ad fetch against local GameBackend servers, and its message coding.
 * Connect.host is a static field, so the test points it at each backend in turn and stops both
 * backends in finally.
 */
package com.solrato.splattheskull;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import stubs.GameBackend;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void houseAdsComeFromTheBackend() throws Exception {
        Game.start();
        GameBackend backend = new GameBackend("a.png", "https://127.0.0.1/a", "b.png", "https://127.0.0.1/b", "c.png", "https://127.0.0.1/c");
        GameBackend empty = new GameBackend();
        try {
            Connect.host = backend.host();
            // Asked for 2 ads from a backend holding 3, Connect returns the first two as image and
            // link pairs: 2 × 2 = 4 strings.
            assertArrayEquals(new String[]{"a.png", "https://127.0.0.1/a", "b.png", "https://127.0.0.1/b"}, Connect.getListAds("key-1", 2));
            Connect.host = empty.host();
            // An empty backend still yields 2 × 2 entries, all empty strings, rather than a
            // shorter array or null.
            assertArrayEquals(new String[]{"", "", "", ""}, Connect.getListAds("key-1", 2));
        } finally {
            backend.stop();
            empty.stop();
        }
    }

    @Test
    public void messageCodingRoundTripsAndKeysHaveDistinctCharacters() {
        String key = Connect.randomString(25);
        Set<Character> characters = new HashSet<>();
        for (char c : key.toCharArray()) {
            characters.add(c);
        }
        // 25 distinct characters in a 25-character key means no character repeats.
        assertEquals(25, characters.size());
        String message = "[{\"apikey\":\"key-1\",\"nAds\":2}]";
        // Decrypting with the same key must restore the JSON text exactly.
        assertEquals(message, Connect.xor_decrypt_2(Connect.xor_encrypt_2(message, key), key));
    }
}
