/*
 * Connects ten clickable views in the gallery layout to their GalleryActivity handlers. bind looks
 * up each view by id through the finder and attaches a listener that forwards the click to the
 * matching target method. Each id must exist in the layout, because findRequiredView fails with
 * the given description when a view is absent. unbind does nothing, since no view references are
 * stored on the target.
 */
package com.melbera.camera.ui.gallery;

import android.view.View;

import butterknife.ButterKnife;

import com.melbera.camera.R;

public class GalleryActivity$$ViewBinder<T extends com.melbera.camera.ui.gallery.GalleryActivity>
    implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object whose view hierarchy is searched. GalleryActivity calls
   * ButterKnife.bind(this) in onCreate after setContentView, so every looked-up view is already
   * inflated.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.num_layout, "method 'onNumLayoutClicked'");
    // DebouncingOnClickListener suppresses rapid repeated clicks, so one double tap runs a handler
    // only once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNumLayoutClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.back, "method 'onBackBtnClicked'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackBtnClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.cancel, "method 'onCancelBtnClicked'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelBtnClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.share, "method 'onShareBtnClicked'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShareBtnClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.delete, "method 'onDeleteBtnClicked'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDeleteBtnClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.my_album, "method 'onAlbumBtnClicked'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAlbumBtnClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.photo_bt, "method 'onPhotoBtnClicked'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPhotoBtnClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.other_album, "method 'onOtherAlbumBtnClicked'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOtherAlbumBtnClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.select_next, "method 'onSelectNextBtnClicked'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSelectNextBtnClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.select_delete_all, "method 'onSelectDeleteAllBtnClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSelectDeleteAllBtnClick();
      }
    });
  }

  /**
   * Nothing to release: bind stores nothing on target, and the listeners stay on the views.
   */
  @Override public void unbind(T target) {
  }
}
