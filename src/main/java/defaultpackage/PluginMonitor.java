/*
 * Turns the system's package-added and package-removed broadcasts into calls on a PluginListener.
 * Each registered listener gets its own receiver, kept in a static map so that unregister can find
 * and drop it; register and unregister are synchronized over that map. The receiver sits on the
 * application context, so it keeps firing after the activity is gone, until unregister is called
 * with the same listener.
 */
package defaultpackage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells a screen, while it is registered, about packages being installed or removed.
 */
public class PluginMonitor {

    public interface PluginListener {
        void onInstalled(String packageName);

        void onRemoved(String packageName);
    }

    /**
     * Keyed by the listener object; a listener that is never unregistered stays here together with
     * its receiver.
     */
    private static final Map<PluginListener, BroadcastReceiver> receivers = new HashMap<>();

    public static synchronized void register(Activity activity, final PluginListener listener) {
        // Registering the same listener a second time is ignored, so it is never told twice about
        // one broadcast.
        if (receivers.containsKey(listener)) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast data is a package: URI, so its scheme-specific part is the package
                // name; "package:a.b" gives "a.b".
                String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    listener.onInstalled(packageName);
                } else {
                    listener.onRemoved(packageName);
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Without the package scheme the filter would match only intents with no data, and these
        // broadcasts carry a package: URI.
        filter.addDataScheme("package");
        activity.getApplicationContext().registerReceiver(receiver, filter);
        receivers.put(listener, receiver);
    }

    public static synchronized void unregister(Activity activity, PluginListener listener) {
        BroadcastReceiver receiver = receivers.remove(listener);
        // Unregistering a listener that is unknown or already removed does nothing.
        if (receiver != null) {
            activity.getApplicationContext().unregisterReceiver(receiver);
        }
    }
}
