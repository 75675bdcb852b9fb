package com.google.android.gms.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an internal type of the Google Mobile Ads SDK (not served here): the measurement store, here a map of key to time.
 */
public class zzcgd {

    private final Map<String, Long> times = new HashMap<>();

    public static void zza(zzcgd store, String key, long timestamp) {
        store.times.put(key, timestamp);
    }
}
