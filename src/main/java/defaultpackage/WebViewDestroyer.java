/*
 * Runnable that calls zzalr.zza on the held webView and, if the result is non-null, calls zzro on
 * that result.
 */
package defaultpackage;

import com.google.android.gms.internal.zzalr;

public final class WebViewDestroyer implements Runnable {
    private zzalr webView;

    public WebViewDestroyer(zzalr webView) {
        this.webView = webView;
    }

    @Override
    public final void run() {
        if (zzalr.zza(this.webView) != null) {
            zzalr.zza(this.webView).zzro();
        }
    }
}
