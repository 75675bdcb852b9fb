/*
 * Drives EntranceActivity under Robolectric against a StoreServer filled by serveSampleStore, and
 * checks that the home feed's sections, shortcuts, tiles, banners, dialogs and back handling lead
 * to the expected screens and extras. Before every test, the FilterTypeResolver and
 * StoreDataManager singletons are cleared and the ButterKnife debounce flag is set again, so feed
 * data and click state from an earlier test do not carry over. openHome builds the screen and
 * pumps the main looper through waitFor until the feed adapter holds more than two items.
 * scrollTo, find and texts then locate views by type and visible text, and nextScreen reads the
 * next started intent that names a component. Teardown winds down the last built screen, stops the
 * server and clears StoreDataManager.baseUrl.
 */
package com.melbera.camera.ui.entrance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.store.activity.CategoryDetailActivity;
import com.melbera.camera.store.activity.GifMoreActivity;
import com.melbera.camera.store.activity.StickerDetailActivity;
import com.melbera.camera.store.activity.StoreActivity;
import com.melbera.camera.store.activity.StoreMoreActivity;
import com.melbera.camera.store.activity.TemplateStoreActivity;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.store.view.StoreGifItem;
import com.melbera.camera.ui.entrance.view.EntranceAdView;
import com.melbera.camera.ui.entrance.view.GoodsItem;
import com.melbera.camera.ui.gallery.GalleryActivity;
import com.melbera.camera.ui.main.MainActivity;
import com.melbera.camera.ui.settings.FirstSettingsActivity;

import butterknife.internal.DebouncingOnClickListener;

import defaultpackage.DbManager;
import defaultpackage.FilterTypeResolver;
import defaultpackage.GiftBoxManager;
import defaultpackage.ItemDownloadCheck;
import defaultpackage.StoreBannerItem;
import defaultpackage.StoreDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import storeserver.StoreServer;

import static defaultpackage.StoreDataManagerTest.serveSampleStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen over the store server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EntranceActivityTest {

    /**
     * A new server is started before every test and stopped after it; the server-down test also
     * stops and restarts it partway through.
     */
    private StoreServer server;
    /**
     * Holds the last screen built by openHome or by the server-down test, so stop can wind it
     * down; it stays null in a test that builds none.
     */
    private ActivityController<EntranceActivity> controller;

    @Before
    public void startServer() throws Exception {
        // Nulls each class's static instance field by reflection, so every test builds fresh
        // singletons instead of reusing what an earlier test loaded.
        for (Class<?> manager : new Class<?>[]{FilterTypeResolver.class, StoreDataManager.class}) {
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // ButterKnife lets a click through only after the one before has been posted back, which an
        // earlier test's closed screen never does.
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        startServerAgain();
    }

    /**
     * Split out so the server-down test can bring a new server up mid-test; the field then refers
     * to the new instance, which stop shuts down.
     */
    private void startServerAgain() throws Exception {
        server = serveSampleStore();
    }

    @After
    public void stop() {
        // Takes the screen through pause, stop and destroy so it does not stay alive into the next
        // test; skipped when the test built none.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        // Reset together with the singletons, so the next test's setup starts with no stored base
        // address.
        StoreDataManager.baseUrl = null;
    }

    /** Runs the main looper and its clock until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds, each advancing the looper clock by 50 ms and sleeping 10 ms of real
        // time, which is about 15 s simulated and 3 s wall time; the real sleep gives work on
        // other threads time to post back to the main looper.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a timeout fails here with its own
        // message rather than in a later assertion.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private EntranceActivity openHome() throws Exception {
        // setup runs the screen through create, start and resume, but the feed fills in later, so
        // rows cannot be searched until the wait below passes.
        controller = Robolectric.buildActivity(EntranceActivity.class).setup();
        final EntranceActivity home = controller.get();
        // The null check keeps feedSize from touching a list that does not exist yet; more than
        // two adapter items is taken as the server's sections having arrived.
        waitFor(() -> home.fragment.mListView != null && feedSize(home) > 2);
        return home;
    }

    private static int feedSize(EntranceActivity home) {
        RecyclerView.Adapter adapter = home.fragment.mListView.getAdapter();
        // A list with no adapter counts as empty, so waitFor keeps polling instead of throwing.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only visible views add text, and a hidden group hides all its descendants, so text
        // inside hidden layouts is never reported as shown.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // The visibility and type checks sit in the loop condition, so a hidden view or a
        // non-group simply runs zero iterations.
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup
                && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static View find(View view, Class<?> type, String text) {
        // A view is checked before its children, so the first match in depth-first order wins,
        // which is the outermost view of that type on the matching branch.
        if (type.isInstance(view) && texts(view).contains(text)) {
            return view;
        }
        // Unlike texts, this descends into hidden children too, but a hidden match still fails
        // because texts returns nothing for it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scrolls the feed down until a view of that type shows the text. */
    private static View scrollTo(EntranceActivity home, Class<?> type, String text) throws Exception {
        RecyclerView list = home.fragment.mListView;
        // Starting from the top every time keeps a search independent of where an earlier call
        // left the list.
        list.scrollToPosition(0);
        // Up to 40 steps of 150 px, about 6000 px of feed; idling before each search lets the
        // RecyclerView lay out the rows just scrolled in.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View found = find(list, type, text);
            if (found != null) {
                return found;
            }
            list.scrollBy(0, 150);
        }
        throw new AssertionError("not in the feed: " + text);
    }

    private static Intent nextScreen(Activity activity) {
        Intent next;
        // The empty loop body is intentional: intents without a component are skipped, and the
        // first explicit one is returned, or null once the queue is empty.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() == null) {
        }
        return next;
    }

    private static Class<?> screenOf(Intent intent) throws ClassNotFoundException {
        // Loads the target by name so tests can compare classes directly; an unknown class name
        // throws ClassNotFoundException.
        return Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void theLauncherOpensTheHomeFeedWithTheServersSections() throws Exception {
        // Asks the package manager which activity the manifest marks as the launcher, then checks
        // that it forwards to EntranceActivity, so the test does not assume the two are the same.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; with no launcher declared, get(0) throws and the test fails.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Activity start = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class)).setup().get();
        assertEquals(EntranceActivity.class, screenOf(nextScreen(start)));

        EntranceActivity home = openHome();
        // Each label only has to appear as visible text of some view in the feed; the labels come
        // from the sample store data.
        for (String section : new String[]{"Classic", "popular", "basic Backgrounds", "two", "cat", "hot"}) {
            assertNotNull(scrollTo(home, View.class, section));
        }
        // Passing GoodsItem or EntranceAdView as the type requires the text to sit inside a tile
        // or an ad, not just in a section heading.
        assertNotNull(scrollTo(home, GoodsItem.class, "Cats"));
        assertNotNull(scrollTo(home, EntranceAdView.class, "Sample ad"));
    }

    @Test
    public void eachShortcutOpensItsScreen() throws Exception {
        EntranceActivity home = openHome();
        // The shortcut row is a RecyclerView of its own, so a shortcut is only a view after it is
        // scrolled into place.
        RecyclerView row = home.fragment.getRecyclerView();
        String[] labels = {"Beauty", "Collage", "Edit", "Template", "Camera", "Gallery"};
        // Paired with labels by index: a String is the action GalleryActivity must be opened with,
        // and a class is the screen opened directly.
        Object[] screens = {"com.melbera.camera.action.PICK_TO_BEAUTY_EDIT", "com.melbera.camera.action.SELECT_IMAGE_TO_COLLAGE",
                "com.melbera.camera.action.PICK_TO_EDIT", TemplateStoreActivity.class, MainActivity.class, GalleryActivity.class};
        for (int i = 0; i < labels.length; i++) {
            // Scrolling and idling first makes the i-th shortcut laid out; otherwise find could
            // return null and performClick would throw.
            row.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            find(row, FunButtonView.class, labels[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = nextScreen(home);
            if (screens[i] instanceof String) {
                // Action shortcuts must all target GalleryActivity and differ only in the intent
                // action.
                assertEquals(GalleryActivity.class, screenOf(next));
                assertEquals(screens[i], next.getAction());
            } else {
                assertEquals(screens[i], screenOf(next));
            }
            if (screens[i] == TemplateStoreActivity.class) {
                // The template store must receive 22 under extra_store_entrance; if the extra were
                // absent, the default 0 would fail the check.
                assertEquals(22, next.getIntExtra("extra_store_entrance", 0));
            }
            if (screens[i] == MainActivity.class) {
                // The camera screen is really built from the intent, and under Robolectric it must
                // show its unavailable message rather than fail.
                Activity camera = Robolectric.buildActivity(MainActivity.class, next).setup().get();
                assertTrue(texts(camera.getWindow().getDecorView()).contains("The camera is not available here."));
            }
        }
    }

    @Test
    public void theStoreAndTheSettingsOpenFromTheHome() throws Exception {
        EntranceActivity home = openHome();
        // Brings the Store entry into the laid-out part of the feed; the button is then found by
        // id rather than through the returned view.
        scrollTo(home, View.class, "Store");
        home.findViewById(R.id.store_btn).performClick();
        Intent store = nextScreen(home);
        assertEquals(StoreActivity.class, screenOf(store));
        // The store screen must receive entrance 1 here, which differs from the 22 sent by the
        // template shortcut.
        assertEquals(1, store.getIntExtra("extra_store_entrance", 0));

        home.findViewById(R.id.rl_setting).performClick();
        // Idles before reading the queue, so a start that the click posts to the main looper has
        // already run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FirstSettingsActivity.class, screenOf(nextScreen(home)));
    }

    @Test
    public void aStickerDownloadedFromAHomeTileIsAppliedInTheGallery() throws Exception {
        // Clears the extra table before the home loads, so the tile starts from the state this
        // test expects rather than one an earlier test wrote.
        DbManager.getInstance().getWritableDatabase().execSQL("DELETE FROM extra");
        final EntranceActivity home = openHome();
        final GoodsItem tile = (GoodsItem) scrollTo(home, GoodsItem.class, "Cats");
        tile.findViewById(R.id.store_download_layout).performClick();
        // Waits until both the download is recorded and the download dialog exists; before that,
        // the Apply label and the dialog lookup below could still be missing.
        waitFor(() -> ItemDownloadCheck.isDownloaded("com.melbera.sticker.cats")
                && home.getFragmentManager().findFragmentByTag("download_dialog") != null);
        assertTrue(texts(tile).contains("Apply"));

        ((DialogFragment) home.getFragmentManager().findFragmentByTag("download_dialog")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Intent editor = nextScreen(home);
        assertEquals("com.melbera.camera.action.PICK_TO_ADD_STICKER_EDIT", editor.getAction());
        assertEquals("com.melbera.sticker.cats", editor.getStringExtra("com.melbera.camera.extra.PACKAGE_NAME"));

        // A second tap on the now-downloaded tile must go straight to the editor with the same
        // package, with no dialog and no idling in between.
        tile.findViewById(R.id.store_download_layout).performClick();
        assertEquals("com.melbera.sticker.cats", nextScreen(home).getStringExtra("com.melbera.camera.extra.PACKAGE_NAME"));
    }

    @Test
    public void tilesSectionsAndGifRowsOpenTheirScreens() throws Exception {
        EntranceActivity home = openHome();
        // Tapping the icon area, rather than the download area, opens the item's detail page.
        scrollTo(home, GoodsItem.class, "Cats").findViewById(R.id.store_icon_selector).performClick();
        Intent detail = nextScreen(home);
        assertEquals(StickerDetailActivity.class, screenOf(detail));
        // The detail screen receives the tapped item as a serialized StoreOnlineBean, whose name
        // must match the tile.
        assertEquals("Cats", ((StoreOnlineBean) detail.getSerializableExtra("EXTRA_STORE_ONLINE_BEAN")).getName());

        ((View) scrollTo(home, TextView.class, "popular").getParent()).findViewById(R.id.title_more).performClick();
        Intent more = nextScreen(home);
        assertEquals(StoreMoreActivity.class, screenOf(more));
        // The more screen receives the section id, which combines the kind and the section name.
        assertEquals("sticker/popular", more.getStringExtra("EXTRA_CURRENT_ID"));

        // A GIF row holds its own title_more button, and the row title travels as EXTRA_GIF_TITLE.
        scrollTo(home, StoreGifItem.class, "hot").findViewById(R.id.title_more).performClick();
        Intent gifs = nextScreen(home);
        assertEquals(GifMoreActivity.class, screenOf(gifs));
        assertEquals("hot", gifs.getStringExtra("EXTRA_GIF_TITLE"));
    }

    @Test
    public void aBannerTapOpensItsDetailScreen() throws Exception {
        EntranceActivity home = openHome();
        List<View> banners = new ArrayList<>();
        // Collects every view under the banner whose tag is a StoreBannerItem, which covers every
        // banner page the pager has laid out.
        findTagged(home.findViewById(R.id.banner), banners);
        for (View banner : banners) {
            StoreOnlineBean module = ((StoreBannerItem) banner.getTag()).getBean();
            banner.performClick();
            Intent detail = nextScreen(home);
            StoreOnlineBean item = (StoreOnlineBean) detail.getSerializableExtra("EXTRA_STORE_ONLINE_BEAN");
            // In the sample data the Warm banner leads to a category detail for its filter, and
            // every other banner is expected to lead to the Cats sticker.
            if (module.getName().equals("Warm")) {
                assertEquals(CategoryDetailActivity.class, screenOf(detail));
                assertEquals("filter/classic/warm", item.getId());
            } else {
                assertEquals(StickerDetailActivity.class, screenOf(detail));
                assertEquals("com.melbera.sticker.cats", item.getPkgName());
            }
        }
        // Checked after the loop so it cannot pass without clicking at least two banners.
        assertTrue(banners.size() >= 2);
    }

    private static void findTagged(View view, List<View> found) {
        // Views are gathered in depth-first order, and recursion continues below a tagged view as
        // well.
        if (view.getTag() instanceof StoreBannerItem) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            findTagged(((ViewGroup) view).getChildAt(i), found);
        }
    }

    @Test
    public void withTheServerDownTheErrorShowsAndRetryLoadsOnceItIsBack() throws Exception {
        // The server is stopped and the active network removed before the screen is built, so its
        // first load fails and the error layout shows.
        server.stop();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network info can be restored once the server is back.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(EntranceActivity.class).setup();
        final EntranceActivity home = controller.get();
        final View error = home.findViewById(R.id.error_layout);
        waitFor(() -> error.getVisibility() == View.VISIBLE);

        // The server and the network must both return before the retry tap; otherwise the reload
        // would fail again.
        startServerAgain();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        home.findViewById(R.id.retry_btn).performClick();
        // Recovery means the error layout is gone and the feed holds more than two items.
        waitFor(() -> error.getVisibility() == View.GONE && feedSize(home) > 2);
        assertNotNull(scrollTo(home, View.class, "Classic"));
    }

    @Test
    public void theFirstLaunchAsksOnceWhetherTheAppMayShowOverOtherApps() throws Exception {
        EntranceActivity home = openHome();
        // The question is the latest dialog shown after the first launch of the home.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(question.isShowing());
        assertEquals("Show over other apps", shadowOf(question).getTitle().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive answer must send the user to the system screen for the overlay permission.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(home).getNextStartedActivity().getAction());

        // After closing and reopening the home, the latest dialog must still be the same object,
        // so no second question was shown.
        controller.pause().stop().destroy();
        openHome();
        assertSame(question, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theOverlayAnswerIsFollowedUpOnTheHomeFeed() throws Exception {
        EntranceActivity home = openHome();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Granting the overlay permission before the result is delivered means the home sees it
        // granted when it handles the answer.
        ShadowSettings.setCanDrawOverlays(true);
        // Returns RESULT_OK to the very request the positive button started.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // 1500 ms of looper time covers any delayed work before the answer is logged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The follow-up must appear in the Analytics log tag with the result true.
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(log -> log.msg.equals("permission_mainpage float_req_result=true")));
    }

    @Test
    public void backOffersTheGiftBoxOnceBeforeTheHomeCloses() throws Exception {
        EntranceActivity home = openHome();
        // The first back press must open the gift box and keep the home open.
        home.onBackPressed();
        assertTrue(GiftBoxManager.isShowing());
        assertFalse(home.isFinishing());

        // Once the gift box is dismissed, a second back press closes the home.
        GiftBoxManager.dismiss(home);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
