package com.google.android.gms.ads.internal;

import com.google.android.gms.internal.zzanh;

/**
 * Stand-in for an internal type of the Google Mobile Ads SDK (not served here): the ad manager, told which ad web view sent a message.
 */
public class zzi {

    public zzanh lastWebView;

    public void zzb(zzanh webView) {
        lastWebView = webView;
    }
}
