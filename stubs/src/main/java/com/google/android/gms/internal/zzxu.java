package com.google.android.gms.internal;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for an internal type of the Google Mobile Ads SDK (not served here): a web view load that can time out: loading while the flag is set, cancel clears it.
 */
public class zzxu {

    private final AtomicBoolean loading = new AtomicBoolean(true);

    public static AtomicBoolean zza(zzxu load) {
        return load.loading;
    }

    public void cancel() {
        loading.set(false);
    }
}
