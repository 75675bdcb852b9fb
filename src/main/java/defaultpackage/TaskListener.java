package defaultpackage;

import com.google.android.gms.tasks.Task;

/**
 * Told when a task completes.
 */
interface TaskListener<TResult> {

    void onComplete(Task<TResult> task);
}
