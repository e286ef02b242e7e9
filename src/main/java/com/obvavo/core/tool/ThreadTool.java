/*
 * The async executor and the polling Timer each own one daemon thread. Neither thread keeps the
 * process alive, and a slow polling task never holds up async work.
 */
package com.obvavo.core.tool;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Main-thread posting, one background thread that runs its work in order, and timed polling.
 */
public class ThreadTool {
    private static final ScheduledExecutorService sAsyncExecutor = new ScheduledThreadPoolExecutor(1, runnable -> {
        Thread thread = new Thread(runnable, "obvavo-async");
        thread.setDaemon(true);
        return thread;
    });
    private static final Timer sPollingTimer = new Timer("obvavo-polling", true);

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public static void executeOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Always posts, even from the main thread, so the runnable runs no earlier than delayMillis
     * later.
     */
    public static void executeOnUiThreadDelay(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static void executeOnAsyncThread(Runnable runnable) {
        // Wrapping in tryCatchRun logs a throwing task instead of leaving its exception unseen
        // inside the executor.
        sAsyncExecutor.execute(() -> Enhance.tryCatchRun(runnable));
    }

    public static void executeOnAsyncThreadDelay(Runnable runnable, long delayMillis) {
        sAsyncExecutor.schedule(() -> Enhance.tryCatchRun(runnable), delayMillis, TimeUnit.MILLISECONDS);
    }

    public static void submitTimedPollingTask(TimerTask task, long delayMillis, long periodMillis) {
        // A TimerTask can be scheduled only once. Passing one that is already scheduled or
        // cancelled makes Timer throw IllegalStateException.
        sPollingTimer.schedule(task, delayMillis, periodMillis);
    }
}
