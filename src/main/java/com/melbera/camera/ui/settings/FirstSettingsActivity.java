/*
 * Runs the first settings page. After the layout is bound, it styles the toolbar and sets the
 * shutter-sound switch from the stored preference. Each row tap performs one action: toggling the
 * sound preference, sending feedback, opening SettingsActivity or the guide, showing a share
 * dialog, or opening a social page. It then logs a short analytics event naming that action.
 */
package com.melbera.camera.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melbera.camera.R;
import com.melbera.camera.app.XActivity;

import defaultpackage.Analytics;
import defaultpackage.AppContextHolder;
import defaultpackage.AppPreferences;
import defaultpackage.Feedback;
import defaultpackage.FontUtils;
import defaultpackage.LinkOpener;
import defaultpackage.ShareHelper;

public class FirstSettingsActivity extends XActivity {

    @Bind(R.id.first_setting_top)
    View mToolbarView;
    @Bind(R.id.filter_store_top_back)
    ImageView mToolbarBack;
    @Bind(R.id.filter_store_top_name)
    TextView mToolbarTitle;

    @Bind(R.id.first_setting_sound)
    SettingItem mShutterSound;
    @Bind(R.id.first_setting_feedback)
    SettingItem mFeedback;
    @Bind(R.id.first_setting_more)
    SettingItem mMore;
    @Bind(R.id.first_setting_guide_manual)
    SettingItem mGuideManual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_settings);
        // Binding happens after setContentView and before initViews, because initViews
        // dereferences the bound fields.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        mToolbarView.setBackgroundResource(R.drawable.store_top_panel_bg);
        mToolbarBack.setImageResource(R.drawable.icon_back);
        mToolbarTitle.setText(R.string.first_setting_settings);
        mToolbarTitle.setTextColor(getResources().getColor(R.color.title_color));
        FontUtils.applyTitleFont(mToolbarTitle);

        // The switch starts from the saved preference, so the screen shows the current setting
        // rather than the view's default.
        mShutterSound.setCheck(AppPreferences.isShutterSoundOn());
    }

    @OnClick(R.id.first_setting_sound)
    void onSoundClicked() {
        // The view's current state is the source for the toggle. The same negated value goes to
        // both the view and the preference so the two stay in step; for example, a checked row
        // becomes unchecked and sound is saved as off.
        boolean check = mShutterSound.isChecked();
        mShutterSound.setCheck(!check);

        AppPreferences.setShutterSound(!check);
        Analytics.logEvent("sound");
    }

    @OnClick(R.id.first_setting_feedback)
    void onFeedbackClicked() {
        Feedback.sendFeedback(this);
        Analytics.logEvent("feedback");
    }

    @OnClick(R.id.first_setting_more)
    void onMoreClicked() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        Analytics.logEvent("more");
    }

    @OnClick(R.id.filter_store_top_back)
    void onToolbarClick() {
        finish();
    }

    @OnClick(R.id.first_setting_share)
    void onShareClicked() {
        // ShareHelper gets null as its second argument; the source tag marks the share as coming
        // from settings.
        ShareHelper shareHelper = new ShareHelper(this, null);
        shareHelper.setSource("setting");
        shareHelper.show();
        Analytics.logEvent("share");
    }

    @OnClick(R.id.first_setting_follow_ins)
    void onFollowInsClicked() {
        // LinkOpener is given the application context rather than this activity.
        new LinkOpener(AppContextHolder.getContext()).openInstagram("exampleaccount");
        Analytics.logEvent("ins");
    }

    @OnClick(R.id.first_setting_follow_fb)
    void onFollowFbClicked() {
        new LinkOpener(AppContextHolder.getContext()).openFacebook("ExamplePage-000000000000000");
        Analytics.logEvent("fb");
    }

    @OnClick(R.id.first_setting_follow_twitter)
    void onFollowTwitterClicked() {
        new LinkOpener(AppContextHolder.getContext()).openTwitter("exampleaccount");
        Analytics.logEvent("twitter");
    }

    @OnClick(R.id.first_setting_guide_manual)
    void onGuideManualClicked() {
        // Position 0 opens the guide scrolled to its first entry.
        GuideManualActivity.start(this, 0);
        Analytics.logEvent("guide");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound fields once the activity is gone.
        ButterKnife.unbind(this);
    }
}
