/*
 * Runnable that checks the flag returned by zzxu.zza for the held webView. When the flag is set,
 * it passes a timeout message to zzagf.e and cancels that webView.
 */
package defaultpackage;

import com.google.android.gms.internal.zzagf;
import com.google.android.gms.internal.zzxu;

public final class LoadTimeoutTask implements Runnable {
    private zzxu webView;

    public LoadTimeoutTask(zzxu webView) {
        this.webView = webView;
    }

    @Override
    public final void run() {
        if (zzxu.zza(this.webView).get()) {
            zzagf.e("Timed out waiting for WebView to finish loading.");
            this.webView.cancel();
        }
    }
}
