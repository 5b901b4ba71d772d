/*
 * Helpers that keep app state from leaking between tests and wait for background work to finish.
 */
package com.ixneno.bestimage.searchtool;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.bumptech.glide.Glide;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background work (AsyncTask, Volley, Glide) runs on real threads and delivers on the main looper. */
public final class Waits {
    private Waits() {
    }

    /** Drops what outlives a test: Glide's loads and FileProvider's roots in the last test's folders. */
    public static void reset() {
        Glide.tearDown();
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs queued main-looper work before each check, so results delivered from background
            // threads are visible.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so a condition met at the last moment
            // still passes; the 20 ms sleep lets worker threads progress.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
