/*
 * Gives a view pager the gallery's page fragments from the list it was handed, without copying it,
 * so position n shows the nth fragment and the count follows the list's size.
 */
package defaultpackage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** The gallery screen's pages, in order. */
public class GalleryPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<BaseFragment> pages;

    public GalleryPagerAdapter(FragmentManager manager, ArrayList<BaseFragment> pages) {
        super(manager);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
