package com.google.android.gms.internal;

/**
 * Stand-in for an internal type of the Google Mobile Ads SDK (not served here): an image of a report: its bytes, type and kind.
 */
public class zzfkd {

    public byte[] zzpoy;
    public String mimeType;
    public int zzpnw;
}
