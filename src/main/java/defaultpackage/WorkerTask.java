package defaultpackage;

/**
 * A piece of work run by a worker thread: execute() runs doWork() off the caller's thread.
 */
public abstract class WorkerTask {

    public abstract void doWork();

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doWork();
            }
        }).start();
    }
}
