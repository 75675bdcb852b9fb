/*
 * Forwards each zza call to the held zzi by passing the incoming object, cast to zzanh, to zzb;
 * the map argument is ignored.
 */
package defaultpackage;

import com.google.android.gms.ads.internal.gmsg.zzt;
import com.google.android.gms.ads.internal.zzi;
import com.google.android.gms.internal.zzanh;

import java.util.Map;

public final class GmsgAdHandler implements zzt {
    private zzi adManager;

    public GmsgAdHandler(zzi adManager) {
        this.adManager = adManager;
    }

    @Override // com.google.android.gms.ads.internal.gmsg.zzt
    public final void zza(Object obj, Map map) {
        // An object that is not a zzanh makes this cast throw ClassCastException.
        this.adManager.zzb((zzanh) obj);
    }
}
