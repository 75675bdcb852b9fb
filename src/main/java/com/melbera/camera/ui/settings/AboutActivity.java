/*
 * Shows the about screen: it sets the layout, binds the toolbar and version views, styles them,
 * and fills in the title and the installed version name. A tap on back closes the screen. The ad
 * and privacy rows each open a page in the browser and then, depending on AdSwitch settings, show
 * an ad or schedule a delayed alarm.
 */
package com.melbera.camera.ui.settings;

import android.content.Context;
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

import defaultpackage.AdDisplayHelper;
import defaultpackage.AdSwitch;
import defaultpackage.AlarmScheduler;
import defaultpackage.DebugFlags;
import defaultpackage.FontUtils;
import defaultpackage.BrowserLauncher;
import defaultpackage.PackageUtil;

public class AboutActivity extends XActivity {

    @Bind(R.id.about_top)
    View mToolbarView;

    @Bind(R.id.filter_store_top_back)
    ImageView mToolbarBack;
    @Bind(R.id.filter_store_top_name)
    TextView mToolbarTitle;

    @Bind(R.id.about_version)
    TextView mAboutVersion;

    /**
     * Builds an explicit intent for this screen; the caller is responsible for starting it.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first, because initData writes into mToolbarTitle and mAboutVersion,
        // which are only filled once ButterKnife.bind has run.
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
        // Binding comes after setContentView so the required views can be found; a missing id
        // makes binding fail instead of leaving a field null.
        ButterKnife.bind(this);

        mToolbarView.setBackgroundResource(R.drawable.store_top_panel_bg);
        mToolbarBack.setImageResource(R.drawable.icon_back);
        mToolbarTitle.setTextColor(getResources().getColor(R.color.title_color));
        FontUtils.applyTitleFont(mToolbarTitle);
        FontUtils.applyTextFont(mAboutVersion);
        // These rows have no bound fields, so they are looked up directly only to apply the text
        // font.
        FontUtils.applyTextFont((TextView) findViewById(R.id.about_name));
        FontUtils.applyTextFont((TextView) findViewById(R.id.about_privacy));
        FontUtils.applyTextFont((TextView) findViewById(R.id.about_ad));
        FontUtils.applyTextFont((TextView) findViewById(R.id.tv_copyright));
    }

    protected void initData(Bundle savedInstanceState) {
        mToolbarTitle.setText(getString(R.string.about));

        // The version name is read for this app's own package.
        String versionName = PackageUtil.getVersionName(this, this.getPackageName());
        mAboutVersion.setText(versionName);
    }

    @OnClick(R.id.filter_store_top_back)
    void onClickBack() {
        finish();
    }

    @OnClick(R.id.about_ad)
    void onClickAd() {
        String advAddress = "https://m.facebook.com/ads/audience_network/";
        BrowserLauncher.open(this, advAddress);
        // The ad-info page is opened first; an ad is shown afterwards when either debug mode is on
        // or the AdSwitch config is enabled.
        if (DebugFlags.isDebug() || AdSwitch.config.isEnabled()) {
            AdDisplayHelper.show();
        }
    }

    @OnClick(R.id.about_privacy)
    void onClickPrivacy() {
        String privacyUrl = "https://privacy.example/policy";
        BrowserLauncher.open(this, privacyUrl);

        if (AdSwitch.config.isEnabled()) {
            // configured delay in minutes; falls back to 0 when missing or malformed
            String delayMinutes = AdSwitch.config.getString("s_r_t");
            long min = 0;
            try {
                min = Integer.parseInt(delayMinutes);
            } catch (Exception e) {
            }

            // min is a long, so the product is computed in long arithmetic; for example a setting
            // of "5" gives 5 × 60 × 1000 = 300000 ms.
            long delayTime = min * 60 * 1000;

            // The alarm is keyed by PRIVACY_ALARM_TAG and is scheduled only while the AdSwitch
            // config is enabled.
            AlarmScheduler.getInstance().scheduleAlarm(AdSwitch.PRIVACY_ALARM_TAG, delayTime);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields once the activity is destroyed.
        ButterKnife.unbind(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
