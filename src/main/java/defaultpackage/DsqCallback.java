/*
 * Declares a final class implementing zzfgb typed on zzdsq, with no members of its own.
 */
package defaultpackage;

import com.google.android.gms.internal.zzdsq;
import com.google.android.gms.internal.zzfgb;

public final class DsqCallback implements zzfgb<zzdsq> {
}
