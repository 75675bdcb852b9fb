package com.ox.component.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the maker's com.ox.component system utilities (not served): device identity read
 * from the platform.
 */
public class SystemUtils {

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The country of the device's locale, e.g. "US". */
    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }
}
