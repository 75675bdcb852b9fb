/*
 * Binds GuideManualActivity's toolbar views and guide list by id onto the target. It attaches a
 * debounced listener to the back button that calls onBackClick, and unbind nulls the four fields.
 * The layout must hold all four ids, because each lookup is required.
 */
package com.melbera.camera.ui.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melbera.camera.R;

public class GuideManualActivity$$ViewBinder<T extends GuideManualActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = finder.findRequiredView(source, R.id.guide_title, "field 'mToolbarView'");
        target.mToolbarView = view;

        view = finder.findRequiredView(source, R.id.filter_store_top_back, "field 'mToolbarBack' and method 'onBackClick'");
        target.mToolbarBack = finder.castView(view, R.id.filter_store_top_back, "field 'mToolbarBack'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick();
            }
        });

        view = finder.findRequiredView(source, R.id.filter_store_top_name, "field 'mToolbarTitle'");
        target.mToolbarTitle = finder.castView(view, R.id.filter_store_top_name, "field 'mToolbarTitle'");

        // The list is cast to the field's RecyclerView type, so a view of another type at this id
        // fails the cast.
        view = finder.findRequiredView(source, R.id.rv_guide_manual, "field 'mRvGuideManual'");
        target.mRvGuideManual = finder.castView(view, R.id.rv_guide_manual, "field 'mRvGuideManual'");
    }

    @Override
    public void unbind(T target) {
        target.mToolbarView = null;
        target.mToolbarBack = null;
        target.mToolbarTitle = null;

        target.mRvGuideManual = null;

    }
}
