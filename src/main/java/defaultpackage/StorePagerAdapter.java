package defaultpackage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melbera.camera.store.view.IStorePage;

import java.util.ArrayList;

/**
 * Pager over the store pages of a StoreContentView, in the order they were added.
 */
public class StorePagerAdapter extends PagerAdapter {
    private final ArrayList<IStorePage> pages;

    public StorePagerAdapter(ArrayList<IStorePage> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        IStorePage page = pages.get(position);
        if (page.getParent() != container) {
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = pages.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }
}
