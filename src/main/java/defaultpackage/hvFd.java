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
 * Pan and zoom for an ImageView under the short names its view calls, on PhotoView's
 * PhotoViewAttacher. The view forwards touches itself, so the attacher's own touch listener is
 * removed. The attacher is made on first use: making it reads the view's scale type, which the view
 * asks this object for, so this object must be assigned first.
 */
public class hvFd implements NwWS {

    private final ImageView imageView;
    private PhotoViewAttacher attacher;

    public hvFd(ImageView imageView) {
        this.imageView = imageView;
    }

    private PhotoViewAttacher photo() {
        if (attacher == null) {
            attacher = new PhotoViewAttacher(imageView);
            imageView.setOnTouchListener(null);
        }
        return attacher;
    }

    /** update */
    public void cY() {
        photo().update();
    }

    /** cleanup */
    public void Kh() {
        photo().cleanup();
    }

    /** setRotationTo */
    public void aQ(float degrees) {
        photo().setRotationTo(degrees);
    }

    /** setRotationBy */
    public void Kh(float degrees) {
        photo().setRotationBy(degrees);
    }

    /** getMinimumScale */
    public float dt() {
        return photo().getMinimumScale();
    }

    /** getMediumScale */
    public float vc() {
        return photo().getMediumScale();
    }

    /** getMaximumScale */
    public float yN() {
        return photo().getMaximumScale();
    }

    /** getScale */
    public float UO() {
        return photo().getScale();
    }

    /**
     * The fit scale of the image before any zoom: displayed width over drawable width, divided by
     * the zoom. 1 without a drawable.
     */
    public float aQ() {
        Drawable drawable = imageView.getDrawable();
        RectF rect = photo().getDisplayRect();
        if (drawable == null || rect == null || drawable.getIntrinsicWidth() <= 0) {
            return 1f;
        }
        return rect.width() / drawable.getIntrinsicWidth() / photo().getScale();
    }

    /** setMinimumScale */
    public void sI(float scale) {
        photo().setMinimumScale(scale);
    }

    /**
     * setMediumScale. PhotoView takes only a medium scale above the minimum; one at or below it
     * (the view asks for 1, the minimum) becomes the nearest it takes.
     */
    public void ZL(float scale) {
        photo().setMediumScale(Math.max(scale, photo().getMinimumScale() + 0.01f));
    }

    /** setMaximumScale */
    public void dt(float scale) {
        photo().setMaximumScale(scale);
    }

    /** setScale */
    public void vc(float scale) {
        photo().setScale(scale);
    }

    /** getDisplayRect */
    public RectF sI() {
        return photo().getDisplayRect();
    }

    /** getDisplayMatrix */
    public Matrix eV() {
        return photo().getDisplayMatrix();
    }

    /** getVisibleRectangleBitmap */
    public Bitmap Ll() {
        return photo().getVisibleRectangleBitmap();
    }

    /**
     * getScaleType: MATRIX, the type of the view, which shows its image through the attacher's
     * matrix. PhotoView checks that a view it is attached to answers MATRIX (the type it fits the
     * image by is its own, set with aQ(ScaleType)).
     */
    public ImageView.ScaleType Pd() {
        return ImageView.ScaleType.MATRIX;
    }

    /**
     * setScaleType. MATRIX is the view's own type, which it set itself and PhotoView asks it for
     * when updating; it is not a display type PhotoView takes, so it changes nothing here.
     */
    public void aQ(ImageView.ScaleType scaleType) {
        if (scaleType != ImageView.ScaleType.MATRIX) {
            photo().setScaleType(scaleType);
        }
    }

    /** setAllowParentInterceptOnEdge */
    public void Kh(boolean allow) {
        photo().setAllowParentInterceptOnEdge(allow);
    }

    /** setZoomable */
    public void sI(boolean zoomable) {
        photo().setZoomable(zoomable);
    }

    /** setZoomTransitionDuration */
    public void aQ(int milliseconds) {
        photo().setZoomTransitionDuration(milliseconds);
    }

    /** setOnMatrixChangeListener */
    public void aQ(final sI listener) {
        photo().setOnMatrixChangeListener(listener == null ? null : new PhotoViewAttacher.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(RectF rect) {
                listener.aQ(rect);
            }
        });
    }

    /** setOnLongClickListener */
    public void aQ(View.OnLongClickListener listener) {
        photo().setOnLongClickListener(listener);
    }

    /** setOnPhotoTapListener */
    public void aQ(ZL listener) {
        photo().setOnPhotoTapListener(listener);
    }

    /** getOnPhotoTapListener */
    public ZL xK() {
        return (ZL) photo().getOnPhotoTapListener();
    }

    /** setOnViewTapListener */
    public void aQ(dt listener) {
        photo().setOnViewTapListener(listener);
    }

    /** getOnViewTapListener */
    public dt CW() {
        return (dt) photo().getOnViewTapListener();
    }

    /** setOnDoubleTapListener */
    public void aQ(GestureDetector.OnDoubleTapListener listener) {
        photo().setOnDoubleTapListener(listener);
    }

    public boolean onTouch(View view, MotionEvent event) {
        return photo().onTouch(view, event);
    }

    /** OnMatrixChangedListener: told the displayed image rect in view coordinates. */
    public interface sI {
        void aQ(RectF rect);
    }

    /** OnPhotoTapListener */
    public interface ZL extends PhotoViewAttacher.OnPhotoTapListener {
    }

    /** OnViewTapListener */
    public interface dt extends PhotoViewAttacher.OnViewTapListener {
    }
}
