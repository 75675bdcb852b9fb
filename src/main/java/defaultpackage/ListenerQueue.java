/*
 * Queue of listeners for a completed Task. enqueue adds a listener under the lock, creating the
 * deque on first use, and drain removes listeners one at a time and calls each with the task.
 */
package defaultpackage;

import com.google.android.gms.tasks.Task;

import java.util.ArrayDeque;
import java.util.Queue;

/** The listener queue. */
final class ListenerQueue<TResult> {
    /** The lock. */
    private final Object lock = new Object();

    /** Whether we are draining. */
    private boolean draining;

    /** The listeners. */
    private Queue<TaskListener<TResult>> listeners;

    /** Executes listeners for a {@code Task} that has completed. */
    public final void drain(Task<TResult> task) {
        synchronized (lock) {
            if (listeners == null || draining) {
                return;
            }

            // Only one thread drains at a time. Concurrent or reentrant drain calls return at
            // once, and the active loop picks up listeners added meanwhile.
            draining = true;
        }

        while (true) {
            TaskListener<TResult> listener;
            synchronized (lock) {
                // Each listener is removed before it is called, so it runs at most once. Listeners
                // added after the loop exits wait for the next drain call.
                listener = listeners.poll();
                if (listener == null) {
                    draining = false;
                    return;
                }
            }

            // Called outside the lock, so a listener can enqueue from its callback without
            // deadlocking.
            listener.onComplete(task);
        }
    }

    public final void enqueue(TaskListener<TResult> listener) {
        synchronized (lock) {
            if (listeners == null) {
                listeners = new ArrayDeque<>();
            }

            listeners.add(listener);
        }
    }
}
