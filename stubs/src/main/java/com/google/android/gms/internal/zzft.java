package com.google.android.gms.internal;

/**
 * Stand-in for an internal type of the Google Mobile Ads SDK (not served here): the broadcast target told of an event code.
 */
public class zzft {

    public int lastEvent;

    public void zzl(int event) {
        lastEvent = event;
    }
}
