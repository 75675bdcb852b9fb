package defaultpackage;

import com.allinone.ads.Ad;

import java.util.List;

/**
 * Loads the native ad of a list (through AdLoader and the ad stand-ins) and puts it into the list
 * as an AdItemState row at the given position, or at the end of a shorter list.
 */
public class FeedLoader {

    private final AdLoader loader;
    private final int position;
    private AdLoader.FeedLoadListener listener;

    private FeedLoader(String placement, String adUnitId, int position) {
        loader = new AdLoader(placement, adUnitId);
        this.position = position;
    }

    public static FeedLoader create(String placement, String adUnitId, int position) {
        return new FeedLoader(placement, adUnitId, position);
    }

    public void setListener(AdLoader.FeedLoadListener listener) {
        this.listener = listener;
        loader.setListener(listener);
    }

    public void load() {
        loader.setListener(listener);
        loader.load(new AdCacheManager.Builder().addNative(AppContextHolder.getContext()));
    }

    /** Adds the loaded ad to a list that holds none yet; true when the list changed. */
    public boolean insertAds(List<ListItem> items) {
        if (!loader.isLoaded() || items == null) {
            return false;
        }
        for (ListItem item : items) {
            if (item instanceof AdItemState) {
                return false;
            }
        }
        AdItemState state = new AdItemState();
        state.setCacheKey(loader.getAdKey());
        state.setAd((Ad) AdCacheManager.getInstance().getAd(loader.getAdKey()));
        items.add(Math.min(position, items.size()), state);
        return true;
    }

    /** Swaps ad rows whose ad has left the cache for the newest loaded ad; true when one changed. */
    public boolean updateAds(List<ListItem> items) {
        boolean changed = false;
        for (ListItem item : items) {
            if (item instanceof AdItemState && !((AdItemState) item).isCached() && loader.isLoaded()) {
                ((AdItemState) item).setCacheKey(loader.getAdKey());
                ((AdItemState) item).setAd((Ad) AdCacheManager.getInstance().getAd(loader.getAdKey()));
                changed = true;
            }
        }
        return changed;
    }

    /** Puts the ad rows of the list before a rebuild back into the rebuilt list. */
    public void restoreAds(List<ListItem> items, List<AdItemState> previous) {
        for (AdItemState state : previous) {
            items.add(Math.min(position, items.size()), state);
        }
    }

    public void destroy() {
        listener = null;
        loader.destroy();
    }
}
