/*
 * Feeds a ViewPager banner pages that wrap around. getCount repeats the item list LOOPS times, and
 * getRealPosition folds any pager position back onto the list with a modulo. Starting the pager at
 * getStartPosition leaves the same number of pages on each side. instantiateItem builds a new view
 * for each page and destroyItem removes it. Because getItemPosition answers POSITION_NONE,
 * updateData makes the pager rebuild every page.
 */
package defaultpackage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melbera.camera.store.view.StoreBannerAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * The looping banner pager: the real items repeat many times, so the pager can start in the
 * middle and scroll both ways. A banner page is its image, tagged with its StoreBannerItem; an
 * ad item becomes a native-ad banner.
 */
public class BannerPagerAdapter extends PagerAdapter {
    /**
     * With 3 items the pager has 300 pages and starts at 150, which leaves 150 swipes in each
     * direction before an end is reached.
     */
    private static final int LOOPS = 100;

    private final Context context;
    private final View.OnClickListener clickListener;
    private List<ListItem> items;

    public BannerPagerAdapter(Context context, List<ListItem> items, View.OnClickListener clickListener) {
        this.context = context;
        // The list is copied, so the count changes only through updateData, which also notifies
        // the pager.
        this.items = new ArrayList<>(items);
        this.clickListener = clickListener;
    }

    public void updateData(List<ListItem> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public int getRealPosition(int position) {
        // With 3 items, position 151 maps to item 1; the empty check avoids taking a modulo by
        // zero.
        return items.isEmpty() ? 0 : position % items.size();
    }

    public int getStartPosition() {
        // The start is a multiple of the size, so the first page shown is item 0: 3 items give
        // 150. With one item or none there is no loop, so the start is 0.
        return items.size() > 1 ? items.size() * (LOOPS / 2) : 0;
    }

    @Override
    public int getCount() {
        // A single item is not repeated, so it cannot be swiped past itself.
        return items.size() > 1 ? items.size() * LOOPS : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is dropped and rebuilt on notifyDataSetChanged; otherwise pages built from
        // the old list would stay on screen.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ListItem item = items.get(getRealPosition(position));
        View page;
        if (item instanceof AdItemState) {
            AdItemState ad = (AdItemState) item;
            StoreBannerAdView adView = new StoreBannerAdView(context);
            // Ad pages get no tag and no click listener here.
            adView.bindAd(AdIntentFactory.createIntent(ad.getCacheKey(), ad.getAd()));
            page = adView;
        } else {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The placeholder shows until Glide's load completes, and stays for items that are not
            // StoreBannerItem.
            image.setImageResource(com.melbera.camera.R.drawable.default_image);
            if (item instanceof StoreBannerItem) {
                Glide.with(context).load(((StoreBannerItem) item).getBean().getBanner()).into(image);
            }
            // Glide keeps its request in the image's tag, so the banner's tag goes on a frame.
            FrameLayout frame = new FrameLayout(context);
            frame.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The tag lets the one shared click listener tell which item's frame was tapped.
            frame.setTag(item);
            frame.setOnClickListener(clickListener);
            page = frame;
        }
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The returned page is the key that isViewFromObject compares against and that destroyItem
        // removes.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
