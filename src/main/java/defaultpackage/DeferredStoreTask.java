/*
 * Captures a target, key and timestamp so that the static zzcgd.zza call with those three values
 * can run later, on whatever thread executes this Runnable.
 */
package defaultpackage;

import com.google.android.gms.internal.zzcgd;

public final class DeferredStoreTask implements Runnable {
    private String key; private long timestamp; private zzcgd target; public DeferredStoreTask(zzcgd target, String key, long timestamp) {
        super(); this.target = target; this.key = key; this.timestamp = timestamp;
    }

    @Override public final void run() {
        zzcgd.zza(this.target, this.key, this.timestamp);
    }
}
