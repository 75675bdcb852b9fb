package com.google.android.gms.internal;

/**
 * Stand-in for an internal type of the Google Mobile Ads SDK (not served here): the holder of an ad web view that can be destroyed.
 */
public class zzalr {

    /** The held web view. */
    public static class WebView {
        public boolean destroyed;

        public void zzro() {
            destroyed = true;
        }
    }

    private final WebView webView = new WebView();

    public static WebView zza(zzalr holder) {
        return holder.webView;
    }
}
