package com.google.android.gms.internal;

/**
 * Stand-in for an internal type of the Google Mobile Ads SDK (not served here): an ad report with its lock and its image slot.
 */
public class zzaes {

    /** The report body, which holds the image. */
    public static class Report {
        public zzfkd zzpod;
    }

    private final Object lock = new Object();
    private final Report report = new Report();

    public static Object zza(zzaes ad) {
        return ad.lock;
    }

    public static Report zzb(zzaes ad) {
        return ad.report;
    }
}
