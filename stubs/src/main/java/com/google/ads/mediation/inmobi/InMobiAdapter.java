package com.google.ads.mediation.inmobi;

/** Stand-in for the InMobi mediation adapter of Google Mobile Ads (not served here); only named. */
public class InMobiAdapter {
}
