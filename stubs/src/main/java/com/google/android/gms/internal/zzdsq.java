package com.google.android.gms.internal;

/**
 * Stand-in for an internal type of the Google Mobile Ads SDK (not served here): a message type.
 */
public class zzdsq {
}
