package com.ox.component.log;

import android.util.Log;

/**
 * Stand-in for the maker's com.ox.component debug logger (not served): writes to
 * android.util.Log.
 */
public class DLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
