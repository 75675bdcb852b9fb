/*
 * Runs GalleryActivity under Robolectric over a MediaStoreRule seeded with five dated images, four
 * in DCIM/Camera and one in Pictures/Saved. It checks date grouping, folder browsing, long-press
 * selection, the pick and publish modes, and collage selection. setUp runs ButterKnife's pending
 * re-enable, grants storage write permission and inserts the images at times relative to now, so
 * the expected date labels come from the same clock. open builds the screen and idles the main
 * looper, page finds a fragment by exact class, and press sends a down and an up touch to the
 * first grid cell of type 2 with looper time in between; tapFirstThumbnail is a 50 ms press
 * followed by 400 ms of idling.
 */
package com.melbera.camera.ui.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.gallery.common.GalleryItem;
import com.melbera.camera.model.BitmapBean;
import com.melbera.camera.ui.collage.CollageActivity;
import com.melbera.camera.ui.community.ConfirmUploadActivity;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import defaultpackage.AlbumFragment;
import defaultpackage.CalendarDate;
import defaultpackage.FolderFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /**
     * One day in milliseconds, used to place the images 1, 3, 4 and 40 days back.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private MediaStoreRule media;
    private long now;
    /**
     * The newest seeded image, expected as the pick result and as the first collage path.
     */
    private Uri newest;

    @Before
    public void setUp() throws Exception {
        // ButterKnife drops clicks until a click's re-enable has run; an earlier test may have left it pending.
        Field enableAgain = DebouncingOnClickListener.class.getDeclaredField("ENABLE_AGAIN");
        enableAgain.setAccessible(true);
        ((Runnable) enableAgain.get(null)).run();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        media = new MediaStoreRule();
        now = System.currentTimeMillis();
        // Images sit 1 s, 1 day, 3 days and 4 days back in one folder, plus 40 days back in
        // another, so each falls into its own date group.
        newest = media.addImage("DCIM/Camera", "today.png", now - 1000);
        media.addImage("DCIM/Camera", "yesterday.png", now - DAY);
        media.addImage("DCIM/Camera", "three.png", now - 3 * DAY);
        media.addImage("DCIM/Camera", "four.png", now - 4 * DAY);
        media.addImage("Pictures/Saved", "old.png", now - 40 * DAY);
    }

    @Test
    public void listsPhotosGroupedByDate() {
        GalleryActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class));
        AlbumFragment album = page(activity, AlbumFragment.class);
        // Expects five headers in order: Today, Yesterday, week labels for 3 and 4 days back, and
        // a month-year label for the 40-day image, all built by CalendarDate so they match its
        // formatting.
        assertArrayEquals(new Object[]{"Today", "Yesterday", new CalendarDate(now - 3 * DAY).getWeekLabel(),
                        new CalendarDate(now - 4 * DAY).getWeekLabel(), new CalendarDate(now - 40 * DAY).getMonthYearLabel()},
                album.getAdapter().getSections());
        assertEquals(5, album.getTotalCount());
    }

    @Test
    public void opensAFolderWithItsPhotos() {
        GalleryActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class));
        click(activity.findViewById(R.id.other_album));
        FolderFragment folders = page(activity, FolderFragment.class);
        // Two folders are expected: Camera and Saved.
        assertEquals(2, folders.getTotalCount());
        assertEquals("Folders", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        ListView list = folders.folderList;
        // The first row is taken as the Camera folder, whose four images are checked below.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals(1, folders.getViewMode());
        assertEquals("Camera", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(4, folders.getTotalCount());
        // The four Camera images fall on four different days, so opening the folder yields four
        // sections.
        assertEquals(4, folders.getAdapter().getSections().length);
    }

    @Test
    public void longPressSelectsAndCountsUntilCancelled() {
        GalleryActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class));
        // A 600 ms hold counts as a long press, while the 50 ms press in tapFirstThumbnail counts
        // as a tap.
        press(page(activity, AlbumFragment.class), 600);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.checked_top_panel).getVisibility());
        // The counter reads selected over total: one of five.
        assertEquals("1/5", ((TextView) activity.findViewById(R.id.num)).getText().toString());

        click(activity.findViewById(R.id.cancel));
        assertEquals(View.GONE, activity.findViewById(R.id.checked_top_panel).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_panel).getVisibility());
    }

    @Test
    public void picksOnePhotoForAnOutsideCaller() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .setClass(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        GalleryActivity activity = open(pick);
        tapFirstThumbnail(page(activity, AlbumFragment.class));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A single tap in pick mode returns the newest image's Uri as the result data and closes
        // the screen.
        assertEquals(newest, shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void aLongPressInAPickModePreviewsThePhotoUntilTheFingerLifts() {
        GalleryActivity activity = open(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .setClass(RuntimeEnvironment.getApplication(), GalleryActivity.class));
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View pager = activity.findViewById(R.id.viewpager);
        // Counting the content children before the press lets the check inside the hold see the
        // preview added on top.
        int views = content.getChildCount();
        press(page(activity, AlbumFragment.class), 600, () -> {
            assertEquals(views + 1, content.getChildCount());
            // While the preview shows, the pager must refuse a touch; after release and 400 ms,
            // the overlay must be gone and the pager must accept touches again.
            assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(views, content.getChildCount());
        assertTrue(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    @Test
    public void publishingListsGifsAndSendsOneStraightToUpload() throws Exception {
        // The GIF is stamped now, 1 s after the newest image, so it becomes the first thumbnail,
        // and the total of 6 shows publish mode lists GIFs.
        media.addImage("DCIM/Camera", "moving.gif", now);
        GalleryActivity activity = open(new Intent("com.melbera.camera.action.PICK_TO_EDIT_AND_PUBLISH")
                .setClass(RuntimeEnvironment.getApplication(), GalleryActivity.class));
        AlbumFragment album = page(activity, AlbumFragment.class);
        assertEquals(6, album.getTotalCount());
        tapFirstThumbnail(album);
        // In publish mode, one tap goes straight to the upload confirmation instead of an editor.
        assertEquals(ConfirmUploadActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectsPhotosForACollageUpToTheLimit() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryActivity.startSelectForCollage(home);
        Intent start = shadowOf(home).getNextStartedActivity();
        GalleryActivity activity = open(start);
        AlbumFragment album = page(activity, AlbumFragment.class);
        // The same first thumbnail is tapped 16 times; each tap adds one entry, and the 16th is
        // refused with the toast, leaving 15.
        for (int i = 0; i < 16; i++) {
            tapFirstThumbnail(album);
        }
        assertEquals("You can select up to 15 items", ShadowToast.getTextOfLatestToast());
        assertEquals(15, ((ViewGroup) activity.findViewById(R.id.scrollView_layout)).getChildCount());

        click(activity.findViewById(R.id.select_next));
        Intent collage = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), collage.getComponent().getClassName());
        Bundle images = collage.getBundleExtra("images");
        ArrayList<BitmapBean> beans = images.getParcelableArrayList("images");
        assertEquals(15, beans.size());
        // The collage gets the file path of the newest image, looked up through the rule, as its
        // first bean.
        assertEquals(media.pathOf(newest), beans.get(0).path);
        CollageActivity screen = Robolectric.buildActivity(CollageActivity.class, collage).setup().get();
        ViewGroup cells = (ViewGroup) screen.findViewById(R.id.collage_layout);
        // Up to 250 rounds of 20 ms real sleep and 10 ms of looper time, about 5 s of wall time,
        // waiting for the 15 collage cells to appear.
        for (int i = 0; i < 250 && cells.getChildCount() < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(15, cells.getChildCount());
    }

    private GalleryActivity open(Intent intent) {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Matches the exact class rather than using isInstance; FolderFragment extends AlbumFragment,
     * so a subclass would otherwise satisfy a search for AlbumFragment.
     */
    private static <T extends AlbumFragment> T page(GalleryActivity activity, Class<T> type) {
        for (Object fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type);
    }

    private void tapFirstThumbnail(AlbumFragment page) {
        press(page, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void press(AlbumFragment page, long millis) {
        press(page, millis, () -> { });
    }

    /** Presses the first thumbnail of the page's grid for the given time, then runs whilePressed before lifting. */
    private void press(AlbumFragment page, long millis, Runnable whilePressed) {
        // The page's root view is the ListView, and each row's first child is a GalleryItem; the
        // first one reporting type 2 is pressed, and if none does, row stays null and the next
        // line throws.
        ListView list = (ListView) page.getView();
        GalleryItem row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            GalleryItem item = (GalleryItem) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
            if (item.getType() == 2) {
                row = item;
            }
        }
        // The touch lands half the item height in from the row's top-left corner, inside its first
        // cell.
        float size = row.getItemHeight();
        long time = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, size / 2, size / 2, 0));
        // Both events share the down time, and advancing the looper by millis between them lets
        // any long-press timer fire before the lift.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        whilePressed.run();
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + millis, MotionEvent.ACTION_UP, size / 2, size / 2, 0));
    }

    private static void click(View view) {
        view.performClick();
        // Idles after every click, so work the click posts has run before the test reads the
        // screen.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
