/*
 * Callbacks for a store item list: selecting an item, binding its image with a lock flag,
 * attaching its views, and selecting a group by string id.
 */
package defaultpackage;

import android.view.View;
import android.widget.ImageView;

import com.melbera.camera.store.module.StoreOnlineBean;

public interface StoreItemListener {

    void onItemSelected(StoreOnlineBean item, int position);

    void onItemImageBound(StoreOnlineBean item, ImageView imageView, int position, boolean isLock);

    void onItemViewAttached(StoreOnlineBean item, ImageView imageView, View statusView, int position);

    void onGroupSelected(String groupId);

}
