/*
 * Sends explicit broadcasts to two receivers and runs the main looper after each. The tests check
 * that a notification listener registered under a key fires at most once, and that the permanent
 * receiver logs the action it received under the DaemonManager tag.
 */
package com.melbera.camera.push;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melbera.camera.processdaemon.PermanentReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * Collects the callbacks in order; each test starts with an empty list because JUnit makes a
     * new instance for every test method.
     */
    private final List<String> calls = new ArrayList<>();

    private void register(String key) {
        NotifyBroadcastReceiver.registerListener(key, new NotifyBroadcastReceiver.NotifyListener() {
            @Override
            public void onClick() {
                calls.add("click");
            }

            @Override
            public void onDelete() {
                calls.add("delete");
            }
        });
    }

    private void send(String action, String key) {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent(action).setClass(context, NotifyBroadcastReceiver.class)
                .putExtra("key_listener", key));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationListenerIsCalledOnceThenRemoved() {
        register("a");
        register("b");
        register("c");
        // Traced: key a fires "click" once and its second click finds no listener; b fires
        // "delete"; c gets an unknown action, which calls nothing yet leaves c's later click
        // silent too, so the list is exactly click, delete.
        send("action_notify_click", "a");
        send("action_notify_click", "a");
        send("action_notify_delete", "b");
        send("action_other", "c");
        send("action_notify_click", "c");
        assertEquals(List.of("click", "delete"), calls);
    }

    @Test
    public void permanentReceiverHandsBroadcastsToTheDaemon() {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("keep_alive").setClass(context, PermanentReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first log line under that tag is checked, and it must mention the action name.
        assertTrue(ShadowLog.getLogsForTag("DaemonManager").get(0).msg.contains("keep_alive"));
    }
}
