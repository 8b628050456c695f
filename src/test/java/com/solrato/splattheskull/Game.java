/*
 * Shared setup for the tests. start clears GameHelper's singleton, makes a fresh PlayStore, routes
 * binds for the store's intent to it and takes MainActivity through its whole startup. The
 * engine-call helpers all index one list from Engine.calls: mark takes its size, since returns
 * what came after it, and await polls for a prefix.
 */
package com.solrato.splattheskull;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import stubs.Engine;
import stubs.PlayStore;

/** Starts the game as a new process would, with the Play Store stand-in bound, and reads what reached the engine. */
final class Game {
    /**
     * Static so that tests reach the store built by the latest start; each start replaces it.
     */
    static PlayStore store;

    static ActivityController<MainActivity> start(Intent intent) throws Exception {
        Field instance = GameHelper.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        // Reflection sets the private static ourInstance to null, so a GameHelper left by an
        // earlier start does not carry over.
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        store = new PlayStore(app);
        // A bind with an intent equal to this one, same action and package, connects to store.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayStore.BIND_ACTION).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "PlayStore"), store);
        // setup takes the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static MainActivity start() throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
    }

    /** Where the engine's calls stand now. */
    static int mark() {
        return Engine.calls().size();
    }

    static List<String> since(int mark) {
        List<String> calls = Engine.calls();
        // Returns a view of the live list from mark on; mark must not exceed the list's size.
        return calls.subList(mark, calls.size());
    }

    /** Waits for a call after mark that starts with prefix, running the main looper meanwhile. */
    static String await(int mark, String prefix) throws InterruptedException {
        // 500 rounds with a 10 ms sleep, about five seconds plus looper time. Idling first lets
        // posted main-thread work run before each check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String call : since(mark)) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            Thread.sleep(10);
        }
        fail("the engine got no " + prefix + " after " + since(mark));
        // fail throws, so this return only satisfies the compiler.
        return null;
    }
}
