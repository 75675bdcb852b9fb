package com.melbera.camera.store.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One page of a StoreContentView. The pager drives it through onSelected, onUnselected,
 * onResume, refresh, load, unload, updateByTag, updateByKey and reset; a page implements the
 * loading, error and visibility steps these lead to.
 */
public abstract class IStorePage extends FrameLayout {
    private String boundKey;
    private int boundTab;

    public IStorePage(Context context) {
        super(context);
    }

    /** Loads the page's data for a catalogue key; refresh shows the full-page loader. */
    public abstract void load(String key, int tabId, boolean refresh);

    public abstract void showError();

    public abstract void showErrorOnly();

    public abstract void showLoading();

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onStart();

    public abstract void onDestroy();

    public abstract void onLoadStateChanged(String name, boolean installed);

    public void onSelected() {
        onShow();
    }

    public void onUnselected() {
        onHide();
    }

    public void onResume() {
        onStart();
    }

    /** Binds the page to a catalogue key and loads it. */
    public void bind(String key, int tabId, boolean refresh) {
        boundKey = key;
        boundTab = tabId;
        load(key, tabId, refresh);
    }

    /**
     * Loads a bound page again; a page not bound yet shows the loader while its screen requests
     * the data.
     */
    public void refresh() {
        if (boundKey != null) {
            load(boundKey, boundTab, true);
        } else {
            showLoading();
        }
    }

    public void load() {
        showLoading();
    }

    /** The request for the data failed. */
    public void unload() {
        showError();
    }

    public void updateByTag(String name, boolean installed) {
        onLoadStateChanged(name, installed);
    }

    public void updateByKey(String key, boolean installed) {
        onLoadStateChanged(key, installed);
    }

    public void reset() {
        onDestroy();
    }
}
