/*
 * Uses each page view as its own key. instantiateItem adds the view to the pager, and destroyItem
 * removes it. getItemPosition tells the pager where a view now sits in the list.
 */
package defaultpackage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager over a list of page views; pages added to the list later show after notifyDataSetChanged.
 */
public class StickerPagerAdapter extends PagerAdapter {
    private final ArrayList<? extends View> views;

    public StickerPagerAdapter(ArrayList<? extends View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // Skips adding a view that is already this container's child, since a view can have only
        // one parent.
        if (view.getParent() != container) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = views.indexOf(object);
        // A view no longer in the list returns POSITION_NONE, so the pager drops it on
        // notifyDataSetChanged.
        return index >= 0 ? index : POSITION_NONE;
    }
}
