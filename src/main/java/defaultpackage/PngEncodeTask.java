/*
 * Encodes a bitmap to PNG bytes and, while holding the lock returned by zzaes.zza, stores them in
 * a new zzfkd on the object returned by zzaes.zzb, with the MIME type "image/png".
 */
package defaultpackage;

import android.graphics.Bitmap;

import com.google.android.gms.internal.zzaes;
import com.google.android.gms.internal.zzfkd;

import java.io.ByteArrayOutputStream;

public final class PngEncodeTask implements Runnable {
    private zzaes ad;
    private Bitmap bitmap;

    public PngEncodeTask(zzaes ad, Bitmap bitmap) {
        this.ad = ad;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The quality argument of 0 is ignored for PNG, which is lossless.
        this.bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputStream);
        // Compression runs outside the lock; only the field assignments are guarded.
        synchronized (zzaes.zza(this.ad)) {
            zzaes.zzb(this.ad).zzpod = new zzfkd();
            zzaes.zzb(this.ad).zzpod.zzpoy = byteArrayOutputStream.toByteArray();
            zzaes.zzb(this.ad).zzpod.mimeType = "image/png";
            zzaes.zzb(this.ad).zzpod.zzpnw = 1;
        }
    }
}
