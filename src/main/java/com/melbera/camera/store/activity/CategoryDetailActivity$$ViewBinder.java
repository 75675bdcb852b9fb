/*
 * Binds the category detail screen's views to the activity's fields and sends clicks on five of
 * them to the activity's onClick. bind looks up each id in the source through the finder.
 * findRequiredView requires the view to exist, and the result is cast into the matching field. The
 * back, author, download, progress and watch-ad views each get a debouncing listener that forwards
 * the clicked view. unbind sets all twelve fields back to null so the activity stops holding the
 * views.
 */
package com.melbera.camera.store.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melbera.camera.R;

public class CategoryDetailActivity$$ViewBinder<T extends CategoryDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local view is reused for every lookup: the view just found gets both the cast field and,
    // where a click is bound, the listener.
    View view;
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scroll_view, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.category_detail_bg, "field 'mBackGround'");
    target.mBackGround = finder.castView(view, R.id.category_detail_bg, "field 'mBackGround'");
    // The description string names both the field and the click method and is only used in the
    // error text when the view is missing.
    view = finder.findRequiredView(source, R.id.iv_category_details_back, "field 'mBackBtn' and method 'onClick'");
    target.mBackBtn = finder.castView(view, R.id.iv_category_details_back, "field 'mBackBtn'");
    // ButterKnife's DebouncingOnClickListener ignores a repeat click that lands before the earlier
    // one has been handled, so a rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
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
      public void doClick(View p0) {
        target.onClick(p0);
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
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.progress_view, "field 'mProgressView' and method 'onClick'");
    target.mProgressView = finder.castView(view, R.id.progress_view, "field 'mProgressView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_download, "field 'mBottomIcon'");
    target.mBottomIcon = finder.castView(view, R.id.iv_download, "field 'mBottomIcon'");
    view = finder.findRequiredView(source, R.id.btn_watch_ad, "field 'mWatchADBtn' and method 'onClick'");
    target.mWatchADBtn = finder.castView(view, R.id.btn_watch_ad, "field 'mWatchADBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared here; the click listeners set in bind stay on the views.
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
