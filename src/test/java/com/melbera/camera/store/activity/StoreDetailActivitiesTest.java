/*
 * Opens each store detail screen (filter, sticker, background, template) from the intent that the
 * matching launch helper started on a bare host activity, against a sample store started for each
 * test. The download tests share downloadAndApply: it builds the screen, checks its text, taps
 * download, waits for the dialog, taps apply and returns the gallery intent, whose action and
 * extras the test then checks. setUp replaces the process-wide EventBus and deletes the sample
 * items from the database, so screens and installs left by earlier tests cannot interfere. The
 * static lastDialog timestamp spans all tests so each dialog wait can be timed from the previous
 * one.
 */
package com.melbera.camera.store.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.melbera.camera.R;
import com.melbera.camera.store.module.PackageReceiverTest;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.ui.gallery.GalleryActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import defaultpackage.BeanConverter;
import defaultpackage.CategoryStore;
import defaultpackage.DbManager;
import defaultpackage.DownloadManager;
import defaultpackage.LowVersionUpdateDialog;
import defaultpackage.StoreDataManager;
import storeserver.StoreServer;

import static defaultpackage.StoreDataManagerTest.serveSampleStore;
import static defaultpackage.StoreDataManagerTest.loadCatalogue;
import static defaultpackage.StoreDataManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each detail screen opened the way the store opens it, for a sample item of the store server
 * stand-in: the download runs with the progress ring, the download dialog shows, and applying
 * the item opens the gallery's pick flow for it (no editor is open to take it).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreDetailActivitiesTest {

    /** When the last download dialog may have shown: the dialog shows at most once in 5 s. */
    private static long lastDialog;
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private StoreServer server;
    /**
     * A bare Activity used as the caller: the launch helpers start detail screens from it, and
     * shadowOf(store).getNextStartedActivity() gives back the intent to build each screen from.
     */
    private Activity store;

    @BeforeClass
    public static void earlierTestsMayHaveShownTheDialog() {
        // Stamped when the class starts, so the first downloadAndApply waits the full 5.1 s in
        // case a test in another class showed the dialog just before.
        lastDialog = System.currentTimeMillis();
    }

    @Before
    public void setUp() throws Exception {
        server = serveSampleStore();
        // Screens that earlier tests left open stay on the app's one event bus and would take this
        // test's download events: start with a fresh bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With the private static field null, the next EventBus.getDefault() call creates a new
        // bus that no screen from an earlier test is registered on.
        bus.set(null, null);
        // The store's database outlives a test too: the sample items start out not installed.
        DbManager.getInstance().deleteCategory("Warm");
        // The sticker and template packs are removed by package name, whereas the filter pack
        // above is removed by category name.
        DbManager.getInstance().deleteExtra("com.melbera.sticker.cats");
        DbManager.getInstance().deleteExtra("com.melbera.template.duo");
        // setup() takes the activity through create, start and resume, so it can start other
        // activities.
        store = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // The base URL is a static field that outlives the test, so it is set back to null once
        // the server has stopped.
        StoreDataManager.baseUrl = null;
    }

    @Test
    public void aFilterPackIsDownloadedAndAppliedThroughTheGallery() throws Exception {
        // getBean looks up the item in the loaded catalogue by its id path.
        StoreOnlineBean warm = loadCatalogue().getBean("filter/classic/warm");
        CategoryDetailActivity.launch(store, warm, 0, 1);

        // "Warm" must be among the screen's texts before the download tap.
        Intent pick = downloadAndApply(CategoryDetailActivity.class, "Warm");
        assertEquals("com.melbera.camera.action.PICK_TO_APPLY_FILTER", pick.getAction());
        assertEquals(warm.getId(), pick.getStringExtra("com.melbera.camera.extra.CATEGORY_ID"));
        // The package extra is compared with a fixed value, while the category id is taken from
        // the bean itself.
        assertEquals("warm_gold", pick.getStringExtra("com.melbera.camera.extra.PACKAGE_NAME"));
    }

    @Test
    public void aFilterPageShowsTheAuthorAndStoryAndATapOnTheAuthorOpensItsPage() throws Exception {
        StoreOnlineBean warm = loadCatalogue().getBean("filter/classic/warm");
        CategoryDetailActivity.launch(store, warm, 0, 1);
        // Built from the intent that launch started; setup() inflates the layout so the story text
        // can be searched.
        Activity detail = Robolectric.buildActivity(CategoryDetailActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf(detail.getWindow().getDecorView()).innerText().contains("Two warm tones for sunny photos."));

        detail.findViewById(R.id.tv_filter_author).performClick();
        // Idling the main looper runs the work posted by the click, so the view intent is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The author page is started from the detail screen, so it is read from that screen's
        // shadow and not from the store's.
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.com/melbera", page.getDataString());
    }

    @Test
    public void aStickerPackIsDownloadedAndAppliedThroughTheGallery() throws Exception {
        StoreOnlineBean cats = loadCatalogue().getBean("sticker/popular/cats");
        // Opens the sticker screen through the entry point that also takes a view; here the
        // store's decor view is passed.
        StickerDetailActivity.startWithTransition(store, cats, 1, store.getWindow().getDecorView());

        Intent pick = downloadAndApply(StickerDetailActivity.class, "Cats");
        assertEquals("com.melbera.camera.action.PICK_TO_ADD_STICKER_EDIT", pick.getAction());
        // The package extra must be the bean's own package name.
        assertEquals(cats.getPkgName(), pick.getStringExtra("com.melbera.camera.extra.PACKAGE_NAME"));
    }

    @Test
    public void aBackgroundPackIsDownloadedAndAppliedThroughTheGallery() throws Exception {
        StoreOnlineBean pastel = loadCatalogue().getBean("background/basic/pastel");
        BackgroundDetailActivity.start(store, pastel, 0);

        Intent pick = downloadAndApply(BackgroundDetailActivity.class, "Pastel");
        assertEquals("com.melbera.camera.action.SELECT_IMAGE_TO_COLLAGE", pick.getAction());
        // The category extra carries the pack name, and the item extra carries "blue", a
        // background of that pack.
        assertEquals("Pastel", pick.getStringExtra("com.melbera.camera.extra.EXTRA_BACKGROUND_CATEGORY_NAME"));
        assertEquals("blue", pick.getStringExtra("com.melbera.camera.extra.EXTRA_BACKGROUND_ITEM_NAME"));
    }

    @Test
    public void aBackgroundModuleWithoutChildrenOpensItsDetailPageWithItsName() {
        // Parsed inline with no childModules, so no catalogue lookup or download is involved.
        StoreOnlineBean empty = StoreOnlineBean.parse("{\"id\":\"background/basic/empty\",\"name\":\"Empty\",\"type\":2}");
        BackgroundDetailActivity.start(store, empty, 0);

        Activity detail = Robolectric.buildActivity(BackgroundDetailActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
        // A module without children must still open its page and not finish at once.
        assertFalse(detail.isFinishing());
        assertTrue(shadowOf(detail.getWindow().getDecorView()).innerText().contains("Empty"));
    }

    @Test
    public void aTemplateIsDownloadedAndAppliedThroughTheGallery() throws Exception {
        StoreOnlineBean duo = loadCatalogue().getBean("template/two/duo");
        TemplateDetailActivity.start(store, duo, 1);

        // The template screen is recognised by its description text instead of its name.
        Intent pick = downloadAndApply(TemplateDetailActivity.class, "Two photos side by side.");
        assertEquals("com.melbera.camera.action.SELECT_IMAGE_TO_TEMPLATE", pick.getAction());
        assertEquals(duo.getPkgName(), pick.getStringExtra("com.melbera.camera.extra.PACKAGE_NAME"));
        // The default of 0 would fail this check, so the value 2 shows that the extra was set,
        // matching the two photos of the description.
        assertEquals(2, pick.getIntExtra("com.melbera.camera.extra.IMAGE_NUM", 0));
    }

    @Test
    public void aTapOnAStickerOfThePackShowsItsPreview() throws Exception {
        StoreOnlineBean cats = loadCatalogue().getBean("sticker/popular/cats");
        StickerDetailActivity.start(store, cats, 1);
        Activity detail = Robolectric.buildActivity(StickerDetailActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
        GridView grid = detail.findViewById(R.id.gridview);

        // performItemClick with a null view at position 0 calls the grid's item listener directly,
        // with no layout of the cells needed.
        grid.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The popup is read through the application's shadow, which keeps the latest popup window
        // shown.
        PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(preview.isShowing());
        assertTrue(((ViewGroup) preview.getContentView()).findViewById(R.id.mainpage_pop_lv_item_img) != null);
    }

    @Test
    public void aPaidStickerPackStaysLockedWithoutARewardVideo() throws Exception {
        StoreOnlineBean dogs = loadCatalogue().getBean("sticker/popular/dogs");
        StickerDetailActivity.start(store, dogs, 1);
        Activity detail = Robolectric.buildActivity(StickerDetailActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
        // The locked pack hides its download button; only the watch-ad button is offered.
        assertEquals(View.GONE, detail.findViewById(R.id.iv_category_download).getVisibility());

        detail.findViewById(R.id.btn_watch_ad).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With no reward video completed, the watch-ad button stays shown, the download manager
        // keeps state 1 for the pack and the pack is not recorded as downloaded.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_watch_ad).getVisibility());
        assertEquals(1, DownloadManager.getInstance().getState(dogs.getPkgName()));
        assertFalse(CategoryStore.getInstance().isDownloaded(dogs.getPkgName()));
    }

    @Test
    public void aFilterPackInstalledFromItsPluginTurnsTheOpenDetailScreenToApply() throws Exception {
        // The bean's pkgName is the plugin package, so the package-added broadcast below concerns
        // this screen.
        StoreOnlineBean plugin = StoreOnlineBean.parse("{\"id\":\"plugin-1\",\"name\":\"Plugin Warm\",\"type\":2,"
                + "\"pkgName\":\"" + PackageReceiverTest.PLUGIN + "\",\"childModules\":[{\"id\":\"pw1\",\"pkgName\":\"pw1\",\"type\":3}]}");
        CategoryDetailActivity.launch(store, plugin, 0, 1);
        Activity detail = Robolectric.buildActivity(CategoryDetailActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
        final ImageView icon = detail.findViewById(R.id.iv_download);
        // getCreatedFromResId tells which drawable resource the icon was made from; before the
        // install it is the download icon.
        assertEquals(R.drawable.store_icon_download, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Installs the plugin built by PackageReceiverTest into the shadow package manager, then
        // sends the broadcast a package install produces.
        PackageReceiverTest.installPlugin(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                Uri.parse("package:" + PackageReceiverTest.PLUGIN)));

        // Polled with waitFor until the icon is redrawn from the apply resource.
        waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.store_icon_apply);
    }

    @Test
    public void anInstalledFilterTooNewForTheAppShowsTheUpdateDialog() {
        // Runs once for versioncode 2 and once for 3, each with its own id and name, so the two
        // categories stay apart in the database.
        for (int version = 2; version <= 3; version++) {
            showsTheUpdateDialog(StoreOnlineBean.parse("{\"id\":\"filter/new/future" + version + "\",\"name\":\"Future" + version + "\",\"type\":2,"
                    + "\"versioncode\":" + version + ",\"childModules\":[{\"id\":\"filter/new/future/f1\",\"name\":\"f1\",\"pkgName\":\"f1\",\"type\":3}]}"));
        }
    }

    private void showsTheUpdateDialog(StoreOnlineBean future) {
        // Inserted before the screen opens, so the screen finds the item already installed.
        DbManager.getInstance().insertCategory(BeanConverter.toFilterCategory(future));
        CategoryDetailActivity.launch(store, future, 0, 1);
        Activity detail = Robolectric.buildActivity(CategoryDetailActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();

        detail.findViewById(R.id.iv_category_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be the update dialog and must be showing, with the detail screen
        // still open behind it.
        assertTrue(dialog instanceof LowVersionUpdateDialog && dialog.isShowing());
        assertFalse(detail.isFinishing());
        // Dismissed so the next pass of the loop can find its own dialog as the latest.
        dialog.dismiss();
    }

    /**
     * Opens the screen the store started, checks the item's text, taps download and, once the
     * download dialog is up, applies; returns what the screen started then.
     */
    private Intent downloadAndApply(Class<? extends Activity> screen, String text) throws Exception {
        // Takes the intent the store activity started; reading it also removes it from the
        // shadow's queue.
        final Activity detail = Robolectric.buildActivity(screen, shadowOf(store).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf(detail.getWindow().getDecorView()).innerText().contains(text));

        // Sleeps until 5.1 s have passed since lastDialog: with the last dialog 2 s ago it sleeps
        // 3.1 s, and Math.max keeps the sleep at 0 once 5.1 s have gone by.
        Thread.sleep(Math.max(0, lastDialog + 5100 - System.currentTimeMillis()));
        detail.findViewById(R.id.iv_category_download).performClick();
        // Polls until a dialog exists and its layout holds the apply button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply) != null);
        // Stamped when the dialog is seen, so the next call waits from this moment.
        lastDialog = System.currentTimeMillis();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started;
        // The screen may start other activities as well; intents are dropped until one targets
        // GalleryActivity, and null is returned if none is left.
        do {
            started = shadowOf(detail).getNextStartedActivity();
        } while (started != null && (started.getComponent() == null
                || !started.getComponent().getClassName().equals(GalleryActivity.class.getName())));
        return started;
    }
}
