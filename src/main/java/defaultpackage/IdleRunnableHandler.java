/*
 * Runs the assigned task once when the queue goes idle; returning false then removes this handler,
 * so task must be set first.
 */
package defaultpackage;

import android.os.MessageQueue;

final class IdleRunnableHandler implements MessageQueue.IdleHandler {
    Runnable task;

    IdleRunnableHandler() {
    }

    @Override
    public boolean queueIdle() {
        this.task.run();
        return false;
    }
}
