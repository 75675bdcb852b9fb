/*
 * Entrance screen: onCreate inflates the layout, binds views and runs setup, which builds the
 * pager, starts the promo helper and then decides which dialogs to show, in that order. A single
 * EntranceFragment backs a one-page pager; it is taken from the fragment manager when one already
 * exists, otherwise created. At most one guide dialog appears per pass, and only when more than
 * eight hours have passed since the last guide. While that guide is up, trackVisibility is false,
 * so the daily prompt and pending dialog are not shown in the same pass. Per-day counters reset on
 * the first launch of a new day.
 */
package com.melbera.camera.ui.entrance;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melbera.camera.R;
import com.melbera.camera.app.XActivity;
import com.melbera.camera.ui.gallery.GalleryActivity;
import com.melbera.camera.widget.SwipeViewPager;

import defaultpackage.AppPreferences;
import defaultpackage.DailyPrompt;
import defaultpackage.GiftBoxManager;
import defaultpackage.GuideConfig;
import defaultpackage.GuideDialog;
import defaultpackage.PendingDialog;
import defaultpackage.RewardAdHelper;

import java.util.List;

public class EntranceActivity extends XActivity {

    @Bind(R.id.pager)
    SwipeViewPager mPager;
    private PagerAdapter pagerAdapter;

    /**
     * The only page. The adapter and the page listener both use this same instance.
     */
    EntranceFragment fragment;

    /**
     * Created and initialised in initPromo, released in onDestroy.
     */
    private RewardAdHelper promoController;

    /** False while a guide is on screen; the daily prompt and the pending dialog wait for it. */
    boolean trackVisibility = true;
    /**
     * Created on the first showPendingDialog call and then reused, so its isDisplayed check can
     * stop a second display.
     */
    PendingDialog helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrance);
        ButterKnife.bind(this);
        setup();
    }

    private void setup() {
        setupPager();
        setupPlaceholder();
        initPromo();
        showGuideDialogs();
    }

    private void initPromo() {
        promoController = new RewardAdHelper(this);
        promoController.init();
    }

    public RewardAdHelper getPromoController() {
        return promoController;
    }

    /**
     * Holds the last guide shown so that onResume can refresh it while it is still on screen.
     */
    private GuideDialog guideDialog;

    /**
     * The gif sticker guide is tried while its checked flag is unset; after that, the collage
     * guide is tried until it has been shown once. Both need a non-empty item id and image URL
     * from GuideConfig, otherwise nothing shows.
     */
    private void showGuideDialogs() {
        // Every guide records its show time, so two guides are at least eight hours apart.
        if (isRefreshDue()) {
            // The gif sticker guide also requires that the beautify guide has already been shown.
            if (!AppPreferences.isGifStickerGuideChecked()) {
                boolean beautifyGuideShowed = AppPreferences.isBeautifyGuideShown();
                if (beautifyGuideShowed) {
                    GuideConfig guideConfig = GuideConfig.getInstance();
                    String gifStickerId = guideConfig.getGuideItemId("114");

                    if (!TextUtils.isEmpty(gifStickerId)) {
                        String gifStickerImgUrl = guideConfig.getGuideImageUrl(gifStickerId);
                        if (!TextUtils.isEmpty(gifStickerImgUrl)) {
                            guideDialog = new GuideDialog(this, R.string.guide_gif_sticker_title,
                                    R.string.guide_gif_sticker_content, R.string.try_it, gifStickerImgUrl, new GuideDialog.OnTryClickListener() {
                                @Override
                                public void onTryClick() {
                                    GalleryActivity.startPickToAddSticker(EntranceActivity.this, "com.melbera.photoeditor.sticker.gif", "hot");
                                }
                            });
                            // Dismissing the guide only restores the flag; prompts skipped in this
                            // pass are not replayed.
                            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    trackVisibility = true;
                                }
                            });
                            guideDialog.show();

                            AppPreferences.setGifStickerGuideShown(true);
                            AppPreferences.setGifStickerGuideChecked(false);
                            AppPreferences.saveGuideShowTime();

                            // Cleared after show so the prompt checks further down in this same
                            // call see that a guide is up.
                            trackVisibility = false;
                        }
                    }
                }
                // Runs whether or not a guide appeared, so the flag ends up true and the next due
                // pass moves on to the collage guide.
                AppPreferences.setGifStickerGuideChecked(true);
            } else if (!AppPreferences.isCollageGuideShown()) {
                GuideConfig guideConfig = GuideConfig.getInstance();
                String collageId = guideConfig.getGuideItemId("104");

                if (!TextUtils.isEmpty(collageId)) {
                    String collageItemUrl = guideConfig.getGuideImageUrl(collageId);
                    if (!TextUtils.isEmpty(collageItemUrl)) {

                        guideDialog = new GuideDialog(this, R.string.guide_collage_title,
                                R.string.guide_collage_content, R.string.try_it, collageItemUrl,
                                new GuideDialog.OnTryClickListener() {
                                    @Override
                                    public void onTryClick() {
                                        GalleryActivity.startSelectForCollage(EntranceActivity.this);
                                    }
                                });
                        guideDialog.show();
                        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                trackVisibility = true;
                            }
                        });
                        AppPreferences.setCollageGuideShown(true);
                        AppPreferences.saveGuideShowTime();
                        trackVisibility = false;
                    }
                }
            }
        }

        // Example: last launch Monday 23:00, now Tuesday 08:00. That day is not today and
        // isYesterday is true, so the new-day prompt shows if no guide is up. If the gap is two
        // days, there is no prompt, but the counters still reset.
        if (!DateUtils.isToday(AppPreferences.getLastLaunchDay())) {
            if (trackVisibility && isYesterday(AppPreferences.getLastLaunchDay())) {
                DailyPrompt.showForNewDay(this, true, null);
            }

            AppPreferences.setLastLaunchDay(System.currentTimeMillis());
            AppPreferences.setDailyLaunchCount(1);
            AppPreferences.setDailyEditCount(0);
            AppPreferences.setDailySaveCount(0);
            AppPreferences.setDailyShareCount(0);
            AppPreferences.setDailyAdShowCount(0);
        } else {
            // Same day: the regular daily prompt shows, again only when no guide is on screen.
            if (trackVisibility)
                DailyPrompt.show(this);
        }

        // Only reached with no guide showing, so the pending dialog never stacks on a guide.
        if (trackVisibility)
            showPendingDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (guideDialog != null && guideDialog.isShowing())
            guideDialog.refresh();
    }

    /**
     * 8 * 3600 * 1000 = 28,800,000 ms. Example: a guide shown at 09:00 is not due at 16:59 but is
     * due at 17:01.
     */
    private boolean isRefreshDue() {
        long lastShowTime = AppPreferences.getGuideShowTime();
        return (System.currentTimeMillis() - lastShowTime) > 8 * 3600 * 1000L;
    }

    /**
     * Compares the calendar date of date plus one day with today's date. Example: Dec 31 becomes
     * monthDay 32, and normalize turns it into Jan 1 of the next year. That is true only when
     * today is Jan 1.
     */
    private boolean isYesterday(long date) {
        Time time = new Time();
        time.set(date);
        // move one calendar day forward so month and year boundaries are handled
        time.monthDay++;
        time.normalize(true);
        int year = time.year;
        int month = time.month;
        int day = time.monthDay;

        int nowYear, nowMonth, nowDay;
        time.set(System.currentTimeMillis());
        nowYear = time.year;
        nowMonth = time.month;
        nowDay = time.monthDay;

        return year == nowYear && month == nowMonth && day == nowDay;
    }

    @SuppressLint("RestrictedApi")
    private void setupPager() {
        // After the activity is recreated, the fragment manager may already hold an
        // EntranceFragment. Reusing it keeps the adapter from handing out a second instance.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment instanceof EntranceFragment)
                    this.fragment = (EntranceFragment) fragment;
            }
        }
        if (fragment == null)
            fragment = new EntranceFragment();

        // Refreshed before the adapter is attached, so the first page starts with current data.
        fragment.refresh();
        pagerAdapter = new EntrancePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(pagerAdapter);
        mPager.addPageListener(pageListener);
        mPager.setEdgesDragEnable(true);
        // getCurrentPage always returns 0, the only page.
        mPager.setCurrentItem(getCurrentPage());

    }

    private int getCurrentPage() {
        return 0;
    }

    /**
     * On each page selection, refreshes the fragment and turns edge dragging back on.
     */
    private SwipeViewPager.PageListener pageListener = new SwipeViewPager.SimplePageListener() {
        @Override
        public void onPageSelected(int position) {
            fragment.refresh();
            mPager.setEdgesDragEnable(true);
        }

        @Override
        public void onPageChanged(int position) {
            super.onPageChanged(position);
        }
    };

    private void setupPlaceholder() {
    }

    @Override
    public void onBackPressed() {
        // A waiting gift box consumes the back press. The activity finishes only when there is no
        // gift.
        if (GiftBoxManager.hasGift()) {
            GiftBoxManager.show(this);
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);


        promoController.destroy();
    }

    /**
     * Every position maps to the single shared fragment, and the count is fixed at 1.
     */
    public class EntrancePagerAdapter extends FragmentPagerAdapter {
        public EntrancePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    private void showPendingDialog() {
        if (helper == null)
            helper = new PendingDialog(this);

        if (!helper.isDisplayed())
            helper.display();
    }
}
