package defaultpackage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The cache's worker: one background thread, made on first use.
 */
public class TaskExecutor {

    private static ExecutorService executor;

    public static synchronized void prepare() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public static void execute(Runnable task) {
        prepare();
        executor.execute(task);
    }
}
