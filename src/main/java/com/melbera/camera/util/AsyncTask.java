/*
 * Runs doInBackground as a FutureTask on an executor and posts the result to a Handler on the main
 * looper, where onPostExecute runs unless the task was cancelled by then. onPreExecute runs
 * synchronously on the thread that calls execute, before the work is queued. cancel sets the flag
 * before cancelling the future, so a result that is already posted is still dropped.
 */
package com.melbera.camera.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * The app's AsyncTask: doInBackground runs on an executor (one task at a time by default, or
 * two with DUAL_THREAD_EXECUTOR), onPreExecute and onPostExecute on the main thread. A cancelled
 * task gets no onPostExecute.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * Pool of two threads, so tasks sent to it can run alongside each other and alongside the
     * serial tasks.
     */
    public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2);
    /**
     * The default for execute: a single worker thread, so tasks started with execute run one at a
     * time in submission order.
     */
    private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because cancel may run on one thread while the posted runnable reads the flag on
     * the main thread.
     */
    private volatile boolean cancelled;
    private FutureTask<Result> future;

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor,
                                                                       final Params... params) {
        onPreExecute();
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                final Result result = doInBackground(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the runnable runs rather than when it is posted, so a
                        // cancel made in between still suppresses onPostExecute.
                        if (!cancelled) {
                            onPostExecute(result);
                        }
                    }
                });
                return result;
            }
        });
        executor.execute(future);
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // Returns false when the task was never executed or the future could not be cancelled, but
        // the flag stays set in both cases.
        return future != null && future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return cancelled;
    }
}
