/*
 * Wraps AdCacheManager for one named placement. load fills in the builder's name and placement,
 * replaces the builder's listener with one that checks which request it belongs to, and stores the
 * returned key as the current one. Answers to an older request, or to any request after destroy,
 * are dropped, so the FeedLoadListener only hears about the newest load.
 */
package defaultpackage;

import com.allinone.ads.Ad;

/**
 * Loads the ads of one list or screen through AdCacheManager, one request at a time, and tells
 * its listener about the newest request by that request's cache key.
 */
public class AdLoader {

    /**
     * The key or error of the newest request; implement the callbacks you need.
     */
    public interface FeedLoadListener {
        default void onAdLoaded(String adKey) {
        }

        default void onAdFailed(String error) {
        }

        default void onAdClicked(String adKey) {
        }

        default void onAdClosed(String adKey) {
        }

        default void onAdReload(String adKey) {
        }
    }

    private final String name;
    private final String placementId;
    private FeedLoadListener listener;
    private String adKey;
    private boolean loaded;

    public AdLoader(String name, String placementId) {
        this.name = name;
        this.placementId = placementId;
    }

    /** Targeting keywords, as name/value pairs; the stand-in SDK's placeholder ignores them. */
    public void setExtras(String[] extras) {
    }

    public void setListener(FeedLoadListener listener) {
        this.listener = listener;
    }

    public void load(AdCacheManager.Builder builder) {
        // Holds the key of this request once AdCacheManager returns it; the callbacks compare it
        // with adKey, which the next load or destroy changes.
        final String[] requestKey = new String[1];
        // A name already on the builder wins; otherwise keys start with this loader's name, as in
        // name_3.
        if (builder.name == null) {
            builder.setName(name);
        }
        builder.setPlacementId(placementId).setListener(new SimpleAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (requestKey[0] != null && requestKey[0].equals(adKey)) {
                    loaded = true;
                }
                if (isCurrent(requestKey[0])) {
                    listener.onAdLoaded(adKey);
                }
            }

            @Override
            public void onError(Ad ad, String error) {
                if (isCurrent(requestKey[0])) {
                    listener.onAdFailed(error);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (isCurrent(requestKey[0])) {
                    listener.onAdClicked(adKey);
                }
            }

            @Override
            public void onAdClose(Ad ad) {
                if (isCurrent(requestKey[0])) {
                    listener.onAdClosed(adKey);
                }
            }
        });
        // Cleared before the request, so isLoaded stays false until this request's answer arrives;
        // a callback that comes before requestKey[0] is set fails both checks and is lost.
        loaded = false;
        adKey = AdCacheManager.getInstance().load(AppContextHolder.getContext(), builder);
        requestKey[0] = adKey;
    }

    private boolean isCurrent(String requestKey) {
        // A null listener or key after destroy silences every pending callback.
        return listener != null && requestKey != null && requestKey.equals(adKey);
    }

    public String getAdKey() {
        return adKey;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void destroy() {
        listener = null;
        adKey = null;
        loaded = false;
    }
}
