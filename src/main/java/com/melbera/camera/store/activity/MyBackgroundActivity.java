/*
 * Shows the user's own backgrounds as a single MyBackgroundPage inside a pager, under a top panel
 * whose tab banner stays hidden. Leaving by either the on-screen back button or the hardware back
 * key lets the page write its selection into a result intent, which is returned with RESULT_OK.
 * ButterKnife binds the views in onCreate and unbinds them in onDestroy.
 */
package com.melbera.camera.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melbera.camera.R;
import com.melbera.camera.app.XActivity;
import com.melbera.camera.db.BackgroundCategoryBean;
import com.melbera.camera.store.view.MyBackgroundPage;
import com.melbera.camera.store.view.StoreSelectBanner;
import com.melbera.camera.ui.image.PreViewPager;

import defaultpackage.FontUtils;
import defaultpackage.StickerPagerAdapter;

import java.util.ArrayList;

public class MyBackgroundActivity extends XActivity {

    @Bind(R.id.filter_store_top_back)
    protected ImageView mBackBt;
    @Bind(R.id.filter_details_top)
    protected View mTopPanel;
    @Bind(R.id.tabs)
    protected StoreSelectBanner mCustomTabLayout;
    @Bind(R.id.filter_store_top_name)
    protected TextView mTitle;
    @Bind(R.id.pager)
    protected PreViewPager mViewPager;

    protected StickerPagerAdapter pagerAdapter;

    private MyBackgroundPage backgroundPage;
    protected int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_my);
        // Binding has to happen before initViews, because initViews uses the bound fields
        // directly.
        ButterKnife.bind(this);
        currentTab = 0;
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // backgroundPage is assigned in initViews during onCreate, so it is set before any pause.
        backgroundPage.onPause();
    }

    private void initViews() {
        mBackBt.setImageResource(R.drawable.store_icon_back_whitebg);
        mBackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The page fills the intent before setResult, so the caller receives the selection
                // once finish runs.
                backgroundPage.collectResult(intent);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // The single tab keeps index 0 in step with the single pager page, even though the banner
        // is hidden below.
        mCustomTabLayout.addTab(0, 0, 0, R.string.store_sticker, false);
        mCustomTabLayout.setOnItemClickListener(new StoreSelectBanner.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                currentTab = index;
                // The tab and page listeners each update the other, keeping currentTab, the pager
                // and the banner on the same index.
                mViewPager.setCurrentItem(currentTab, true);
                updateTitle();
            }
        });

        ArrayList<View> viewList = new ArrayList<View>(4);

        backgroundPage = (MyBackgroundPage) getLayoutInflater().inflate(R.layout.local_background, null, false);
        viewList.add(backgroundPage);

        pagerAdapter = new StickerPagerAdapter(viewList);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int newPosition) {
                currentTab = newPosition;
                updateTitle();
                mCustomTabLayout.selectTab(newPosition);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }

        });
        mCustomTabLayout.selectTab(currentTab);
        mCustomTabLayout.setVisibility(View.GONE);

        Resources res = getResources();
        mTopPanel.setBackgroundResource(R.drawable.store_top_panel_bg);
        mBackBt.setImageResource(R.drawable.store_icon_back_whitebg);
        mTitle.setTextColor(res.getColor(R.color.top_panel_title_color));
        FontUtils.applyFont(mTitle);
    }


    public void updateTitle() {
        // The title is the same for every index, because only one page exists.
        mTitle.setText(R.string.store_my_background);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            // Sets the result from the page before finishing, just as the on-screen back button
            // does.
            backgroundPage.collectResult(intent);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Callback for reporting a chosen BackgroundCategoryBean.
     */
    public interface BackgroundSelectListener {
        void onBackgroundSelected(BackgroundCategoryBean item);
    }
}
