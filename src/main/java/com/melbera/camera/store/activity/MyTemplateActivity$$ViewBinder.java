/*
 * Gives MyTemplateActivity its five views from the filter_store_top and filter_details_top ids
 * plus tabs and pager. findRequiredView checks each one and castView casts it; unbind undoes the
 * assignments.
 */
package com.melbera.camera.store.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.melbera.camera.R;

/**
 * Binds MyTemplateActivity's annotated fields through ButterKnife.bind and unbind.
 */
public class MyTemplateActivity$$ViewBinder<T extends MyTemplateActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Views are searched for in source and assigned to target in the order listed; a failure on
     * one stops the rest.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.filter_store_top_back, "field 'mBackBt'");
        target.mBackBt = finder.castView(view, R.id.filter_store_top_back, "field 'mBackBt'");
        view = finder.findRequiredView(source, R.id.filter_details_top, "field 'mTopPanel'");
        target.mTopPanel = finder.castView(view, R.id.filter_details_top, "field 'mTopPanel'");
        view = finder.findRequiredView(source, R.id.tabs, "field 'mCustomTabLayout'");
        target.mCustomTabLayout = finder.castView(view, R.id.tabs, "field 'mCustomTabLayout'");
        view = finder.findRequiredView(source, R.id.filter_store_top_name, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.filter_store_top_name, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
        // castView makes the found pager View the type that mViewPager is declared with.
        target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    }

    /**
     * Nulls the five fields, so any use of them before another bind finds null.
     */
    @Override public void unbind(T target) {
        target.mBackBt = null;
        target.mTopPanel = null;
        target.mCustomTabLayout = null;
        target.mTitle = null;
        target.mViewPager = null;
    }
}
