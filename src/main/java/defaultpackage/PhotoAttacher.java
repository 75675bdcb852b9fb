package defaultpackage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pan and zoom for an ImageView, on PhotoView's PhotoViewAttacher and under its names. The view
 * forwards touches itself, so the attacher's own touch listener is removed. The attacher is made on
 * first use: making it reads the view's scale type, which the view asks this object for, so this
 * object must be assigned first.
 */
public class PhotoAttacher implements PhotoZoomable {

    private final ImageView imageView;
    private PhotoViewAttacher attacher;

    public PhotoAttacher(ImageView imageView) {
        this.imageView = imageView;
    }

    private PhotoViewAttacher photo() {
        if (attacher == null) {
            attacher = new PhotoViewAttacher(imageView);
            imageView.setOnTouchListener(null);
        }
        return attacher;
    }

    public void update() {
        photo().update();
    }

    public void cleanup() {
        photo().cleanup();
    }

    public void setRotationTo(float degrees) {
        photo().setRotationTo(degrees);
    }

    public void setRotationBy(float degrees) {
        photo().setRotationBy(degrees);
    }

    public float getMinimumScale() {
        return photo().getMinimumScale();
    }

    public float getMediumScale() {
        return photo().getMediumScale();
    }

    public float getMaximumScale() {
        return photo().getMaximumScale();
    }

    public float getScale() {
        return photo().getScale();
    }

    /**
     * The fit scale of the image before any zoom: displayed width over drawable width, divided by
     * the zoom. 1 without a drawable.
     */
    public float getBaseScale() {
        Drawable drawable = imageView.getDrawable();
        RectF rect = photo().getDisplayRect();
        if (drawable == null || rect == null || drawable.getIntrinsicWidth() <= 0) {
            return 1f;
        }
        return rect.width() / drawable.getIntrinsicWidth() / photo().getScale();
    }

    public void setMinimumScale(float scale) {
        photo().setMinimumScale(scale);
    }

    /**
     * PhotoView takes only a medium scale above the minimum; one at or below it
     * (the view asks for 1, the minimum) becomes the nearest it takes.
     */
    public void setMediumScale(float scale) {
        photo().setMediumScale(Math.max(scale, photo().getMinimumScale() + 0.01f));
    }

    public void setMaximumScale(float scale) {
        photo().setMaximumScale(scale);
    }

    public void setScale(float scale) {
        photo().setScale(scale);
    }

    public RectF getDisplayRect() {
        return photo().getDisplayRect();
    }

    public Matrix getDisplayMatrix() {
        return photo().getDisplayMatrix();
    }

    public Bitmap getVisibleRectangleBitmap() {
        return photo().getVisibleRectangleBitmap();
    }

    /**
     * Answers MATRIX, the type of the view, which shows its image through the attacher's
     * matrix. PhotoView checks that a view it is attached to answers MATRIX (the type it fits the
     * image by is its own, set with setScaleType(ScaleType)).
     */
    public ImageView.ScaleType getScaleType() {
        return ImageView.ScaleType.MATRIX;
    }

    /**
     * MATRIX is the view's own type, which it set itself and PhotoView asks it for
     * when updating; it is not a display type PhotoView takes, so it changes nothing here.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != ImageView.ScaleType.MATRIX) {
            photo().setScaleType(scaleType);
        }
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        photo().setAllowParentInterceptOnEdge(allow);
    }

    public void setZoomable(boolean zoomable) {
        photo().setZoomable(zoomable);
    }

    public void setZoomTransitionDuration(int milliseconds) {
        photo().setZoomTransitionDuration(milliseconds);
    }

    public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener) {
        photo().setOnMatrixChangeListener(listener);
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        photo().setOnLongClickListener(listener);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        photo().setOnPhotoTapListener(listener);
    }

    public PhotoViewAttacher.OnPhotoTapListener getOnPhotoTapListener() {
        return photo().getOnPhotoTapListener();
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        photo().setOnViewTapListener(listener);
    }

    public PhotoViewAttacher.OnViewTapListener getOnViewTapListener() {
        return photo().getOnViewTapListener();
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        photo().setOnDoubleTapListener(listener);
    }

    public boolean onTouch(View view, MotionEvent event) {
        return photo().onTouch(view, event);
    }
}
