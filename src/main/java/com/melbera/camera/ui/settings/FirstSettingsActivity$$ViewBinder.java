/*
 * Wires FirstSettingsActivity's layout to its fields and click handlers. bind finds each view by
 * id in the source and stores seven of them on the target, casting each to its declared type. Five
 * of those views also get a debounced click listener that calls the matching target method. Four
 * more views, for share and the three follow actions, get listeners but no fields. unbind nulls
 * only the seven stored fields. Because every lookup is required, the layout must contain all of
 * these ids before bind runs.
 */
package com.melbera.camera.ui.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melbera.camera.R;

public class FirstSettingsActivity$$ViewBinder<T extends FirstSettingsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        // The toolbar container is kept as a plain View, with no cast and no listener.
        view = finder.findRequiredView(source, R.id.first_setting_top, "field 'mToolbarView'");
        target.mToolbarView = view;
        // A view that backs both a field and a handler is looked up once; that same view is cast
        // into the field and then receives the listener.
        view = finder.findRequiredView(source, R.id.filter_store_top_back, "field 'mToolbarBack' and method 'onToolbarClick'");
        target.mToolbarBack = finder.castView(view, R.id.filter_store_top_back, "field 'mToolbarBack'");
        // DebouncingOnClickListener drops a click that arrives right after another one, so a quick
        // double tap runs the handler only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onToolbarClick();
            }
        });

        view = finder.findRequiredView(source, R.id.filter_store_top_name, "field 'mToolbarTitle'");
        target.mToolbarTitle = finder.castView(view, R.id.filter_store_top_name, "field 'mToolbarTitle'");
        // The sound row is a SettingItem; onSoundClicked reads its checked state and flips it.
        view = finder.findRequiredView(source, R.id.first_setting_sound, "field 'mShutterSound' and method 'onSoundClicked'");
        target.mShutterSound = finder.castView(view, R.id.first_setting_sound, "field 'mShutterSound'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSoundClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.first_setting_feedback, "field 'mFeedback' and method 'onFeedbackClicked'");
        target.mFeedback = finder.castView(view, R.id.first_setting_feedback, "field 'mFeedback'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFeedbackClicked();
            }
        });

        view = finder.findRequiredView(source, R.id.first_setting_more, "field 'mMore' and method 'onMoreClicked'");
        target.mMore = finder.castView(view, R.id.first_setting_more, "field 'mMore'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMoreClicked();
            }
        });

        view = finder.findRequiredView(source, R.id.first_setting_guide_manual, "field 'mGuideManual' and method 'onGuideManualClicked'");
        target.mGuideManual = finder.castView(view, R.id.first_setting_guide_manual, "field 'mGuideManual'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGuideManualClicked();
            }
        });


        ((View) finder.findRequiredView(source, R.id.first_setting_share, "method 'onShareClicked'")).setOnClickListener(
                new DebouncingOnClickListener() {
                    // The share and follow rows have no fields; their views are found only to
                    // attach listeners, so unbind has nothing to clear for them.
                    @Override
                    public void doClick(View p0) {
                        target.onShareClicked();
                    }
                });

        ((View) finder.findRequiredView(source, R.id.first_setting_follow_ins, "method 'onFollowInsClicked'")).setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onFollowInsClicked();
                    }
                });
        ((View) finder.findRequiredView(source, R.id.first_setting_follow_fb, "method 'onFollowFbClicked'")).setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onFollowFbClicked();
                    }
                });
        ((View) finder.findRequiredView(source, R.id.first_setting_follow_twitter, "method 'onFollowTwitterClicked'")).setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onFollowTwitterClicked();
                    }
                });

    }

    @Override
    public void unbind(T target) {
        // Only fields are cleared here; the click listeners stay attached to the views themselves.
        target.mToolbarView = null;
        target.mToolbarBack = null;
        target.mToolbarTitle = null;
        target.mShutterSound = null;
        target.mFeedback = null;
        target.mMore = null;
        target.mGuideManual = null;

    }
}
