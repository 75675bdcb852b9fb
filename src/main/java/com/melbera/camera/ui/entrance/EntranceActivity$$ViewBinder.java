/*
 * ButterKnife binder for EntranceActivity: bind finds the required view with id pager and casts it
 * into mPager; unbind sets that field back to null.
 */
package com.melbera.camera.ui.entrance;

import android.view.View;

import butterknife.ButterKnife;

import com.melbera.camera.R;

public class EntranceActivity$$ViewBinder<T extends EntranceActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
        target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    }

    @Override public void unbind(T target) {
        target.mPager = null;
    }
}
