package com.google.android.gms.internal;

import android.util.Log;

/**
 * Stand-in for an internal type of the Google Mobile Ads SDK (not served here): its logger.
 */
public class zzagf {

    public static void e(String message) {
        Log.e("Ads", message);
    }
}
