/*
 * Shows an enlarged copy of a thumbnail bitmap in an ImageView added to a container, animating it
 * from the thumbnail's on-screen rectangle to a centred size that keeps the bitmap's aspect ratio,
 * and fades and removes it again on demand. The single preview field holds the view currently
 * shown; starting a new transition first ends the old one, so at most one preview is tracked at a
 * time.
 */
package defaultpackage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melbera.camera.model.ThumbnailBean;

/**
 * Zooms a pressed thumbnail up from its place in the grid to a centred preview above the screen,
 * and back away. The preview lets touches through; lifting the finger from the grid ends it.
 */
public class ZoomTransitionHelper {
    private static final long DURATION = 200;
    /**
     * The preview being shown, or null; endTransition clears it at once, so a later start never
     * touches a view that is still fading out.
     */
    private ImageView preview;

    /**
     * rect is the thumbnail's area within source; container defaults to the activity's content.
     * onShown runs once the preview is fully zoomed; fullScreen fills the container.
     */
    public void startTransition(Activity activity, ViewGroup container, View source, ThumbnailBean thumbnail,
                                RectF rect, Bitmap bitmap, final Runnable onShown, boolean fullScreen) {
        endTransition();
        if (container == null) {
            container = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        if (bitmap == null) {
            bitmap = MediaThumbnailLoader.getInstance().getBitmapCache().get(thumbnail.getPath());
        }
        // With no container, no bitmap from the argument or the cache, or an empty thumbnail area,
        // nothing is shown and onShown never runs.
        if (container == null || bitmap == null || rect.isEmpty()) {
            return;
        }
        int[] sourcePos = new int[2];
        int[] containerPos = new int[2];
        source.getLocationInWindow(sourcePos);
        container.getLocationInWindow(containerPos);
        // Example: a 1000x2000 container with the 10% margin leaves 800x1600; a 400x300 bitmap
        // gets scale min(2, 5.33) = 2, so it is shown at 800x600 and placed at left 100, top 700.
        float margin = fullScreen ? 0 : 0.1f;
        float width = container.getWidth() * (1 - 2 * margin);
        float height = container.getHeight() * (1 - 2 * margin);
        float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
        int shownWidth = Math.round(bitmap.getWidth() * scale);
        int shownHeight = Math.round(bitmap.getHeight() * scale);
        preview = new ImageView(activity);
        preview.setImageBitmap(bitmap);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        preview.setClickable(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(shownWidth, shownHeight);
        preview.setLayoutParams(params);
        container.addView(preview);
        float left = (container.getWidth() - shownWidth) / 2f;
        float top = (container.getHeight() - shownHeight) / 2f;
        // With the pivot at the top-left corner, translation marks that corner, so the start
        // values lay the preview exactly over rect, moved from source to container coordinates
        // through their window positions; a 100-wide rect starts at scale 100/800 = 0.125.
        preview.setPivotX(0);
        preview.setPivotY(0);
        preview.setTranslationX(sourcePos[0] - containerPos[0] + rect.left);
        preview.setTranslationY(sourcePos[1] - containerPos[1] + rect.top);
        preview.setScaleX(rect.width() / shownWidth);
        preview.setScaleY(rect.height() / shownHeight);
        preview.animate().translationX(left).translationY(top).scaleX(1).scaleY(1).setDuration(DURATION)
                .withEndAction(onShown).start();
    }

    public void endTransition() {
        if (preview != null) {
            final View shown = preview;
            preview = null;
            shown.animate().alpha(0).setDuration(DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // The view may already have been detached from its container, so removal only
                    // happens while it still has a parent.
                    if (shown.getParent() != null) {
                        ((ViewGroup) shown.getParent()).removeView(shown);
                    }
                }
            }).start();
        }
    }
}
