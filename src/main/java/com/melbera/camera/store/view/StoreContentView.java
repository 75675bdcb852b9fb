/*
 * Holds store pages in a pager and routes lifecycle and data calls from caller-chosen positions to
 * them. addPage appends a page and records a two-way map between that position and the page's list
 * index. Every position-based method looks the index up in positionToIndex, so it needs a position
 * that was added, since unboxing a missing key throws NullPointerException. initPages clears the
 * list and both maps and installs a new adapter built on the list.
 */
package com.melbera.camera.store.view;

import android.content.Context;
import android.util.AttributeSet;

import com.melbera.camera.ui.gallery.GalleryViewPager;

import defaultpackage.StorePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreContentView extends GalleryViewPager {

    private StorePagerAdapter pagerAdapter;

    /**
     * Page order here is the pager's item order.
     */
    public ArrayList<IStorePage> pages;

    /**
     * Caller position to list index; positions need not be contiguous or start at zero.
     */
    public HashMap<Integer, Integer> positionToIndex;

    public HashMap<Integer, Integer> indexToPosition;

    public StoreContentView(Context context) {
        this(context, null);
    }

    public StoreContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPages();
    }

    public void initPages() {
        this.pages = new ArrayList();
        this.positionToIndex = new HashMap();
        this.indexToPosition = new HashMap();
        this.pagerAdapter = new StorePagerAdapter(this.pages);
        setAdapter(this.pagerAdapter);
    }

    /**
     * A repeated position overwrites its entry: addPage(5, a) then addPage(5, b) maps 5 to index
     * 1, while both indices still map back to 5.
     */
    public void addPage(int position, IStorePage page) {
        this.pages.add(page);
        this.positionToIndex.put(position, this.pages.size() - 1);
        this.indexToPosition.put(this.pages.size() - 1, position);
        this.pagerAdapter.notifyDataSetChanged();
    }

    public int getPageCount() {
        return this.pages.size();
    }

    /**
     * Animates to the page and calls onSelected on it and onUnselected on every other page, in
     * list order.
     */
    public void selectPage(int position) {
        int count = this.pages.size();
        int index = this.positionToIndex.get(position).intValue();
        for (int i = 0; i < count; i++) {
            IStorePage page = this.pages.get(i);
            if (index == i) {
                setCurrentItem(i, true);
                page.onSelected();
            } else {
                page.onUnselected();
            }
        }
    }

    /**
     * Only the matching page is resumed; the loop ends at the first match, and the rest are
     * untouched.
     */
    public void resumePage(int position) {
        int count = this.pages.size();
        int index = this.positionToIndex.get(position).intValue();
        for (int i = 0; i < count; i++) {
            IStorePage page = this.pages.get(i);
            if (index == i && page != null) {
                page.onResume();
                return;
            }
        }
    }

    /**
     * This and the single-page methods below skip a null page instead of failing.
     */
    public void refreshPage(int position) {
        int index = this.positionToIndex.get(position).intValue();
        IStorePage page = this.pages.get(index);
        if (page != null) {
            page.refresh();
        }
    }

    public void bindPageData(int position, String name, int type, boolean isLoadMore) {
        int index = this.positionToIndex.get(position).intValue();
        IStorePage page = this.pages.get(index);
        if (page != null) {
            page.bind(name, type, isLoadMore);
        }
    }

    public void loadPage(int position) {
        int index = this.positionToIndex.get(position).intValue();
        IStorePage page = this.pages.get(index);
        if (page != null) {
            page.load();
        }
    }

    public void unloadPage(int position) {
        int index = this.positionToIndex.get(position).intValue();
        IStorePage page = this.pages.get(index);
        if (page != null) {
            page.unload();
        }
    }

    /**
     * Broadcasts to every page; unlike the single-page methods there is no null check.
     */
    public void updateAllPagesByTag(String name, boolean isNew) {
        int count = this.pages.size();
        for (int i = 0; i < count; i++) {
            this.pages.get(i).updateByTag(name, isNew);
        }
    }

    public void updateAllPagesByKey(String key, boolean isNew) {
        int count = this.pages.size();
        for (int i = 0; i < count; i++) {
            this.pages.get(i).updateByKey(key, isNew);
        }
    }

    /**
     * Reverse lookup from list index to caller position; an index never added throws when unboxed.
     */
    public int getPositionOf(int index) {
        return this.indexToPosition.get(index).intValue();
    }

    /**
     * Resets each page in list order; the maps and the list stay as they are.
     */
    public void resetAllPages() {
        int count = this.pages.size();
        for (int i = 0; i < count; i++) {
            this.pages.get(i).reset();
        }
    }
}
