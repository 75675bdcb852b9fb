/*
 * Reads device facts for feedback text: the build getters return platform constants as they are,
 * while the context getters read the locale and display metrics from the given context's
 * resources.
 */
package defaultpackage;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Facts about the device, for feedback mails.
 */
public class DeviceUtils {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLocale(Context context) {
        // Locale.toString joins language and country with an underscore, e.g. en_US.
        return context.getResources().getConfiguration().locale.toString();
    }

    /** Width x height in pixels, e.g. "1080x1920". */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
