package defaultpackage;

import com.melbera.camera.store.view.IStorePage;

import java.util.ArrayList;

/**
 * Pager over the store pages of a StoreContentView, in the order they were added.
 */
public class StorePagerAdapter extends StickerPagerAdapter {

    public StorePagerAdapter(ArrayList<IStorePage> pages) {
        super(pages);
    }
}
