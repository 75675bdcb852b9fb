/*
 * Forwards every received broadcast to the wrapped target by calling zzl with 3, ignoring the
 * context and intent.
 */
package defaultpackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.internal.zzft;

public final class CallbackReceiver extends BroadcastReceiver {
  private zzft target;

  public CallbackReceiver(zzft target) {
    this.target = target;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    this.target.zzl(3);
  }
}
