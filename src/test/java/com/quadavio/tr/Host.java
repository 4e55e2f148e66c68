package com.quadavio.tr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Lets the main looper and the app's own threads run until a condition holds. */
public class Host {

    /**
     * Checks the condition about every 50 ms of real time. Between checks it advances the paused
     * main looper by 100 ms, so posted work and delayed callbacks get to run. It fails once the
     * given seconds of real time have passed.
     */
    public static void waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the main looper for a while of real time, for things that must not happen. */
    public static void settle(int millis) {
        long end = System.currentTimeMillis() + millis;
        // The two extra seconds keep the inner wait ending on its own condition rather than timing
        // out. For example, 300 ms gives a 2 s limit.
        waitFor(() -> System.currentTimeMillis() >= end, millis / 1000 + 2);
    }
}
