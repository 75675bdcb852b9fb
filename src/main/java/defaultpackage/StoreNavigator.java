package defaultpackage;

import android.app.Activity;
import android.content.Intent;

import com.melbera.camera.db.ExtraBean;
import com.melbera.camera.db.FilterBean;
import com.melbera.camera.db.FilterCategoryBean;
import com.melbera.camera.store.activity.MyFilterActivity;

import java.io.File;

/**
 * Ways out of the store: the "my downloads" screen, and the check for installed items whose
 * files have gone.
 */
public class StoreNavigator {

    /** Opens "my stickers and filters" on the given tab (0 stickers, 1 filters). */
    public static void openFinder(Activity activity, int tab, int entrance, int requestCode) {
        Intent intent = new Intent(activity, MyFilterActivity.class);
        intent.putExtra("extra_first_page", tab);
        intent.putExtra("extra_store_entrance", entrance);
        activity.startActivityForResult(intent, requestCode);
    }

    public enum Checker {
        INSTANCE;

        /** Whether an installed sticker pack or filter has lost its file. */
        public boolean isFileDamaged(int entrance) {
            CategoryStore store = CategoryStore.getInstance();
            for (ExtraBean sticker : store.getStickers()) {
                if (sticker.getPath() == null || !new File(sticker.getPath()).exists()) {
                    return true;
                }
            }
            for (FilterCategoryBean category : store.getFilterCategories()) {
                for (FilterBean filter : DbManager.getInstance().getFiltersByCategory(category.getName())) {
                    if (filter.getApkUri() == null || !new File(filter.getApkUri()).exists()) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
