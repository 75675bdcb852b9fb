/*
 * Connects AboutActivity's layout to its fields and click handlers. bind looks up each view by id
 * in the source, stores four of them on the target, and attaches debounced listeners that call the
 * target's back, ad and privacy handlers. unbind clears those four fields again. bind must run
 * after the layout is set, because every lookup here is required.
 */
package com.melbera.camera.ui.settings;

import android.view.View;

import butterknife.ButterKnife;

import com.melbera.camera.R;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {

        View view;
        // The toolbar container is stored as a plain View, so it needs no cast; every other field
        // goes through castView to match its declared type.
        view = finder.findRequiredView(source, R.id.about_top, "field 'mToolbarView'");
        target.mToolbarView = view;
        // One view serves both the mToolbarBack field and the back handler, so it is looked up
        // once and the listener is attached to that same object.
        view = finder.findRequiredView(source, R.id.filter_store_top_back, "field 'mToolbarBack' and method 'onClickBack'");
        target.mToolbarBack = finder.castView(view, R.id.filter_store_top_back, "field 'mToolbarBack'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickBack();
            }
        });


        view = finder.findRequiredView(source, R.id.filter_store_top_name, "field 'mToolbarTitle'");
        target.mToolbarTitle = finder.castView(view, R.id.filter_store_top_name, "field 'mToolbarTitle'");

        view = finder.findRequiredView(source, R.id.about_version, "field 'mAboutVersion'");
        target.mAboutVersion = finder.castView(view, R.id.about_version, "field 'mAboutVersion'");


        ((View) finder.findRequiredView(source, R.id.about_ad, "method 'onClickAd'")).setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override public void doClick(View view) {
                        target.onClickAd();
                    }
                });
        ((View) finder.findRequiredView(source, R.id.about_privacy, "method 'onClickPrivacy'")).setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override public void doClick(View view) {
                        target.onClickPrivacy();
                    }
                });
    }


    @Override
    public void unbind(T target) {

        // Only the four field-backed views are cleared; the ad and privacy views were looked up
        // just to attach listeners and were never stored on the target.
        target.mToolbarView = null;
        target.mToolbarBack = null;
        target.mToolbarTitle = null;
        target.mAboutVersion = null;

    }
}
