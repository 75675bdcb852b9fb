/*
 * Fills the seven view fields of a BackgroundStoreActivity from its layout and clears them again.
 * Each lookup by id goes through findRequiredView, then castView turns the View into the field's
 * declared type. The quoted field name is what either call reports when the id is missing or the
 * view has another type.
 */
package com.melbera.camera.store.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.melbera.camera.R;

/**
 * Binds BackgroundStoreActivity's annotated fields through ButterKnife.bind and unbind.
 */
public class BackgroundStoreActivity$$ViewBinder<T extends BackgroundStoreActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.filter_store_top_back, "field 'mBackBt'");
        target.mBackBt = finder.castView(view, R.id.filter_store_top_back, "field 'mBackBt'");
        view = finder.findRequiredView(source, R.id.filter_store_top_gift_box, "field 'mGiftBoxBt'");
        target.mGiftBoxBt = finder.castView(view, R.id.filter_store_top_gift_box, "field 'mGiftBoxBt'");
        // The background store uses the filter store's top-bar ids, so its layout must also define
        // filter_store_top_my_filter and filter_store_top_gift_box.
        view = finder.findRequiredView(source, R.id.filter_store_top_my_filter, "field 'mLocalBt'");
        target.mLocalBt = finder.castView(view, R.id.filter_store_top_my_filter, "field 'mLocalBt'");
        view = finder.findRequiredView(source, R.id.filter_store_top_name, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.filter_store_top_name, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.select_banner, "field 'mSelectBanner'");
        target.mSelectBanner = finder.castView(view, R.id.select_banner, "field 'mSelectBanner'");
        view = finder.findRequiredView(source, R.id.content, "field 'mStoreContentView'");
        target.mStoreContentView = finder.castView(view, R.id.content, "field 'mStoreContentView'");
        view = finder.findRequiredView(source, R.id.store_top_layout, "field 'mTopPanel'");
        target.mTopPanel = finder.castView(view, R.id.store_top_layout, "field 'mTopPanel'");
    }

    /**
     * Clears the same seven fields that bind set; a field added to bind needs a line here too.
     */
    @Override public void unbind(T target) {
        target.mBackBt = null;
        target.mGiftBoxBt = null;
        target.mLocalBt = null;
        target.mTitle = null;
        target.mSelectBanner = null;
        target.mStoreContentView = null;
        target.mTopPanel = null;
    }
}
