/*
 * Connects an EntranceFragment to its inflated layout. bind looks up each required view by id and
 * stores it in the matching field of the target, casting where the field type is narrower than
 * View. It also wires two click handlers. unbind clears only the seven fields and leaves the
 * listeners on the views.
 */
package com.melbera.camera.ui.entrance;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melbera.camera.R;

/**
 * The bound type parameter lets one binder serve EntranceFragment and its subclasses; it can
 * assign the fields directly because they are package-private in the same package.
 */
public class EntranceFragment$$ViewBinder<T extends EntranceFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string names the field in the error ButterKnife reports when the id is
        // absent from source, so a wrong id fails at bind time rather than as a later null.
        view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.titlebar, "field 'mTitleBar'");
        target.mTitleBar = view;
        view = finder.findRequiredView(source, R.id.tv_head_text, "field 'mHeadTextView'");
        target.mHeadTextView = finder.castView(view, R.id.tv_head_text, "field 'mHeadTextView'");
        view = finder.findRequiredView(source, R.id.iv_setting, "field 'mSettingView'");
        target.mSettingView = view;
        view = finder.findRequiredView(source, R.id.iv_setting_white, "field 'mWhiteSettingView'");
        target.mWhiteSettingView = view;
        view = finder.findRequiredView(source, R.id.divider, "field 'mTitleBarDivider'");
        target.mTitleBarDivider = view;
        view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
        target.mErrorLayout = view;
        view = finder.findRequiredView(source, R.id.rl_setting, "method 'onBtnClick'");
        // The debouncing listener ignores further taps until the main thread re-enables clicks, so
        // a quick double tap opens settings once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onBtnClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.retry_btn, "method 'onRetryBtnClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onRetryBtnClick(v);
            }
        });
    }

    /**
     * Listeners set in bind stay on the views; only the field references are dropped.
     */
    @Override public void unbind(T target) {
        target.mListView = null;
        target.mTitleBar = null;
        target.mHeadTextView = null;
        target.mSettingView = null;
        target.mWhiteSettingView = null;
        target.mTitleBarDivider = null;
        target.mErrorLayout = null;
    }
}
