package com.umeng.statistics;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the analytics SDK's statistics call: there is no analytics server here, so an
 * event is written to the local log.
 */
public class StatisticsUtils {

    public static void statisics(String event, String key, String[] keysAndValues) {
        Log.i("Statistics", event + " " + key + " " + Arrays.toString(keysAndValues));
    }
}
