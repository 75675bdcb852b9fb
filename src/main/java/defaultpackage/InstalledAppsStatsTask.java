/*
 * Scheduled task that counts installed apps without the system flag and sorts the count into one
 * of seven ranges. It sends both the exact count and the range label as a single statistics event.
 */
package defaultpackage;

import android.content.pm.ApplicationInfo;

import com.umeng.statistics.StatisticsUtils;

import java.util.List;

class InstalledAppsStatsTask extends ScheduledTask {
    InstalledAppsStatsTask(AdSwitch owner, int repeatAfterDays) {
        super(repeatAfterDays);
        this.owner = owner;
    }

    @Override
    public void run() {
        int count = 0;
        List<ApplicationInfo> applicationInfos = this.owner.context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo info : applicationInfos) {
            // Only apps whose FLAG_SYSTEM bit is clear are counted.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                ++count;
            }
        }
        String d;
        // Upper bounds are exclusive. For example, 37 fails the earlier tests and lands in the
        // under-50 range, while 250 or more takes the last branch.
        if (count < 5) {
            d = StringLookup.get("");
        } else if (count < 10) {
            d = StringLookup.get("");
        } else if (count < 20) {
            d = StringLookup.get("");
        } else if (count < 50) {
            d = StringLookup.get("");
        } else if (count < 100) {
            d = StringLookup.get("");
        } else if (count < 250) {
            d = StringLookup.get("");
        } else {
            d = StringLookup.get("");
        }
        StatisticsUtils.statisics(StringLookup.get(""), StringLookup.get(""), new String[] {StringLookup.get(""), String.valueOf(count), StringLookup.get(""), d});
    }

    final AdSwitch owner;
}
