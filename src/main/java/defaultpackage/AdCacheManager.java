package defaultpackage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.allinone.ads.Ad;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads ads from the ad SDK and keeps each under the key its request returned, until the key is
 * removed or the ad is an hour old. The SDK is a stand-in here (com.allinone.ads.Ad): every
 * request is answered, on the main thread and without network, by one placeholder ad.
 */
public class AdCacheManager {

    static final long EXPIRY_MS = 60 * 60 * 1000L;

    private static AdCacheManager instance;

    private final Map<String, Entry> entries = new ConcurrentHashMap<>();
    private final AtomicInteger requestCount = new AtomicInteger();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private static class Entry {
        Ad ad;
        long loadedAt;
        SimpleAdListener listener;
    }

    public static synchronized AdCacheManager getInstance() {
        if (instance == null) {
            instance = new AdCacheManager();
        }
        return instance;
    }

    /**
     * Starts a request and returns its key at once; the builder's listener hears the answer.
     */
    public String load(Context context, final Builder builder) {
        final String key = (builder.name == null ? "ad" : builder.name) + "_" + requestCount.incrementAndGet();
        final Entry entry = new Entry();
        entry.listener = builder.listener;
        entries.put(key, entry);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Ad ad = new Ad(builder.placementId);
                SimpleAdListener listener = builder.listener;
                if (listener != null) {
                    listener.onAdRequest(ad);
                }
                // a key removed while its request ran drops the answer
                if (entries.get(key) != entry) {
                    return;
                }
                entry.ad = ad;
                entry.loadedAt = SystemClock.elapsedRealtime();
                if (listener != null) {
                    listener.onAdLoaded(ad);
                }
            }
        });
        return key;
    }

    public boolean isExpired(String key) {
        Entry entry = key == null ? null : entries.get(key);
        return entry != null && entry.ad != null
                && SystemClock.elapsedRealtime() - entry.loadedAt > EXPIRY_MS;
    }

    public boolean hasAd(String key) {
        Entry entry = key == null ? null : entries.get(key);
        return entry != null && entry.ad != null && !isExpired(key);
    }

    public Object getAd(String key) {
        return hasAd(key) ? entries.get(key).ad : null;
    }

    /**
     * The screen showing the ad under key was closed: its request's listener is told.
     */
    public void notifyClosed(String key) {
        Entry entry = key == null ? null : entries.get(key);
        if (entry != null && entry.ad != null && entry.listener != null) {
            entry.listener.onAdClose(entry.ad);
        }
    }

    public void remove(String key) {
        if (key != null) {
            entries.remove(key);
        }
    }

    public static boolean isSameAd(Ad ad, Ad other) {
        return ad != null && ad == other;
    }

    /**
     * One ad request: its name (which starts its key), placement, listener and the slot sizes
     * it may fill. Real ad networks pick an ad by the sizes; the stand-in's placeholder fits any
     * slot, so they are only taken.
     */
    public static class Builder {
        String name;
        String placementId;
        SimpleAdListener listener;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder setListener(SimpleAdListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder addBanner(Context context, int width, int height) { return this; }
        public Builder addMediumRect(Context context, int width, int height) { return this; }
        public Builder addMediumBanner(Context context, int width, int height) { return this; }
        public Builder addNativeWithSize(Context context, int width, int height) { return this; }
        public Builder addSquare(Context context, int width, int height) { return this; }
        public Builder addRect(Context context, int width, int height) { return this; }
        public Builder addFeed(Context context, int width, int height) { return this; }
        public Builder nativeSize(Context context, int width, int height) { return this; }
        public Builder mediaViewSize(Context context, int width, int height) { return this; }
        public Builder bannerSize(Context context, int width, int height) { return this; }
        public Builder addNative(Context context) { return this; }
        public Builder addNativeAd(Context context) { return this; }
        public Builder addRewarded(Context context) { return this; }
        public Builder addInterstitial(Context context) { return this; }
        public Builder addFullScreen(Context context) { return this; }
        public Builder addSplash(Context context) { return this; }
        public Builder addVideo(Context context) { return this; }
        public Builder addReward(Context context) { return this; }
        public Builder addFeed(Context context) { return this; }
        public Builder addAppWall(Context context) { return this; }
        public Builder addIcon(Context context) { return this; }
        public Builder addPopup(Context context) { return this; }
        public Builder addCard(Context context) { return this; }
        public Builder addTopBanner(Context context) { return this; }
        public Builder defaultBannerSize(Context context) { return this; }
        public Builder defaultNativeSize(Context context) { return this; }
        public Builder defaultMediaViewSize(Context context) { return this; }
        public Builder defaultIconSize(Context context) { return this; }
        public Builder defaultCoverSize(Context context) { return this; }
        public Builder defaultChoicesSize(Context context) { return this; }
    }
}
