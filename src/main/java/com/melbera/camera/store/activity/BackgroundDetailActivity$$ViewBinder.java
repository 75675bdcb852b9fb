/*
 * Wires the detail screen's layout views into a BackgroundDetailActivity and removes them again.
 * bind looks up each required view by id, casts it to the field's declared type and stores it on
 * the target. Five of the views (back, author, download, progress and watch-ad) also get a
 * debouncing click listener that forwards to the target's single onClick, which tells them apart
 * by view id. unbind clears every field bind set, so the activity keeps no stale view references
 * after its layout is gone.
 */
package com.melbera.camera.store.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melbera.camera.R;
import com.melbera.camera.widget.ChangeableRectButton;
import com.melbera.camera.widget.CircleFillProgressView;
import com.melbera.camera.widget.ObservableVerticalScrollView;

/**
 * Generic over T so the same binder also serves subclasses of the activity, since the fields are
 * reached through T's inherited members.
 */
public class BackgroundDetailActivity$$ViewBinder<T extends BackgroundDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error naming the quoted field when the id is absent from
        // the layout, so a renamed or removed view id stops binding at once instead of leaving a
        // null field; castView then checks the view against the field type.
        view = finder.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'");
        target.mScrollView = finder.castView(view, R.id.scroll_view, "field 'mScrollView'");
        view = finder.findRequiredView(source, R.id.category_detail_bg, "field 'mBackGround'");
        target.mBackGround = finder.castView(view, R.id.category_detail_bg, "field 'mBackGround'");
        view = finder.findRequiredView(source, R.id.iv_category_details_back, "field 'mBackBtn' and method 'onClick'");
        target.mBackBtn = finder.castView(view, R.id.iv_category_details_back, "field 'mBackBtn'");
        // DebouncingOnClickListener drops a repeat click that arrives before the previous one has
        // been handled, so a double tap on back or download reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                // Every listener calls the same method, so any new clickable view needs a matching
                // case in the activity's onClick switch or its clicks are ignored.
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_category_title, "field 'mCategoryTitle'");
        target.mCategoryTitle = finder.castView(view, R.id.tv_category_title, "field 'mCategoryTitle'");
        view = finder.findRequiredView(source, R.id.tv_filter_title, "field 'mFilterTitle'");
        target.mFilterTitle = finder.castView(view, R.id.tv_filter_title, "field 'mFilterTitle'");
        view = finder.findRequiredView(source, R.id.tv_filter_author, "field 'mFilterAuthor' and method 'onClick'");
        target.mFilterAuthor = finder.castView(view, R.id.tv_filter_author, "field 'mFilterAuthor'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.tv_filter_desc, "field 'mFilterDesc'");
        target.mFilterDesc = finder.castView(view, R.id.tv_filter_desc, "field 'mFilterDesc'");
        view = finder.findRequiredView(source, R.id.vp_category_detail, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.vp_category_detail, "field 'mViewPager'");
        view = finder.findRequiredView(source, R.id.iv_category_download, "field 'mDownloadBtn' and method 'onClick'");
        target.mDownloadBtn = finder.castView(view, R.id.iv_category_download, "field 'mDownloadBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.progress_view, "field 'mProgressView' and method 'onClick'");
        target.mProgressView = finder.castView(view, R.id.progress_view, "field 'mProgressView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.iv_download, "field 'mBottomIcon'");
        target.mBottomIcon = finder.castView(view, R.id.iv_download, "field 'mBottomIcon'");
        view = finder.findRequiredView(source, R.id.btn_watch_ad, "field 'mWatchADBtn' and method 'onClick'");
        target.mWatchADBtn = finder.castView(view, R.id.btn_watch_ad, "field 'mWatchADBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // The fields nulled here match the twelve assigned in bind one for one; a field added to
        // bind should also be cleared here.
        target.mScrollView = null;
        target.mBackGround = null;
        target.mBackBtn = null;
        target.mCategoryTitle = null;
        target.mFilterTitle = null;
        target.mFilterAuthor = null;
        target.mFilterDesc = null;
        target.mViewPager = null;
        target.mDownloadBtn = null;
        target.mProgressView = null;
        target.mBottomIcon = null;
        target.mWatchADBtn = null;
    }
}
