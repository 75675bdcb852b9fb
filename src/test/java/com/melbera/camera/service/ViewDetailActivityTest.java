/*
 * Drives ViewDetailActivity with store intents and reads back which activities it started, through
 * a recorder that drains the application's started-activity queue. launchApp builds the splash
 * screen first and drains its starts, so each test sees only the request's own starts; openCollage
 * puts a collage on screen so an apply request has an editor to go to. The last test skips the
 * launch, so the request first goes to the splash screen and is replayed afterwards.
 */
package com.melbera.camera.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.melbera.camera.R;
import com.melbera.camera.model.BitmapBean;

import com.melbera.camera.store.activity.CategoryDetailActivity;
import com.melbera.camera.store.activity.StickerDetailActivity;
import com.melbera.camera.store.module.StoreOnlineBean;
import com.melbera.camera.ui.SplashActivity;
import com.melbera.camera.ui.collage.CollageActivity;
import com.melbera.camera.ui.entrance.EntranceActivity;
import com.melbera.camera.ui.gallery.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Store requests from outside the app: the detail and apply actions with a store bean, and a
 * request that comes before the first launch, which waits for the splash screen's report. With no
 * editor open an apply goes to the gallery's pick flow, with the collage open to the collage.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewDetailActivityTest {

    /**
     * A sticker bean of type 3 with an empty sticker list; WARM below is a type 2 filter category
     * with one child module.
     */
    private static final String CATS = "{\"id\":\"sticker/popular/cats\",\"name\":\"Cats\",\"type\":3,"
            + "\"pkgName\":\"com.melbera.sticker.cats\",\"stickerUrls\":[]}";
    private static final String WARM = "{\"id\":\"filter/classic/warm\",\"name\":\"Warm\",\"type\":2,"
            + "\"childModules\":[{\"id\":\"filter/classic/warm/warm_gold\",\"name\":\"warm_gold\",\"pkgName\":\"warm_gold\",\"type\":3}]}";

    @Test
    public void theDetailActionOpensHomeAndTheItemsDetailScreen() {
        launchApp();
        Activity request = send(new Intent("com.android.view.detail").putExtra("storeBean", CATS)
                .putExtra("type", 3).putExtra("bean_from", 1));

        // The request screen finishes itself once it has started the others.
        assertTrue(request.isFinishing());
        List<Intent> started = started();
        // The home screen is started first, and the detail screen follows at index 1.
        assertEquals(EntranceActivity.class.getName(), started.get(0).getComponent().getClassName());
        Intent detail = started.get(1);
        assertEquals(StickerDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Cats", ((StoreOnlineBean) detail.getSerializableExtra("EXTRA_STORE_ONLINE_BEAN")).getName());
        assertEquals(1, detail.getIntExtra("extra_store_entrance", 0));
    }

    @Test
    public void theApplyActionWithNoEditorOpenStartsTheGalleryPickFlow() {
        launchApp();
        // The test expects the bean's param "2" to reach the pick intent as an image count of 2,
        // next to the template's package name.
        send(new Intent("com.android.view.apply").putExtra("type", 5).putExtra("bean_from", 1)
                .putExtra("storeBean", "{\"id\":\"template/two/duo\",\"type\":3,\"pkgName\":\"com.melbera.template.duo\",\"param\":\"2\"}"));

        Intent pick = started().get(1);
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("com.melbera.camera.action.SELECT_IMAGE_TO_TEMPLATE", pick.getAction());
        assertEquals("com.melbera.template.duo", pick.getStringExtra("com.melbera.camera.extra.PACKAGE_NAME"));
        assertEquals(2, pick.getIntExtra("com.melbera.camera.extra.IMAGE_NUM", 0));
    }

    @Test
    public void theApplyActionWithTheCollageOpenHandsItTheStickerPack() throws Exception {
        launchApp();
        CollageActivity collage = openCollage();
        // The stub is present before the request, so its absence afterwards shows the sticker bar
        // was inflated in response.
        assertNotNull(collage.findViewById(R.id.sticker_bar_stub));
        send(new Intent("com.android.view.apply").putExtra("storeBean", CATS).putExtra("type", 3).putExtra("bean_from", 1));

        Intent back = started().get(1);
        assertEquals(CollageActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP brings back the collage already on the stack rather than a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The collage took the pack: its sticker bar is open.
        assertNull(collage.findViewById(R.id.sticker_bar_stub));
    }

    @Test
    public void aTemplateAppliedWithACollageOutOfTemplateModeStartsTheGalleryPickFlow() throws Exception {
        launchApp();
        // A collage opened from plain photos is not in template mode, so the template still goes
        // to the gallery.
        openCollage();
        send(new Intent("com.android.view.apply").putExtra("type", 5).putExtra("bean_from", 1)
                .putExtra("storeBean", "{\"id\":\"template/two/duo\",\"type\":3,\"pkgName\":\"com.melbera.template.duo\",\"param\":\"2\"}"));

        assertEquals(GalleryActivity.class.getName(), started().get(1).getComponent().getClassName());
    }

    @Test
    public void aRequestBeforeTheFirstLaunchRunsAfterTheSplashReport() {
        send(new Intent("com.android.view.detail").putExtra("storeBean", WARM).putExtra("type", 1).putExtra("bean_from", 1));
        List<Intent> started = started();
        // Before any launch the request waits: the only start is the splash screen.
        assertEquals(1, started.size());
        assertEquals(SplashActivity.class.getName(), started.get(0).getComponent().getClassName());

        Robolectric.buildActivity(SplashActivity.class, started.get(0)).setup();
        started = started();
        assertEquals(EntranceActivity.class.getName(), started.get(0).getComponent().getClassName());
        // The splash screen's second start carries splash=1; sending it back through
        // ViewDetailActivity completes the deferred request.
        assertEquals(1, started.get(1).getIntExtra("splash", 0));
        send(started.get(1));

        Intent detail = started().get(1);
        assertEquals(CategoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Warm", ((StoreOnlineBean) detail.getSerializableExtra("EXTRA_STORE_ONLINE_BEAN")).getName());
    }

    /** The app's start: the splash screen marks the app launched (what it starts is left aside). */
    private static void launchApp() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Draining here drops the splash screen's own starts, so later started() calls see only
        // what the request started.
        started();
    }

    /** The collage of one photo, opened as the gallery opens it. */
    private static CollageActivity openCollage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 40x30 JPEG in the cache folder gives the collage a file it can decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        BitmapBean photo = new BitmapBean();
        photo.path = file.getPath();
        photo.uri = Uri.fromFile(file);
        // A bare activity plays the gallery's part as caller; 106 is the request code passed
        // through startForResult.
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        CollageActivity.startForResult(gallery, new ArrayList<>(Collections.singletonList(photo)), 106);
        // The collage is built from the intent startForResult recorded, the only start since the
        // last drain.
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, started().get(0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return collage;
    }

    private static Activity send(Intent intent) {
        Activity activity = Robolectric.buildActivity(ViewDetailActivity.class, intent).setup().get();
        // Runs the work the request posted to the main looper, so its starts are recorded before
        // the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The activities started since the last call, in the order they were started. */
    private static List<Intent> started() {
        List<Intent> started = new ArrayList<>();
        Intent intent;
        // getNextStartedActivity hands back the newest intent first, so inserting each at the
        // front restores the start order.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(0, intent);
        }
        return started;
    }
}
