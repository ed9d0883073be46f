package com.pelnenix.bearing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/** The tests' wait for the app's asynchronous work: HTTP answers, broadcasts and posted work arrive on the main looper. */
public final class MainLooper {

    private MainLooper() {
    }

    /** Idles the main looper until the condition holds, then once more; fails after 20 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock, since the looper's idling does not advance it.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // idle() runs what is due now. The sleep lets other threads (HTTP answers) deliver
            // more work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more pass runs the work posted by whatever made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs blocking work on another thread while the main looper delivers what the app posts to it. */
    public static <T> T offMain(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        // The test thread keeps idling the looper meanwhile. Blocking work that posts to the main
        // thread and waits would otherwise never finish. get() rethrows the work's failure wrapped
        // in an ExecutionException.
        waitFor("the work off the main thread", task::isDone);
        return task.get();
    }
}
