package defaultpackage;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the process keep-alive (daemon) service that PermanentReceiver hands its
 * broadcasts to. That service is a host facility this project does not rebuild: here a dispatched
 * broadcast is only logged.
 */
public class DaemonManager {

    private static final DaemonManager INSTANCE = new DaemonManager();

    public static DaemonManager getInstance() {
        return INSTANCE;
    }

    public void dispatch(BroadcastReceiver receiver, Intent intent) {
        Log.i("DaemonManager", "dispatch " + intent.getAction() + " from " + receiver.getClass().getSimpleName());
    }
}
