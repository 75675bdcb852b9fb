/*
 * Displays a native ad view built from the launching intent, with its caption picked by the
 * "fromWhere" extra and its mode by "forWhat". In mode 1 the ad is bound from the intent and the
 * screen closes at once if that fails; in mode 2 it closes right after setup. Closing by button or
 * back key sets RESULT_OK, and every finish plays the close animation.
 */
package com.melbera.camera.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ox.component.app.BaseActivity;
import com.melbera.camera.R;

import defaultpackage.AdCacheManager;
import defaultpackage.AdDownloadView;
import defaultpackage.FontUtils;
import defaultpackage.LinkOpener;

@Deprecated
public class DownloadADActivity extends BaseActivity {

    @Bind(R.id.ad_ll_container)
    FrameLayout mNativeAdView;

    @Bind(R.id.ad_iv_cover)
    ImageView mAdView;

    @Bind(R.id.tv_title)
    TextView mTitle;

    @Bind(R.id.ad_tv_title)
    TextView mAdTitle;

    @Bind(R.id.tv_desc)
    TextView mDesc;

    @Bind(R.id.ad_tv_desc)
    TextView mAdDesc;

    @Bind(R.id.ad_btn_download)
    TextView mAdDownload;

    @Bind(R.id.download_ad_mark)
    ImageView mAdIcon;

    private LinkOpener adLoader;
    private AdDownloadView nativeAd;
    private String adId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_ad);
        ButterKnife.bind(this);
        adLoader = new LinkOpener(this);
        Intent intent = getIntent();

        // Both extras default to 1; a fromWhere other than 1 or 2 keeps the description text from
        // the layout.
        int from = intent.getIntExtra("forWhat", 1);
        int fromWhere = intent.getIntExtra("fromWhere", 1);
        if (fromWhere == 1) {
            mDesc.setText(getString(R.string.download_ad_desc_filter));
        } else if (fromWhere == 2) {
            mDesc.setText(getString(R.string.download_ad_desc_sticker));
        }
        nativeAd = AdDownloadView.create(getLayoutInflater(),
                R.layout.activity_download_ad_layout, null);
        if (from == 1) {
            FontUtils.applyTitleFont(mTitle, mAdTitle);
            FontUtils.applyFont(mDesc, mAdDesc, mAdDownload);
            boolean adLoaded = false;
            if (intent != null) {
                // The ad mark is shown only when bind reports success.
                adLoaded = nativeAd.bind(intent);
                if (adLoaded) {
                    mAdIcon.setVisibility(View.VISIBLE);
                }
            }
            mNativeAdView.addView(nativeAd.getView());
            if (!adLoaded) {
                closeAd();
            }
        } else if (from == 2) {
            mTitle.setVisibility(View.GONE);
            mDesc.setVisibility(View.GONE);
            mAdIcon.setVisibility(View.GONE);
            mNativeAdView.addView(nativeAd.getView());
            closeAd();
        }
    }

    private void closeAd() {
        finish();
    }

    @OnClick(R.id.iv_close)
    void onclick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                // -1 is Activity.RESULT_OK, returned to a caller that started this screen for a
                // result.
                setResult(-1);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // The cached ad is removed only when adId holds a non-empty value.
        if (!TextUtils.isEmpty(adId)) {
            AdCacheManager.getInstance().remove(adId);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(-1);
            finish();
        }
        // The back key is still passed to the base handler after finishing.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
        // Overriding finish applies the close transition to every exit path, including the early
        // closes in onCreate.
        overridePendingTransition(R.anim.activity_close_exit,
                R.anim.activity_no_animation);
    }
}
