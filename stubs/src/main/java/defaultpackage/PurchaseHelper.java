package defaultpackage;

import android.util.Log;

import com.melbera.camera.store.module.StoreOnlineBean;

/**
 * Stand-in for the billing service, which can't be had here: nothing is ever bought, so a paid
 * pack is registered as unpaid.
 */
public class PurchaseHelper {

    public static void register(StoreOnlineBean bean) {
        Log.d("PurchaseHelper", "unpaid: " + bean.getPkgName());
    }
}
