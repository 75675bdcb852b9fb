/*
 * Runs the collage screen end to end with Robolectric's native graphics, so bitmaps hold real
 * pixels. open starts the screen from a host activity with solid-colour photo files, the way the
 * gallery does, and waits until the cells have loaded. click, tap and idle move the main looper's
 * clock forward by fixed amounts, while waitFor alternates real sleeps with idling so that
 * background work can finish. makeAndSave picks a template, widens the border, adds a text and a
 * sticker from an installed pack, saves through saveAndCloseAd and checks the JPEG pixel by pixel.
 * The other tests cover the video export, replacing and swapping cells, and the exit dialog.
 */
package com.melbera.camera.ui.collage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.b1.b2.b3.ui.activity.DialogAdActivity;
import com.melbera.camera.R;
import com.melbera.camera.db.ExtraBean;
import com.melbera.camera.model.BitmapBean;
import com.melbera.camera.ui.gallery.GalleryActivity;
import com.melbera.camera.ui.image.BitmapImageView;
import com.melbera.camera.ui.image.PicturePreviewActivity;
import com.melbera.camera.ui.image.emoji.EmojiItem;
import com.melbera.camera.ui.settings.GuideManualActivity;
import com.melbera.camera.ui.stash.container.ContainerView;

import defaultpackage.AppPreferences;
import defaultpackage.CollageChild;
import defaultpackage.DbManager;
import defaultpackage.PrefHelper;
import defaultpackage.TextSticker;
import defaultpackage.VideoEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {
	/**
	 * bean(i) takes COLORS[i], so a cell's photo can be told by its pixels and i must stay below
	 * 5.
	 */
	private static final int[] COLORS = {Color.RED, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};
	private static final int STICKER = Color.GREEN;

	private static File picture(String name, int color, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Names ending in .png are written as PNG, and any other name as JPEG at quality 100.
			bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	private static BitmapBean bean(int index) throws Exception {
		BitmapBean bean = new BitmapBean();
		// Each photo is 400 by 300 pixels, written to the app's cache directory.
		bean.path = picture("photo" + index + ".jpg", COLORS[index], 400, 300).getAbsolutePath();
		bean.uri = Uri.fromFile(new File(bean.path));
		return bean;
	}

	/** A sticker pack with one green picture, installed the way the store records it. */
	private static void installStickerPack() throws Exception {
		File picture = picture("heart.png", STICKER, 80, 80);
		File zip = new File(picture.getParent(), "pack.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("heart.png"));
			out.write(Files.readAllBytes(picture.toPath()));
		}
		// Records the pack under the package name that the sticker panel later carries as a view
		// tag.
		DbManager.getInstance().insertExtra(ExtraBean.create("hearts", "com.test.sticker.hearts", 0, false, 1, 1,
				zip.getAbsolutePath(), false));
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 250 rounds of 20 ms real sleep and 10 ms looper time, about 5 s of real time, then
		// one final assert so that a timeout fails the test.
		for (int i = 0; i < 250 && !condition.call(); i++) {
			Thread.sleep(20);
			idle(10);
		}
		assertTrue(condition.call());
	}

	/** Opens the collage from count photos as the gallery does and waits for them to load. */
	private static CollageActivity open(int count) throws Exception {
		ArrayList<BitmapBean> beans = new ArrayList<BitmapBean>();
		for (int i = 0; i < count; i++) {
			beans.add(bean(i));
		}
		// The activity only serves as a host to start from; the intent it started is read back
		// from its shadow.
		Activity host = Robolectric.buildActivity(GuideManualActivity.class).setup().get();
		CollageActivity.startForResult(host, beans, 106);
		Intent started = shadowOf(host).getNextStartedActivity();
		final CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, started).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Loaded once the collage layout holds at least one child cell.
				return layout(collage).getChildCount() > 0;
			}
		});
		idle(300);
		return collage;
	}

	private static CollageRelativeLayout layout(Activity collage) {
		return (CollageRelativeLayout) collage.findViewById(R.id.collage_layout);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle(50);
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(50);
	}

	private static void tapCell(CollageRelativeLayout layout, int index) {
		View cell = layout.getChildAt(index);
		// Taps the layout at the cell's centre, not the cell itself, so the layout's own touch
		// handling picks the cell.
		tap(layout, cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f);
	}

	private static View findText(View view, String text) {
		// contentEquals compares against any CharSequence, so spanned text matches too.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Sum of the per-channel differences, from 0 to 765; the callers accept below 60, which leaves
	 * room for JPEG loss.
	 */
	private static int near(int expected, int actual) {
		return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void assertColor(int expected, Bitmap bitmap, float x, float y) {
		int actual = bitmap.getPixel((int) x, (int) y);
		// On failure the message shows the actual colour in hex and the point sampled.
		assertTrue(Integer.toHexString(actual) + " at " + x + "," + y, near(expected, actual) < 60);
	}

	/**
	 * Taps save, closes the ad shown after saving and returns the preview the collage then starts.
	 * The clock runs on while the saving goes on in the background.
	 */
	private static Intent saveAndCloseAd(CollageActivity collage) throws Exception {
		click(collage, R.id.save);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll also idles 100 ms, so the results of the saving are posted; the save
				// is done once the application has a started activity.
				idle(100);
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		// The first started activity must be the ad, which is finished and taken down before the
		// collage moves on.
		Intent adIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DialogAdActivity.class.getName(), adIntent.getComponent().getClassName());
		ActivityController<DialogAdActivity> ad = Robolectric.buildActivity(DialogAdActivity.class, adIntent).setup();
		ad.get().finish();
		ad.pause().stop().destroy();
		idle(50);

		// Closing the ad finishes the collage, which has started the preview by then.
		assertTrue(collage.isFinishing());
		Intent preview = shadowOf(collage).getNextStartedActivity();
		assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
		return preview;
	}

	/**
	 * Picks the second template at 4:3, adds a text and a sticker of an installed pack, saves,
	 * closes the ad shown after saving, and checks the JPEG and the preview that shows it.
	 */
	private static void makeAndSave(int count) throws Exception {
		installStickerPack();
		PrefHelper.getInstance().putInt("AD_IMAGE_EDIT_DAY_COUNT", 0);
		PrefHelper.getInstance().putInt("AD_IMAGE_EDIT_SHOW_AD_COUNT", 0);
		final CollageActivity collage = open(count);
		CollageRelativeLayout layout = layout(collage);
		TempletBarView templates = (TempletBarView) collage.findViewById(R.id.template_bar);
		findText(templates, "4:3").performClick();
		((ViewGroup) ((ViewGroup) templates.getChildAt(1)).getChildAt(0)).getChildAt(1).performClick();
		idle(100);
		// The layout must take the chosen 4:3 ratio to within 0.02.
		assertEquals(4 / 3f, layout.getWidth() / (float) layout.getHeight(), 0.02f);
		// The first cell's left edge is the current margin; a border setting of 60 must push it to
		// the right.
		int margin = layout.getChildAt(0).getLeft();
		click(collage, R.id.frame_layout);
		((SeekBar) collage.findViewById(R.id.collage_border_seek_bar)).setProgress(60);
		idle(50);
		assertTrue(layout.getChildAt(0).getLeft() > margin);

		click(collage, R.id.ll_collage_text);
		View decor = collage.getWindow().getDecorView();
		// Typing into the first EditText of the window updates the selected text sticker.
		find(decor, EditText.class).setText("Hello");
		ContainerView stickers = (ContainerView) collage.findViewById(R.id.collage_container_view);
		assertEquals("Hello", ((TextSticker) stickers.getSelectedSticker()).getText());
		click(collage, R.id.ll_collage_sticker);
		// The pack's tab is found by its package name, set as the view tag.
		decor.findViewWithTag("com.test.sticker.hearts").performClick();
		find(decor, EmojiItem.class).performClick();
		idle(50);
		assertEquals("com.test.sticker.hearts", stickers.getSelectedSticker().getPackageName());

		Intent preview = saveAndCloseAd(collage);
		// The preview intent's data is the file URI of the saved picture.
		File saved = new File(preview.getData().getPath());
		byte[] head = new byte[2];
		try (FileInputStream in = new FileInputStream(saved)) {
			in.read(head);
		}
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the file is a JPEG whatever its name.
		assertEquals((byte) 0xFF, head[0]);
		assertEquals((byte) 0xD8, head[1]);
		Bitmap picture;
		try (FileInputStream in = new FileInputStream(saved)) {
			picture = BitmapFactory.decodeStream(in);
		}
		assertEquals(layout.getOutputSize().width(), picture.getWidth());
		assertEquals(layout.getOutputSize().height(), picture.getHeight());
		// Output pixels per pixel of the layout on screen.
		float scale = picture.getWidth() / (float) layout.getWidth();
		for (int i = 0; i < count; i++) {
			View cell = layout.getChildAt(i);
			float x = cell.getLeft() + cell.getWidth() / 2f;
			float y = cell.getTop() + cell.getHeight() / 2f;
			// Samples half the offset further out from the layout's centre, whose middle holds the
			// sticker: a cell centre at x = 100 in a 400-wide layout gives 100 + (100 - 200) / 2 =
			// 50, then scaled.
			assertColor(COLORS[i], picture, (x + (x - layout.getWidth() / 2f) / 2) * scale,
					(y + (y - layout.getHeight() / 2f) / 2) * scale);
		}
		// The sticker, added last, must cover the middle of the saved picture.
		assertColor(STICKER, picture, picture.getWidth() / 2f, picture.getHeight() / 2f);

		final PicturePreviewActivity shown = Robolectric.buildActivity(PicturePreviewActivity.class, preview).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				BitmapImageView display = find(shown.getWindow().getDecorView(), BitmapImageView.class);
				// The preview has loaded once its BitmapImageView holds a drawable.
				return display != null && display.getImageView().getDrawable() != null;
			}
		});
	}

	@Test
	public void makesACollageOfTwoPhotos() throws Exception {
		makeAndSave(2);
	}

	@Test
	public void makesACollageOfFourPhotos() throws Exception {
		makeAndSave(4);
	}

	@Test
	public void aFadingTextLeavesNoTrailsInTheVideo() throws Exception {
		AppPreferences.setGifToVideoConfirmed();
		PrefHelper.getInstance().putInt("AD_IMAGE_EDIT_DAY_COUNT", 0);
		PrefHelper.getInstance().putInt("AD_IMAGE_EDIT_SHOW_AD_COUNT", 0);
		CollageActivity collage = open(2);
		click(collage, R.id.ll_collage_sticker);
		// "Fade" is picked by its text in the sticker panel.
		findText(collage.getWindow().getDecorView(), "Fade").performClick();
		// readFrames splits the saved video into one byte array per frame.
		ArrayList<byte[]> frames = VideoEncoder.readFrames(new File(saveAndCloseAd(collage).getData().getPath()));
		// Frame i shows the 2000 ms fade at 1600 i ms (the sticker clock takes the frame's milliseconds
		// for a frame number): the text is shown in frame 1 and fully faded in frames 0 and 5.
		assertFalse(Arrays.equals(frames.get(0), frames.get(1)));
		assertArrayEquals(frames.get(0), frames.get(5));
	}

	@Test
	public void replacesACellFromTheGalleryAndSwapsTwoCells() throws Exception {
		CollageActivity collage = open(2);
		CollageRelativeLayout layout = layout(collage);
		tapCell(layout, 0);
		// Tapping a cell shows its pop menu.
		assertEquals(View.VISIBLE, collage.findViewById(R.id.pop_menu).getVisibility());
		click(collage, R.id.replace_layout);
		// Replace starts the gallery for a result.
		ShadowActivity.IntentForResult pick = shadowOf(collage).getNextStartedActivityForResult();
		assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
		Bundle images = new Bundle();
		// The result holds the new photo as a BitmapBean under "images", inside a bundle extra
		// that is also named "images".
		images.putParcelable("images", bean(2));
		shadowOf(collage).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("images", images));
		final CollageChild first = (CollageChild) layout.getChildAt(0);
		final CollageChild second = (CollageChild) layout.getChildAt(1);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The replacement loads in the background; polled until the first cell's source
				// turns the colour of photo 2.
				return near(COLORS[2], first.getSourceBitmap().getPixel(0, 0)) < 60;
			}
		});
		// The activity's bitmaps list holds the very same bitmap object as the cell.
		assertSame(first.getSourceBitmap(), collage.bitmaps.get(0));
		assertTrue(first.getBitmapBean().path.endsWith("photo2.jpg"));

		Bitmap replaced = first.getSourceBitmap();
		Bitmap kept = second.getSourceBitmap();
		// In change mode, a tap on the second cell swaps its bitmap and bean with those of the
		// first cell, selected earlier.
		click(collage, R.id.change_layout);
		tapCell(layout, 1);
		assertSame(kept, first.getSourceBitmap());
		assertSame(replaced, second.getSourceBitmap());
		// The bitmaps list follows the swap.
		assertSame(kept, collage.bitmaps.get(0));
		assertTrue(first.getBitmapBean().path.endsWith("photo1.jpg"));
		assertTrue(second.getBitmapBean().path.endsWith("photo2.jpg"));
	}

	@Test
	public void leavesThroughTheExitDialog() throws Exception {
		CollageActivity collage = open(2);
		// onKeyUp is called directly with a back key-up event.
		collage.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The save button of the dialog is found by its string resource text, and tapping it
		// finishes the collage.
		findText(dialog.getWindow().getDecorView(), collage.getString(R.string.image_edit_exit_dialog_save)).performClick();
		assertTrue(collage.isFinishing());
	}
}
