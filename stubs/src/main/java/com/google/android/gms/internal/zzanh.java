package com.google.android.gms.internal;

/**
 * Stand-in for an internal type of the Google Mobile Ads SDK (not served here): the ad web view.
 */
public class zzanh {
}
