package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for Google Mobile Ads' ad request (the SDK can't be had here): it only takes its
 * options.
 */
public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public boolean isTestDevice(Context context) {
        return true;
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
