/*
 * Holds one ad together with its list state (status, load count, position, priority, cache key,
 * selection) so it can act as a list item of type 0. Cache queries go through the shared
 * AdCacheManager using the stored key, so cacheKey must be set before removeFromCache or isCached
 * can refer to a cached ad.
 */
package defaultpackage;

import com.allinone.ads.Ad;

public class AdItemState implements ListItem {
    private Ad ad;
    private int status = 0;
    private int loadCount = 0;
    private int position = 0;
    private int priority = 0;
    private String cacheKey = null;
    private boolean selected = false;

    @Override
    public Object getData() {
        return getAd();
    }

    /**
     * Copies ad, status, position, priority and cache key by reference. loadCount and selected
     * keep their current values on this object. Within this class, this is the only place position
     * is assigned.
     */
    public void copyFrom(AdItemState adItemState) {
        this.ad = adItemState.getAd();
        this.status = adItemState.getStatus();
        this.position = adItemState.getPosition();
        this.priority = adItemState.getPriority();
        this.cacheKey = adItemState.getCacheKey();
    }

    public Ad getAd() {
        return this.ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLoadCount(int loadCount) {
        this.loadCount = loadCount;
    }

    public int getPosition() {
        return this.position;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getCacheKey() {
        return this.cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void removeFromCache() {
        AdCacheManager.getInstance().remove(this.cacheKey);
    }

    public boolean isCached() {
        return AdCacheManager.getInstance().hasAd(this.cacheKey);
    }

    /**
     * A null argument is passed on as a null ad, so AdCacheManager.isSameAd decides how that case
     * compares.
     */
    public boolean isSameAd(AdItemState adItemState) {
        return AdCacheManager.isSameAd(null != adItemState ? adItemState.getAd() : null, this.ad);
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
