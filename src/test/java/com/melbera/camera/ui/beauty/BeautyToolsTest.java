/*
 * Drives the beauty tools directly on views laid out at the bitmap's size, so touch coordinates
 * equal image pixels. image makes a one-colour bitmap, laidOut measures and lays out a view at an
 * exact size, and touch feeds a down, move, up sequence into onTouchEvent. Each test then reads
 * pixels, sizes or edit state back from the tool. The checks cover the whitening brush, blemish
 * repair, the taller view's stretch limits and the edge-keeping smoothing filter.
 */
package com.melbera.camera.ui.beauty;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melbera.camera.ui.image.brush.WhitenBrushView;

import defaultpackage.BitmapProcessor;
import defaultpackage.StrokeChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The beauty tools' pixel rules: the brush mask (paint, erase, undo), blemish repair, taller's
 * height limits and the smoothing that keeps edges.
 */
@RunWith(RobolectricTestRunner.class)
public class BeautyToolsTest {

    private static Bitmap image(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A view laid out at the image's size, so view and image pixels are the same. */
    private static <T extends View> T laidOut(T view, int width, int height) {
        // EXACTLY specs force the given size, whatever the view would measure for itself.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    private static void touch(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The up event repeats the end point, so a stroke runs from the first point to the second.
        float[][] points = {{x0, y0}, {x1, y1}, {x1, y1}};
        for (int i = 0; i < 3; i++) {
            // Event times step 1 ms apart from a shared down time, with meta state 0.
            MotionEvent event = MotionEvent.obtain(t, t + i, actions[i], points[i][0], points[i][1], 0);
            view.onTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void brushPaintsEffectErasesItAndUndoesStrokeByStroke() {
        Bitmap source = image(100, 100, Color.rgb(100, 80, 60));
        WhitenBrushView brush = laidOut(new WhitenBrushView(RuntimeEnvironment.getApplication()), 100, 100);
        // An array so the anonymous listener can write to it; -1 stays if no callback comes.
        final int[] strokes = {-1};
        brush.setStrokenChangeListener(new StrokeChangeListener() {
            @Override
            public void onStrokeChanged(int count) {
                strokes[0] = count;
            }
        });
        brush.load(source);
        // A 2-pixel stroke at the centre: pixel (50,50) lies under it and (5,5) far from it.
        touch(brush, 50, 50, 52, 50);
        // Red, 100 in the source, must rise above 150 under the stroke, while the untouched corner
        // keeps the source colour.
        assertTrue(Color.red(brush.commit(false).getPixel(50, 50)) > 150);
        assertEquals(Color.rgb(100, 80, 60), brush.commit(false).getPixel(5, 5));
        brush.setEraseMode();
        touch(brush, 50, 50, 52, 50);
        // Painting and erasing count as two strokes.
        assertEquals(2, strokes[0]);
        assertEquals(Color.rgb(100, 80, 60), brush.commit(false).getPixel(50, 50));
        // Undo first removes the erase, bringing the effect back, then the paint, which leaves
        // zero strokes and no edit.
        brush.undo();
        assertTrue(Color.red(brush.commit(false).getPixel(50, 50)) > 150);
        brush.undo();
        assertEquals(0, strokes[0]);
        assertFalse(brush.hasEdit());
        assertEquals(Color.rgb(100, 80, 60), brush.commit(false).getPixel(50, 50));
    }

    @Test
    public void brushLoadedWithoutAPictureResetsToNoEdit() {
        WhitenBrushView brush = laidOut(new WhitenBrushView(RuntimeEnvironment.getApplication()), 100, 100);
        brush.load(image(100, 100, Color.GRAY));
        touch(brush, 50, 50, 52, 50);
        // Loading null and resetting clears the stroke, and commit then has no picture to return.
        brush.load(null);
        brush.reset();
        assertFalse(brush.hasEdit());
        assertEquals(null, brush.commit(false));
    }

    @Test
    public void repairFillsABlemishFromTheSkinAroundAndUndoBringsItBack() {
        Bitmap source = image(100, 100, Color.rgb(200, 160, 140));
        // A black 5 by 5 square, pixels 48 to 52, centred on the tap point (50,50).
        for (int y = 48; y < 53; y++) {
            for (int x = 48; x < 53; x++) {
                source.setPixel(x, y, Color.BLACK);
            }
        }
        RepairView repair = laidOut(new RepairView(RuntimeEnvironment.getApplication()), 100, 100);
        repair.load(source, true);
        repair.setProgress(50);
        // A tap without movement: down, move and up at the same point.
        touch(repair, 50, 50, 50, 50);
        // The centre must be refilled with exactly the surrounding skin colour.
        assertEquals(Color.rgb(200, 160, 140), repair.getCurBitmap().getPixel(50, 50));
        repair.undo();
        assertFalse(repair.hasEdit());
        assertEquals(Color.BLACK, repair.getCurBitmap().getPixel(50, 50));
    }

    @Test
    public void tallerStretchesTheBandAndStopsAtItsHeightLimit() {
        TailImageView tail = laidOut(new TailImageView(RuntimeEnvironment.getApplication()), 100, 200);
        tail.load(image(100, 200, Color.GRAY), true);
        // The band is 40 % to 75 % of 200 pixels: 70 pixels, 10 % more at progress 60.
        assertEquals(60, tail.clampProgress(60));
        assertFalse(tail.isBoundary());
        // 200 + 70 × 10 % = 207 pixels.
        assertEquals(207, tail.getCurBitmap().getHeight());
        // Band spread over the whole picture: at most 130 % of its height (progress 80).
        tail.reset();
        // Drags the top line from 80 up to 0, then the bottom line from 150 down to 200, so the
        // band covers all 200 pixels.
        touch(tail, 50, 80, 50, 0);
        touch(tail, 50, 150, 50, 200);
        // A request for 95 is cut back to the limit of 80, and isBoundary reports that the limit
        // was hit.
        assertEquals(80, tail.clampProgress(95));
        assertTrue(tail.isBoundary());
        // 130 % of 200 = 260 pixels.
        assertEquals(260, tail.getCurBitmap().getHeight());
        tail.clampProgress(50);
        // At progress 50 the band reports no edit, and the picture is back at 200 pixels.
        assertFalse(tail.hasEdit());
        assertEquals(200, tail.getCurBitmap().getHeight());
    }

    @Test
    public void tallerStaysWithinItsHeightLimitWhenTheBandIsWidenedAfterStretching() {
        TailImageView tail = laidOut(new TailImageView(RuntimeEnvironment.getApplication()), 100, 200);
        tail.load(image(100, 200, Color.GRAY), true);
        // Band of 70 pixels at full stretch: 235 pixels high, shown at 200/235 of its size.
        assertEquals(100, tail.clampProgress(100));
        // Progress 100 adds half the band: 200 + 70 × 50 % = 235.
        assertEquals(235, tail.getCurBitmap().getHeight());
        // The top line (80 pixels down, 68 in the view) dragged to the top: a band of 150 pixels
        // may gain at most 130 % - 100 % of 200 pixels (progress 90).
        touch(tail, 50, 68, 50, 0);
        // The widened band is capped at the same 260, 130 % of 200, instead of keeping the earlier
        // stretch.
        assertEquals(260, tail.getCurBitmap().getHeight());
        assertTrue(tail.isBoundary());
    }

    @Test
    public void smoothingEvensOutSkinAndKeepsEdges() {
        Bitmap source = image(60, 60, Color.BLACK);
        for (int y = 0; y < 60; y++) {
            for (int x = 30; x < 60; x++) {
                // The right half is a checkerboard of greys 150 and 166, and the left half stays
                // black, which gives a hard edge at x = 30.
                int v = 150 + ((x + y) % 2) * 16;
                source.setPixel(x, y, Color.rgb(v, v, v));
            }
        }
        // Strength 0 leaves the pixel unchanged.
        assertEquals(source.getPixel(45, 30), BitmapProcessor.process(source, 0).getPixel(45, 30));
        Bitmap smooth = BitmapProcessor.process(source, 20);
        int a = Color.red(smooth.getPixel(45, 30)), b = Color.red(smooth.getPixel(46, 30));
        // Neighbours that differed by 16 must end within 8 of each other.
        assertTrue(Math.abs(a - b) < 8);
        // The dark side next to the edge stays dark.
        assertTrue(Color.red(smooth.getPixel(29, 30)) < 30);
    }
}
