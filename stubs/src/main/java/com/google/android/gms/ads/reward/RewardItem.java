package com.google.android.gms.ads.reward;

/** Stand-in for Google Mobile Ads' reward (the SDK can't be had here). */
public interface RewardItem {
    String getType();

    int getAmount();
}
