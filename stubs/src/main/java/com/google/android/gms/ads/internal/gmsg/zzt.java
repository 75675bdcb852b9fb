package com.google.android.gms.ads.internal.gmsg;

import java.util.Map;

/**
 * Stand-in for an internal type of the Google Mobile Ads SDK (not served here): a handler of a JavaScript message from an ad.
 */
public interface zzt {

    void zza(Object source, Map params);
}
