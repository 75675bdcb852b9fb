package com.ox.component.utils.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the maker's com.ox.component thread pool (not served): a background executor and
 * a main-thread handler.
 */
public class ThreadPool {

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static void runOnNonUIThread(Runnable task) {
        executor.execute(task);
    }

    /** Runs the task on a background thread after the delay. */
    public static void runOnNonUIThread(final Runnable task, long delayMillis) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executor.execute(task);
            }
        }, delayMillis);
    }

    public static void runUITask(Runnable task) {
        uiHandler.post(task);
    }

    public static void runUITask(Runnable task, long delayMillis) {
        uiHandler.postDelayed(task, delayMillis);
    }

    public static void removeUITaskCallbacks(Runnable task) {
        uiHandler.removeCallbacks(task);
    }
}
