package com.google.android.gms.internal;

/**
 * Stand-in for an internal type of the Google Mobile Ads SDK (not served here): a typed callback.
 */
public interface zzfgb<T> {
}
