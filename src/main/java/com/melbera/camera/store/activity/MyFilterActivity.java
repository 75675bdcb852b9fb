/*
 * Shows the user's stickers and filters as two pager pages with a visible tab banner: index 0 is
 * the sticker page and index 1 is the filter page. The starting page comes from the launching
 * intent. Pause and resume calls are forwarded to both pages. Backing out returns a result filled
 * only by the filter page. A result of code 123 for request 1002 is copied into this activity's
 * own result and the activity finishes.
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
import com.melbera.camera.db.FilterCategoryBean;
import com.melbera.camera.store.view.MyFilterPage;
import com.melbera.camera.store.view.MyStickerPage;
import com.melbera.camera.store.view.StoreSelectBanner;
import com.melbera.camera.ui.image.PreViewPager;

import defaultpackage.FontUtils;
import defaultpackage.StickerPagerAdapter;

import java.util.ArrayList;

public class MyFilterActivity extends XActivity {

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

    private MyStickerPage stickerPage;
    private MyFilterPage filterPage;
    protected int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_my);
        // Fields must be bound before initViews uses them. They are released in onDestroy.
        ButterKnife.bind(this);
        // The starting tab comes from "extra_first_page" and defaults to 0.
        currentTab = getIntent().getIntExtra("extra_first_page", 0);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both pages are created in initViews during onCreate, so both are set here.
        filterPage.onPause();
        stickerPage.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (filterPage != null) {
            filterPage.onResume();
        }
        if (stickerPage != null) {
            stickerPage.onResume();
        }
    }

    private void initViews() {
        mBackBt.setImageResource(R.drawable.store_icon_back_whitebg);
        mBackBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Only the filter page writes into the returned intent, even when the sticker tab
                // is showing.
                filterPage.collectResult(intent);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // The tab indices match the order of pages added to viewList below: sticker is 0, filter
        // is 1.
        mCustomTabLayout.addTab(0, 0, 0, R.string.store_sticker, false);
        mCustomTabLayout.addTab(1, 0, 0, R.string.store_filter, false);
        mCustomTabLayout.setOnItemClickListener(new StoreSelectBanner.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                currentTab = index;
                mViewPager.setCurrentItem(currentTab, true);
                updateTitle();
            }
        });

        // Capacity 4 is only an initial size; two pages are added.
        ArrayList<View> viewList = new ArrayList<View>(4);

        stickerPage = (MyStickerPage) getLayoutInflater().inflate(R.layout.local_sticker, null, false);
        viewList.add(stickerPage);

        filterPage = (MyFilterPage) getLayoutInflater().inflate(R.layout.local_filter, null, false);
        viewList.add(filterPage);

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
        // Selects the starting tab taken from the intent, so the banner matches the requested
        // page.
        mCustomTabLayout.selectTab(currentTab);

        Resources res = getResources();
        mTopPanel.setBackgroundResource(R.drawable.store_top_panel_bg);
        mBackBt.setImageResource(R.drawable.store_icon_back_whitebg);
        mTitle.setTextColor(res.getColor(R.color.top_panel_title_color));
        FontUtils.applyFont(mTitle);
    }


    public void updateTitle() {
        // Maps the current index to a title: 1 is filter and 0 is sticker, while 2 and 3 map to
        // the theme and pip titles. Any other index leaves the title unchanged.
        if (currentTab == 1) {
            mTitle.setText(R.string.store_my_filter);
        } else if (currentTab == 0) {
            mTitle.setText(R.string.store_my_sticker);
        } else if (currentTab == 2) {
            mTitle.setText(R.string.store_my_theme);
        } else if (currentTab == 3) {
            mTitle.setText(R.string.store_my_pip);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1002 with result 123 is relayed. The name and package name are copied as
        // they are, and a missing return type becomes -1 before everything is passed back with the
        // same code 123.
        if (requestCode == 1002 && resultCode == 123) {

            Intent intent = new Intent();
            String name = data.getStringExtra("extra_name");
            String packageName = data.getStringExtra("extra_package_name");
            int type = data.getIntExtra("extra_return_type", -1);
            intent.putExtra("extra_name", name);
            intent.putExtra("extra_package_name", packageName);
            intent.putExtra("extra_return_type", type);

            setResult(123, intent);
            finish();
        }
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
            // The filter page fills the intent before setResult, so the caller receives its
            // selection when the activity finishes.
            filterPage.collectResult(intent);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Callback for reporting a chosen FilterCategoryBean.
     */
    public interface FilterSelectListener {
        void onFilterSelected(FilterCategoryBean item);
    }
}
