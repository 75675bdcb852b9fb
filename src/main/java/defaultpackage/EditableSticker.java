package defaultpackage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A sticker on the collage: a picture (type 1), a text (type 2, TextSticker) or an animation
 * (type 3), placed by a matrix that maps its own width x height box into the sticker layer.
 */
public class EditableSticker {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_ANIMATED = 3;

    protected final Matrix matrix = new Matrix();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected float width;
    protected float height;
    private final int type;
    private final Bitmap[] frames;
    private final int duration;
    private final String packageName;

    public EditableSticker(Bitmap bitmap, String packageName) {
        this(TYPE_IMAGE, new Bitmap[]{bitmap}, 0, packageName);
    }

    /**
     * frames are shown one after another over duration milliseconds, then again.
     */
    public EditableSticker(int type, Bitmap[] frames, int duration, String packageName) {
        this.type = type;
        this.frames = frames;
        this.duration = duration;
        this.packageName = packageName;
        if (frames != null && frames.length > 0) {
            width = frames[0].getWidth();
            height = frames[0].getHeight();
        }
    }

    public int getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isAnimated() {
        return duration > 0;
    }

    public int getDuration() {
        return duration;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public int getAlpha() {
        return paint.getAlpha();
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    /**
     * Centres the sticker in area at a third of its width.
     */
    public void placeIn(RectF area) {
        float scale = area.width() / 3f / Math.max(1f, width);
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(area.centerX() - width * scale / 2, area.centerY() - height * scale / 2);
    }

    public void draw(Canvas canvas, long time) {
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas, time);
        canvas.restore();
    }

    protected void drawContent(Canvas canvas, long time) {
        if (frames == null || frames.length == 0) {
            return;
        }
        int frame = duration > 0 ? (int) (time % duration * frames.length / duration) : 0;
        Bitmap bitmap = frames[frame];
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, new RectF(0, 0, width, height), paint);
        }
    }

    /**
     * The sticker's four corners in the layer: top left, top right, bottom right, bottom left.
     */
    public float[] getCorners() {
        float[] corners = {0, 0, width, 0, width, height, 0, height};
        matrix.mapPoints(corners);
        return corners;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= width && point[1] >= 0 && point[1] <= height;
    }

    public void moveCentreTo(float x, float y) {
        float[] centre = getCentre();
        matrix.postTranslate(x - centre[0], y - centre[1]);
    }

    public float[] getCentre() {
        float[] centre = {width / 2, height / 2};
        matrix.mapPoints(centre);
        return centre;
    }
}
