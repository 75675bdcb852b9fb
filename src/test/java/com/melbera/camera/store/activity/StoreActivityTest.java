/*
 * Opens the store screen against the sample server kept by StoreTestSupport and checks its pages:
 * tab switching and inserted tabs, a load still pending when another tab is chosen, the download
 * and apply of a free sticker, a locked paid sticker with no video, and a retry after the server
 * was down. Pages are read through StoreContentView's page list, stickers at index 0 and filters
 * at 1, and waitFor polls until a page shows the expected text or a screen appears.
 */
package com.melbera.camera.store.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.store.view.StoreContentView;
import com.melbera.camera.store.view.StoreSelectBanner;
import com.melbera.camera.ui.entrance.view.GoodsItem;
import com.melbera.camera.ui.gallery.GalleryActivity;

import defaultpackage.ItemDownloadCheck;
import defaultpackage.StoreDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import storeserver.StoreServer;

import static defaultpackage.StoreDataManagerTest.loadCatalogue;
import static defaultpackage.StoreDataManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest extends StoreTestSupport {

    /**
     * The entrance extra picks the first tab: 1 opens on stickers and 2 on filters, as the first
     * test checks.
     */
    private static StoreActivity open(int entrance) {
        return Robolectric.buildActivity(StoreActivity.class,
                new Intent().putExtra("extra_store_entrance", entrance)).setup().get();
    }

    private static View page(StoreActivity store, int index) {
        return ((StoreContentView) store.findViewById(R.id.content)).pages.get(index);
    }

    private static String title(StoreActivity store) {
        return ((TextView) store.findViewById(R.id.filter_store_top_name)).getText().toString();
    }

    @Test
    public void opensOnStickersOrFiltersWithTheServersBannerAndSectionsAndSwitchesTabs() throws Exception {
        StoreActivity store = open(1);
        // The catalogue arrives asynchronously from the server, so the test waits for a known
        // sticker name instead of asserting at once.
        waitFor(() -> texts(page(store, 0)).contains("Cats"));
        assertEquals("Stickers", title(store));
        assertTrue(texts(page(store, 0)).contains("popular"));
        ViewPager banner = page(store, 0).findViewById(R.id.store_banner_pager);
        // The server's data gives exactly one banner.
        assertEquals(1, banner.getAdapter().getCount());

        itemWithText(store.findViewById(R.id.select_banner), LinearLayout.class, "Filters").performClick();
        waitFor(() -> texts(page(store, 1)).contains("Classic"));
        assertEquals("Filters", title(store));
        // The tab click also moves the content to page 1.
        assertEquals(1, ((StoreContentView) store.findViewById(R.id.content)).getCurrentItem());

        assertEquals("Filters", title(open(2)));

        // A tab inserted at the front shows at the front.
        StoreSelectBanner tabs = store.findViewById(R.id.select_banner);
        tabs.addTab(0, 3, 0, 0, R.string.store_template, false);
        // The tab added at index 0 with tag 3 becomes the first child, so insertion keeps its
        // position rather than appending.
        assertEquals(3, tabs.getChildAt(0).getTag());
    }

    @Test
    public void aTabChosenWhileTheStoreIsStillLoadingShowsItsOwnItems() throws Exception {
        // A server that takes the connections but answers only once started: the first load stays pending.
        server.stop();
        server = new StoreServer(new File("stubs/store-data"), 0);
        // The URL is set before the store opens so its first load goes to this server.
        StoreDataManager.baseUrl = server.getUrl();
        StoreActivity store = open(1);
        assertFalse(texts(page(store, 0)).contains("Cats"));

        itemWithText(store.findViewById(R.id.select_banner), LinearLayout.class, "Filters").performClick();
        server.start();
        // Waiting for either name catches both outcomes; the assertion then requires that the
        // pending sticker answer did not land on the filters page, and its message shows the
        // page's texts on failure.
        waitFor(() -> texts(page(store, 1)).contains("Classic") || texts(page(store, 1)).contains("Cats"));
        assertFalse(texts(page(store, 1)).toString(), texts(page(store, 1)).contains("Cats"));
        assertTrue(texts(page(store, 1)).contains("Classic"));
    }

    @Test
    public void aFreeStickerGoesThroughItsPercentagesToApplyAndApplyOpensTheGallery() throws Exception {
        StoreActivity store = open(1);
        waitFor(() -> texts(page(store, 0)).contains("Cats"));
        View tile = itemWithText(page(store, 0), GoodsItem.class, "Cats");
        TextView button = tile.findViewById(R.id.store_download);
        // A free item shows "Free" before it is downloaded.
        assertEquals("Free", button.getText().toString());
        final List<String> shown = new ArrayList<>();
        // Records every text the button takes, since the percentages pass faster than polling
        // could catch them.
        button.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });

        tile.findViewById(R.id.store_download_layout).performClick();
        waitFor(() -> "Apply".equals(button.getText().toString()));
        // Both the first and a late progress step must have been shown, not only the end state.
        assertTrue(shown.toString(), shown.contains("0%") && shown.contains("90%"));
        assertTrue(ItemDownloadCheck.isDownloaded("com.melbera.sticker.cats"));

        // After the download a dialog offers to apply the pack; its apply button starts the
        // gallery.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.btn_apply).performClick();
        // peek waits without consuming, so getNextStartedActivity below still returns the intent.
        waitFor(() -> shadowOf(store).peekNextStartedActivity() != null);
        Intent gallery = shadowOf(store).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
    }

    @Test
    public void aPaidStickerStaysLockedAndTheScreenSaysNoVideoIsAvailable() throws Exception {
        StoreActivity store = open(1);
        waitFor(() -> texts(page(store, 0)).contains("Dogs"));
        View tile = itemWithText(page(store, 0), GoodsItem.class, "Dogs");
        TextView button = tile.findViewById(R.id.store_download);
        // A paid item shows "Get" and asks for a rewarded video when clicked.
        assertEquals("Get", button.getText().toString());

        tile.findViewById(R.id.store_download_layout).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The test app has no video to offer, so the no-video toast appears while the button and
        // the install state stay unchanged.
        assertEquals(store.getString(R.string.reward_ad_no_video), ShadowToast.getTextOfLatestToast());
        assertEquals("Get", button.getText().toString());
        assertFalse(ItemDownloadCheck.isDownloaded("com.melbera.sticker.dogs"));
    }

    @Test
    public void aPaidStickerStillAsksForAVideoAfterADetailPageClosedWhileItsVideoWasLoading() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The detail screen is started from a bare activity with the catalogue's dogs bean and
        // entrance 1.
        StickerDetailActivity.start(from, loadCatalogue().getBean("sticker/popular/dogs"), 1);
        // Closed before it is shown, so before its video answers (that waits for the main looper).
        Robolectric.buildActivity(StickerDetailActivity.class, shadowOf(from).getNextStartedActivity())
                .create().start().resume().pause().stop().destroy();

        // A fresh store click on the same paid item must still end in the no-video toast.
        StoreActivity store = open(1);
        waitFor(() -> texts(page(store, 0)).contains("Dogs"));
        itemWithText(page(store, 0), GoodsItem.class, "Dogs").findViewById(R.id.store_download_layout).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(store.getString(R.string.reward_ad_no_video), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void retryLoadsTheStoreOnceTheServerIsBack() throws Exception {
        server.stop();
        StoreActivity store = open(1);
        View error = page(store, 0).findViewById(R.id.error_layout);
        // With the server stopped, the first load fails and the error layout appears.
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        startAgain();
        // Retry reloads from the restarted server; on success the error layout is set to GONE.
        page(store, 0).findViewById(R.id.retry_btn).performClick();
        waitFor(() -> texts(page(store, 0)).contains("Cats"));
        assertEquals(View.GONE, error.getVisibility());
    }
}
