/*
 * Forwards every broadcast this receiver gets, together with the receiver itself, to the
 * DaemonManager singleton for handling.
 */
package com.melbera.camera.processdaemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import defaultpackage.DaemonManager;

public class PermanentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DaemonManager.getInstance().dispatch(this, intent);
    }
}
