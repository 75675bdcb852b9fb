package com.app.ads.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the vendor ad SDK's animated ad card (the SDK can't be had here): its parts are
 * the child views tagged ad_card, ad_icon, ad_title, ad_text and ad_action. Only the accessors
 * that CardAnimationListener calls are offered.
 */
public class AdCardViewLayout extends FrameLayout {

    private boolean animating;

    public AdCardViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static View getCardView(AdCardViewLayout layout) {
        return layout.findViewWithTag("ad_card");
    }

    public static View getIconView(AdCardViewLayout layout) {
        return layout.findViewWithTag("ad_icon");
    }

    public static View getTitleView(AdCardViewLayout layout) {
        return layout.findViewWithTag("ad_title");
    }

    public static View getDescriptionView(AdCardViewLayout layout) {
        return layout.findViewWithTag("ad_text");
    }

    public static View getButtonView(AdCardViewLayout layout) {
        return layout.findViewWithTag("ad_action");
    }

    public static void setAnimating(AdCardViewLayout layout, boolean animating) {
        layout.animating = animating;
    }
}
