/*
 * Drives the image editor end to end under Robolectric with native graphics. Each test starts the
 * editor the way a caller does, either directly through ImageEditActivity.start or through the
 * gallery's pick flows backed by MediaStoreRule. The started intent is then built into a real
 * activity, and the test taps, drags and saves by advancing the paused main looper. Results are
 * checked on the screens it opens next, by decoding the saved image file and probing pixel colours
 * or the column span of near-white text pixels. The helpers share only the source colour and files
 * written to the app's cache and files directories.
 */
package com.melbera.camera.ui.image;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melbera.camera.R;
import com.melbera.camera.gallery.common.GalleryItem;
import com.melbera.camera.ui.gallery.GalleryActivity;
import com.melbera.camera.ui.gallery.MediaStoreRule;
import com.melbera.camera.ui.community.ConfirmUploadActivity;
import com.melbera.camera.ui.image.compose.CanvasEditTextView;
import com.melbera.camera.ui.settings.GuideManualActivity;

import com.melbera.camera.db.ExtraBean;
import com.melbera.camera.db.FilterBean;
import com.melbera.camera.db.FilterCategoryBean;
import com.melbera.camera.ui.image.emoji.EmojiItem;

import defaultpackage.AlbumFragment;
import defaultpackage.DbManager;
import defaultpackage.TextBean;
import com.ox.gpuimage.AdjustGPUImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditActivityTest {

    /**
     * Base colour of every source image. Pixel checks compare channels against it, such as its red
     * of 90.
     */
    private static final int SOURCE = Color.rgb(90, 60, 40);

    /** A 300 x 200 JPEG of one colour. */
    private static Uri sourceImage() throws Exception {
        // Each call overwrites the same cache file and returns a file uri to it.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(SOURCE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Starts the editor the way a caller does and returns the screen it opens. */
    private static ImageEditActivity open(Intent started) {
        // Fails early if the intent targets another activity. setup runs the activity through
        // create, start and resume, and the idle then runs work posted during startup.
        assertEquals(ImageEditActivity.class.getName(), started.getComponent().getClassName());
        ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, started).setup().get();
        idle(100);
        return editor;
    }

    private static Intent startedBy(Activity caller) {
        // Each call removes one intent from the caller's started list and returns null once none
        // remain.
        return shadowOf(caller).getNextStartedActivity();
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock, running every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void click(Activity activity, int id) {
        // Every click is followed by a fixed 50 ms of looper time.
        activity.findViewById(id).performClick();
        idle(50);
    }

    private static void drag(View view, float[]... points) {
        // Sends points.length + 1 events sharing one down time, 20 ms apart: DOWN at the first
        // point, MOVE at each later point, then UP repeating the last. One point gives DOWN then
        // UP at the same spot, which is a tap. Three points give DOWN, MOVE, MOVE, UP. At least
        // one point is needed.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float[] point = points[Math.min(i, points.length - 1)];
            MotionEvent event = MotionEvent.obtain(down, down + i * 20, action, point[0], point[1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle(50);
    }

    /** Saves through the top bar and returns the JPEG that the screen opened next shows. */
    private static Bitmap saveAndOpen(ImageEditActivity editor, Class<?> screen) throws Exception {
        // Polls up to 200 rounds. Each round sleeps 20 ms of real time, giving threads besides the
        // main looper time to run, then idles the looper 20 ms, so the wait is about four seconds
        // of real time.
        click(editor, R.id.save);
        Intent opened = null;
        for (int i = 0; i < 200 && opened == null; i++) {
            Thread.sleep(20);
            idle(20);
            // Drains every intent the editor has started so far, skipping other screens and
            // stopping at the first one for the wanted screen.
            for (Intent next = startedBy(editor); next != null && opened == null; next = startedBy(editor)) {
                if (screen.getName().equals(next.getComponent().getClassName())) {
                    opened = next;
                }
            }
        }
        assertNotNull(opened);
        // The editor must be finishing once it has handed off to the next screen.
        assertTrue(editor.isFinishing());
        // The image path comes from the intent's data uri, or otherwise from its "imageUrl" extra.
        String path = opened.getData() != null ? opened.getData().getPath() : opened.getStringExtra("imageUrl");
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Opens the gallery the way a caller starts it, taps the first photo (a picture of the
     * device's media store) and returns the editor the tap opens.
     */
    private static ImageEditActivity pickInGallery(Activity caller) throws Exception {
        Intent start = startedBy(caller);
        // The gallery is built from the intent the caller started. Its AlbumFragment's root view
        // is the list of photo rows.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, start).setup().get();
        idle(100);
        ListView list = null;
        for (Object page : gallery.getSupportFragmentManager().getFragments()) {
            if (page.getClass() == AlbumFragment.class) {
                list = (ListView) ((AlbumFragment) page).getView();
            }
        }
        GalleryItem row = null;
        // Each list child is a view group whose first child is a GalleryItem. The search stops at
        // the first item whose type is 2.
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            GalleryItem item = (GalleryItem) ((android.view.ViewGroup) list.getChildAt(i)).getChildAt(0);
            row = item.getType() == 2 ? item : null;
        }
        // Taps at the same offset on both axes from the item's top-left corner. For an item height
        // of 120, the tap lands at (60, 60).
        float middle = row.getItemHeight() / 2f;
        drag(row, new float[]{middle, middle});
        idle(400);
        // The gallery may start the editor plainly or for a result, so both started lists are
        // checked.
        Intent edit = startedBy(gallery);
        if (edit == null) {
            edit = shadowOf(gallery).getNextStartedActivityForResult().intent;
        }
        return open(edit);
    }

    /** A 300 x 200 photo in the device's media store. */
    private static Uri photoInMediaStore() throws Exception {
        // The stream supplier makes any open of the photo's uri through the resolver return the
        // 300 x 200 source JPEG, not the 8 x 8 PNG that the store wrote.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Uri source = sourceImage();
        Uri photo = new MediaStoreRule().addImage("DCIM/Camera", "photo.png", System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(photo,
                () -> {
                    try {
                        return new FileInputStream(source.getPath());
                    } catch (java.io.FileNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                });
        return photo;
    }

    private static Activity caller() {
        // A bare activity acts as the caller so the intents it starts can be read back.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void opensTheImageTurnedByItsDegree() throws Exception {
        Activity caller = caller();
        // Degree 90 turns the 300 x 200 source, so the editor's bitmap is 200 wide and 300 tall.
        ImageEditActivity.start(caller, sourceImage(), 90);
        ImageEditActivity editor = open(startedBy(caller));

        Bitmap shown = editor.getSourceBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(300, shown.getHeight());
        // Started for the beauty tools: the bar is open.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.beauty_bar).getVisibility());
    }

    @Test
    public void pickedInTheGalleryWhitenedAndSavedWherePainted() throws Exception {
        Uri photo = photoInMediaStore();
        Activity caller = caller();
        GalleryActivity.startPickToEdit(caller);
        ImageEditActivity editor = pickInGallery(caller);
        // The editor receives the media store uri itself, not the file path behind it.
        assertEquals(photo, editor.getIntent().getData());

        click(editor, R.id.beauty_tool);
        click(editor, R.id.whitening_beauty_button);
        View brush = editor.findViewById(R.id.whiten_view);
        assertEquals(View.VISIBLE, brush.getVisibility());
        // A 20 px horizontal stroke through the middle of the brush view.
        float cx = brush.getWidth() / 2f, cy = brush.getHeight() / 2f;
        drag(brush, new float[]{cx - 10, cy}, new float[]{cx, cy}, new float[]{cx + 10, cy});
        click(editor, R.id.save);
        click(editor, R.id.save);

        Bitmap saved = saveAndOpen(editor, PicturePreviewActivity.class);
        assertEquals(300, saved.getWidth());
        // The pixel at (150, 100) is the centre of the 300-wide saved image. Its red must exceed
        // 90 + 40 = 130, while the corner at (5, 5) must stay within 8 of 90 to allow for JPEG
        // loss.
        int painted = saved.getPixel(150, 100);
        int untouched = saved.getPixel(5, 5);
        assertTrue(Color.red(painted) > Color.red(SOURCE) + 40);
        assertTrue(Math.abs(Color.red(untouched) - Color.red(SOURCE)) < 8);
    }

    /**
     * The order in which the tab test opens and cancels each beauty panel.
     */
    private static final int[] TABS = {R.id.onekey_beauty_button, R.id.mopi_beauty_button, R.id.whitening_beauty_button,
            R.id.complexion_beauty_button, R.id.hair_beauty_button, R.id.lip_beauty_button, R.id.eyes_beauty_button,
            R.id.tail_beauty_button, R.id.repair_button, R.id.whiten_teeth_button, R.id.boobjob_beauty_button,
            R.id.buttocks_beauty_button};

    @Test
    public void eachBeautyTabOpensItsPanelAndCancelReturnsToTheTabs() throws Exception {
        Activity caller = caller();
        ImageEditActivity.start(caller, sourceImage(), 0, false);
        ImageEditActivity editor = open(startedBy(caller));
        click(editor, R.id.beauty_tool);
        TextView title = editor.findViewById(R.id.title);
        View tabs = editor.findViewById(R.id.button_scrollView);
        for (int tab : TABS) {
            click(editor, tab);
            // Three seconds of looper time lets delayed work for the opened panel finish before
            // its state is checked.
            idle(3000);
            assertEquals(View.GONE, tabs.getVisibility());
            // While a panel is open, the title shows something other than the beauty label. Exit
            // puts the label back.
            assertTrue(!editor.getString(R.string.image_edit_beauty).contentEquals(title.getText()));
            click(editor, R.id.exit);
            assertEquals(View.VISIBLE, tabs.getVisibility());
            assertEquals(editor.getString(R.string.image_edit_beauty), title.getText().toString());
        }
        // Hair left the colour tip over the photo, once: lipstick adds none; a tap removes it.
        String tip = editor.getString(R.string.image_edit_beauty_color_tip);
        assertEquals(1, tips(editor, tip, false));
        tips(editor, tip, true);
        assertEquals(0, tips(editor, tip, false));
        click(editor, R.id.exit);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.main_bar).getVisibility());
        // After only opening and cancelling panels, save stays disabled.
        assertTrue(!editor.findViewById(R.id.save).isEnabled());
    }

    /** Counts the tips over the photo, tapping each when tap is set. */
    private static int tips(ImageEditActivity editor, String tip, boolean tap) {
        // Iterates from the last child down, so when a tap removes a tip, the indexes of children
        // not yet visited stay valid.
        int count = 0;
        android.view.ViewGroup overlay = editor.getOverlayLayout();
        for (int i = overlay.getChildCount() - 1; i >= 0; i--) {
            View child = overlay.getChildAt(i);
            if (child instanceof TextView && tip.contentEquals(((TextView) child).getText())) {
                count++;
                if (tap) {
                    child.performClick();
                }
            }
        }
        return count;
    }

    @Test
    public void helpIconOpensTheGuideAtTheOpenTool() throws Exception {
        Activity caller = caller();
        ImageEditActivity.start(caller, sourceImage(), 0);
        ImageEditActivity editor = open(startedBy(caller));
        int[] tabs = {R.id.whitening_beauty_button, R.id.mopi_beauty_button, R.id.hair_beauty_button, R.id.lip_beauty_button,
                R.id.eyes_beauty_button, R.id.tail_beauty_button, R.id.repair_button, R.id.whiten_teeth_button};
        // Paired by index with tabs, so whitening expects position 7 and repair expects 1.
        int[] positions = {7, 6, 3, 4, 8, 5, 1, 2};
        for (int i = 0; i < tabs.length; i++) {
            click(editor, tabs[i]);
            idle(500);
            View help = editor.findViewById(R.id.title_help);
            assertEquals(View.VISIBLE, help.getVisibility());
            click(editor, R.id.title_help);
            // The guide's intent is read from the application's started list, not from the
            // editor's.
            Intent guide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(GuideManualActivity.class.getName(), guide.getComponent().getClassName());
            assertEquals(positions[i], guide.getIntExtra("extra_position", -1));
            click(editor, R.id.exit);
        }
    }

    /** Columns of the image holding text pixels (near white) between rows top and bottom. */
    private static int[] textColumns(Bitmap image, int top, int bottom) {
        // Scans columns left to right, stopping each column at its first pixel whose red and blue
        // both exceed 200. The source colour fails this, with blue 40. Rows are clamped to the
        // image. The result is {-1, -1} when no column qualifies; text inked in columns 120 to 180
        // gives {120, 180}.
        int first = -1, last = -1;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = Math.max(0, top); y < Math.min(image.getHeight(), bottom); y++) {
                if (Color.red(image.getPixel(x, y)) > 200 && Color.blue(image.getPixel(x, y)) > 200) {
                    first = first == -1 ? x : first;
                    last = x;
                    break;
                }
            }
        }
        return new int[]{first, last};
    }

    @Test
    public void textMovedAndResizedOnTheCanvasIsSaved() throws Exception {
        Activity caller = caller();
        ImageEditActivity.start(caller, sourceImage(), 0, false, 5);
        ImageEditActivity editor = open(startedBy(caller));
        click(editor, R.id.text_tool);
        idle(200);
        CanvasEditTextView canvas = editor.findViewById(R.id.text_canvas);
        RectF image = canvas.getDrawableRect();
        // View pixels per source pixel. An image drawn 600 px wide gives 2.
        float scale = image.width() / 300f;
        // The default text sits centred, 50 dp above the image's bottom edge.
        float cx = image.centerX();
        float cy = image.bottom - 50 * editor.getResources().getDisplayMetrics().density;
        // A TextBean built at the same centre gives the default text's rectangle in view
        // coordinates.
        RectF text = new TextBean(editor.getString(R.string.default_string), cx, cy).getRect();

        // The first drag moves the text up 80 px. The second grabs the moved rectangle's
        // bottom-right corner and pulls it 40 px right and 20 px down.
        drag(canvas, new float[]{cx, cy}, new float[]{cx, cy - 40}, new float[]{cx, cy - 80});
        drag(canvas, new float[]{text.right, text.bottom - 80}, new float[]{text.right + 20, text.bottom - 70},
                new float[]{text.right + 40, text.bottom - 60});
        click(editor, R.id.save);

        Bitmap saved = saveAndOpen(editor, ConfirmUploadActivity.class);
        // Each view y becomes a saved-image row as (y - image.top) / scale. With scale 2 and y 100
        // px below image.top, that is row 50.
        int oldTop = (int) ((text.top - image.top) / scale), oldBottom = (int) ((text.bottom - image.top) / scale);
        int newRow = (int) ((cy - 80 - image.top) / scale);
        int[] moved = textColumns(saved, newRow - 5, newRow + 5);
        assertTrue(moved[0] >= 0);
        // Wider than the text at its first size, and nothing left where it was.
        assertTrue(moved[1] - moved[0] > text.width() / scale);
        // The old text band, from below the moved text onward, must hold no text pixels.
        assertEquals(-1, textColumns(saved, Math.max(oldTop, newRow + 30), oldBottom)[0]);
    }

    @Test
    public void tappedTextIsEditedInTheTextBarAndSaved() throws Exception {
        Activity caller = caller();
        ImageEditActivity.start(caller, sourceImage(), 0, false);
        ImageEditActivity editor = open(startedBy(caller));
        click(editor, R.id.text_tool);
        idle(200);
        CanvasEditTextView canvas = editor.findViewById(R.id.text_canvas);
        RectF image = canvas.getDrawableRect();
        // y lies a quarter of the way down the image, near row 50 of 200, so the new text falls in
        // the top band checked below.
        float scale = image.width() / 300f, x = image.centerX(), y = image.top + image.height() / 4;
        // A tap on the photo adds a second text there; a tap on it opens the text bar.
        drag(canvas, new float[]{x, y});
        drag(canvas, new float[]{x, y});
        assertEquals(View.VISIBLE, editor.findViewById(R.id.text_bar).getVisibility());
        find(editor.findViewById(R.id.text_bar), android.widget.EditText.class).setText("Hello");
        click(editor, R.id.save);

        Bitmap saved = saveAndOpen(editor, PicturePreviewActivity.class);
        int[] hello = textColumns(saved, 0, 100), other = textColumns(saved, 100, 200);
        // Widths are compared in saved-image pixels within 3 px: the edited text in the upper
        // half, the default text in the lower half.
        assertEquals(inked("Hello", scale), hello[1] - hello[0], 3);
        assertEquals(inked(editor.getString(R.string.default_string), scale), other[1] - other[0], 3);
    }

    /** Width of a text's pixels in a picture shown at scale. */
    private static float inked(String text, float scale) {
        // Renders the text at the origin, measures its inked columns over the whole bitmap, and
        // divides by scale to turn view pixels into saved-image pixels.
        Bitmap shown = new TextBean(text, 0, 0).getBitmap();
        int[] columns = textColumns(shown, 0, shown.getHeight());
        return (columns[1] - columns[0]) / scale;
    }

    /**
     * Depth-first search that checks the root first and returns the first view of the type, or
     * null when there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pickedToAddADownloadedStickerTheEditorAddsIt() throws Exception {
        // An installed sticker pack: its package file holds one green picture.
        File pack = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cats.zip");
        // The package file holds a single 60 x 60 green PNG entry.
        Bitmap cat = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        cat.eraseColor(Color.GREEN);
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(pack))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("cat1.png"));
            cat.compress(Bitmap.CompressFormat.PNG, 100, zip);
            zip.closeEntry();
        }
        DbManager.getInstance().insertExtra(ExtraBean.create("cats", "com.melbera.sticker.cats", 0, false, 1, 1,
                pack.getAbsolutePath(), false));

        photoInMediaStore();
        Activity caller = caller();
        GalleryActivity.startPickToAddSticker(caller, "com.melbera.sticker.cats", "Cats");
        ImageEditActivity editor = pickInGallery(caller);
        View bar = editor.findViewById(R.id.sticker_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The first sticker cell in the bar must come from the installed pack.
        EmojiItem cell = find(bar, EmojiItem.class);
        assertEquals("com.melbera.sticker.cats", cell.getItemData().getPackageName());
        cell.performClick();
        idle(50);
        Bitmap saved;
        click(editor, R.id.save);
        saved = saveAndOpen(editor, PicturePreviewActivity.class);
        int middle = saved.getPixel(150, 100);
        // After the sticker is added, the centre must be green (green above 200, red below 60),
        // while the corner keeps the source red within 8.
        assertTrue(Color.green(middle) > 200 && Color.red(middle) < 60);
        assertEquals(Color.red(SOURCE), Color.red(saved.getPixel(3, 3)), 8);
    }

    @Test
    public void pickedToApplyADownloadedFilterTheEditorChoosesIt() throws Exception {
        // Category "7" holds one filter, "Sunny", from the same package that the gallery call
        // names.
        DbManager.getInstance().insertCategory(new FilterCategoryBean("7", "Warm", "com.melbera.filter.warm", null, null));
        ArrayList<FilterBean> filters = new ArrayList<>();
        filters.add(new FilterBean("com.melbera.filter.warm", "Sunny", "7", null, null));
        DbManager.getInstance().insertFilters(filters);

        photoInMediaStore();
        Activity caller = caller();
        GalleryActivity.startPickToApplyFilter(caller, "7", "com.melbera.filter.warm");
        ImageEditActivity editor = pickInGallery(caller);
        View bar = editor.findViewById(R.id.filter_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        TextView chosen = null;
        // The bar's first child is a row of text items. The chosen item is the one drawn in the
        // highlight colour, and if several match, the last one wins.
        android.view.ViewGroup row = (android.view.ViewGroup) ((android.view.ViewGroup) bar).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView item = (TextView) row.getChildAt(i);
            if (item.getCurrentTextColor() == editor.getResources().getColor(R.color.collage_highlight_color)) {
                chosen = item;
            }
        }
        assertEquals("Sunny", chosen.getText().toString());
        click(editor, R.id.save);
        // Pressing save here leaves the editor on its main bar with save enabled, unlike the
        // cancel-only test.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.main_bar).getVisibility());
        assertTrue(editor.findViewById(R.id.save).isEnabled());
    }
}
