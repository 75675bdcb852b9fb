/*
 * Routes notification click and delete broadcasts to callbacks registered under a string key. A
 * caller registers a listener with registerListener and puts the same key in the intent under
 * "key_listener"; onReceive looks it up, calls onClick or onDelete according to the action, then
 * drops the entry.
 */
package com.melbera.camera.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NotifyBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static, so entries outlive each receiver instance and stay until their broadcast arrives;
     * reusing a key replaces the earlier listener.
     */
    public static Map<String, NotifyListener> listeners = new HashMap<>();

    public static String clickAction = "action_notify_click";
    public static String deleteAction = "action_notify_delete";
    public static String listenerKey = "key_listener";

    @Override
    public void onReceive(Context context, Intent intent) {
        String listenernKey = intent.getStringExtra(listenerKey);
        if (listenernKey != null) {
            NotifyListener listener = listeners.get(listenernKey);
            if (listener != null) {
                String action = intent.getAction();
                // An action matching neither constant still removes the listener below without
                // calling it.
                if (TextUtils.equals(clickAction, action)) {
                    listener.onClick();
                } else if (TextUtils.equals(deleteAction, action)) {
                    listener.onDelete();
                }
                // each listener handles a single notification event
                listeners.remove(listenernKey);
            }
        }
    }

    public static void registerListener(String key,NotifyListener listener) {
        listeners.put(key,listener);
    }

    public interface NotifyListener {
        void onClick();
        void onDelete();
    }
}
