/*
 * Fills the annotated view fields of a DownloadADActivity from its layout and wires the close
 * button. bind looks up each id as a required view, casts it into the matching field, and attaches
 * a debouncing click listener that calls the target's onclick; unbind later clears the fields
 * again.
 */
package com.melbera.camera.store.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melbera.camera.R;

public class DownloadADActivity$$ViewBinder<T extends DownloadADActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field description in its message when the id is
        // missing, and castView fails the same way when the view is not of the field's type.
        view = finder.findRequiredView(source, R.id.ad_ll_container, "field 'mNativeAdView'");
        target.mNativeAdView = finder.castView(view, R.id.ad_ll_container, "field 'mNativeAdView'");
        view = finder.findRequiredView(source, R.id.ad_iv_cover, "field 'mAdView'");
        target.mAdView = finder.castView(view, R.id.ad_iv_cover, "field 'mAdView'");
        view = finder.findRequiredView(source, R.id.tv_title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.tv_title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.ad_tv_title, "field 'mAdTitle'");
        target.mAdTitle = finder.castView(view, R.id.ad_tv_title, "field 'mAdTitle'");
        view = finder.findRequiredView(source, R.id.tv_desc, "field 'mDesc'");
        target.mDesc = finder.castView(view, R.id.tv_desc, "field 'mDesc'");
        view = finder.findRequiredView(source, R.id.ad_tv_desc, "field 'mAdDesc'");
        target.mAdDesc = finder.castView(view, R.id.ad_tv_desc, "field 'mAdDesc'");
        view = finder.findRequiredView(source, R.id.ad_btn_download, "field 'mAdDownload'");
        target.mAdDownload = finder.castView(view, R.id.ad_btn_download, "field 'mAdDownload'");
        view = finder.findRequiredView(source, R.id.download_ad_mark, "field 'mAdIcon'");
        target.mAdIcon = finder.castView(view, R.id.download_ad_mark, "field 'mAdIcon'");
        view = finder.findRequiredView(source, R.id.iv_close, "method 'onclick'");
        // DebouncingOnClickListener ignores further clicks until the current one has been posted
        // back, so rapid taps call onclick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onclick(clicked);
            }
        });
    }

    @Override public void unbind(T target) {
        // Only the fields are cleared; the click listener stays on the close view.
        target.mNativeAdView = null;
        target.mAdView = null;
        target.mTitle = null;
        target.mAdTitle = null;
        target.mDesc = null;
        target.mAdDesc = null;
        target.mAdDownload = null;
        target.mAdIcon = null;
    }
}
