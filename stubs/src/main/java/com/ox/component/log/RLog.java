package com.ox.component.log;

import android.util.Log;

/**
 * Stand-in for the maker's com.ox.component logger (not served): writes to android.util.Log.
 */
public class RLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
