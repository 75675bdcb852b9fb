/*
 * AsyncTask base whose Cancelable stop() cancels the task and interrupts it if running.
 */
package defaultpackage;

import android.os.AsyncTask;

public abstract class CancelableAsyncTask<Params> extends AsyncTask<Params, Void, TaskResult> implements Cancelable {

    @Override
    public void stop() {
        cancel(true);
    }
}
