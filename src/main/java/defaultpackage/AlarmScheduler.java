package defaultpackage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Sets one AlarmManager alarm per tag: when it goes off, a broadcast with the tag as its action
 * is sent within this app. Scheduling a tag again replaces its earlier alarm.
 */
public class AlarmScheduler {

    private static AlarmScheduler instance;

    public static AlarmScheduler getInstance() {
        if (instance == null) {
            instance = new AlarmScheduler();
        }
        return instance;
    }

    public void scheduleAlarm(String tag, long delayMs) {
        Context context = AppContextHolder.getContext();
        Intent intent = new Intent(tag).setPackage(context.getPackageName());
        PendingIntent operation = PendingIntent.getBroadcast(context, tag.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, operation);
    }
}
