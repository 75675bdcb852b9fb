package defaultpackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.melbera.camera.model.BitmapBean;
import com.melbera.camera.widget.TextureVideoView;

/**
 * One cell of a collage. It is placed on the bounding box of its template contour and shows its
 * bitmap centre-cropped inside the contour, with rounded corners, the user's rotation and flips.
 * GIF and video cells report the end of their clip to the layout's player callback.
 */
public class CollageChild extends View {
    private Bitmap sourceBitmap;
    private Bitmap displayBitmap;
    private BitmapBean bitmapBean;
    private int index;
    private final Path path = new Path();
    private float[] corners = new float[0];
    private int rotation;
    private boolean mirrored;
    private boolean flipped;
    private boolean highlighted;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextureVideoView.MediaPlayerCallback playerCallback;
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            if (playerCallback != null) {
                playerCallback.onCompletion(null, index);
            }
        }
    };

    public CollageChild(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(DensityUtil.dpToPx(context, 3));
        borderPaint.setColor(context.getResources().getColor(com.melbera.camera.R.color.collage_highlight_color));
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * A new picture starts unrotated and unflipped.
     */
    public void setBitmap(Bitmap bitmap, BitmapBean bean) {
        sourceBitmap = bitmap;
        displayBitmap = bitmap;
        bitmapBean = bean;
        rotation = 0;
        mirrored = false;
        flipped = false;
        invalidate();
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public Bitmap getDisplayBitmap() {
        return displayBitmap;
    }

    /**
     * Shows a filtered copy of the source; null shows the source again.
     */
    public void setDisplayBitmap(Bitmap bitmap) {
        displayBitmap = bitmap == null ? sourceBitmap : bitmap;
        invalidate();
    }

    public BitmapBean getBitmapBean() {
        return bitmapBean;
    }

    public boolean isAnimated() {
        return bitmapBean != null && (bitmapBean.type == 1 || bitmapBean.type == 4);
    }

    /**
     * Maps the contour into a width x height collage with gap pixels between cells and returns
     * the cell's bounds there; the outline is kept relative to those bounds.
     */
    public RectF setShape(Contour contour, float width, float height, int gap, float cornerRadius) {
        int count = contour.getPointCount();
        corners = new float[count * 2];
        RectF bounds = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (int i = 0; i < count; i++) {
            ShapePoint point = contour.mapPoint(i, width, height, gap);
            corners[i * 2] = point.x;
            corners[i * 2 + 1] = point.y;
            bounds.left = Math.min(bounds.left, point.x);
            bounds.top = Math.min(bounds.top, point.y);
            bounds.right = Math.max(bounds.right, point.x);
            bounds.bottom = Math.max(bounds.bottom, point.y);
        }
        for (int i = 0; i < count; i++) {
            corners[i * 2] -= bounds.left;
            corners[i * 2 + 1] -= bounds.top;
        }
        buildPath(cornerRadius);
        invalidate();
        return bounds;
    }

    /**
     * Each corner is cut by a quadratic curve that starts and ends radius pixels along its two
     * edges, at most half of either edge.
     */
    private void buildPath(float radius) {
        path.reset();
        int count = corners.length / 2;
        for (int i = 0; i < count; i++) {
            float x = corners[i * 2];
            float y = corners[i * 2 + 1];
            int previous = (i + count - 1) % count;
            int next = (i + 1) % count;
            float[] in = towards(x, y, corners[previous * 2], corners[previous * 2 + 1], radius);
            float[] out = towards(x, y, corners[next * 2], corners[next * 2 + 1], radius);
            if (i == 0) {
                path.moveTo(in[0], in[1]);
            } else {
                path.lineTo(in[0], in[1]);
            }
            path.quadTo(x, y, out[0], out[1]);
        }
        path.close();
    }

    private static float[] towards(float x, float y, float toX, float toY, float radius) {
        float length = (float) Math.hypot(toX - x, toY - y);
        float distance = length == 0 ? 0 : Math.min(radius, length / 2) / length;
        return new float[]{x + (toX - x) * distance, y + (toY - y) * distance};
    }

    /**
     * Whether a point in this view's coordinates lies inside the contour (ray casting).
     */
    public boolean containsPoint(float x, float y) {
        boolean inside = false;
        int count = corners.length / 2;
        for (int i = 0, j = count - 1; i < count; j = i++) {
            float xi = corners[i * 2], yi = corners[i * 2 + 1];
            float xj = corners[j * 2], yj = corners[j * 2 + 1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    public void rotate(int degrees) {
        rotation = (rotation + degrees) % 360;
        invalidate();
    }

    /**
     * horizontal mirrors left and right, otherwise the picture is turned upside down.
     */
    public void flip(boolean horizontal) {
        if (horizontal) {
            mirrored = !mirrored;
        } else {
            flipped = !flipped;
        }
        invalidate();
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        invalidate();
    }

    public void setPlayerCallback(TextureVideoView.MediaPlayerCallback callback) {
        playerCallback = callback;
    }

    /**
     * A GIF or video cell plays its clip once; its end is reported after the clip's duration.
     */
    public void play() {
        removeCallbacks(completion);
        if (isAnimated()) {
            postDelayed(completion, Math.max(100, bitmapBean.duration));
        }
    }

    public void stop() {
        removeCallbacks(completion);
    }

    private Matrix fitMatrix(Bitmap bitmap, float width, float height) {
        Matrix matrix = new Matrix();
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        matrix.postTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
        matrix.postRotate(rotation);
        matrix.postScale(mirrored ? -1 : 1, flipped ? -1 : 1);
        boolean turned = rotation % 180 != 0;
        float scale = Math.max(width / (turned ? bitmapHeight : bitmapWidth),
                height / (turned ? bitmapWidth : bitmapHeight));
        matrix.postScale(scale, scale);
        matrix.postTranslate(width / 2, height / 2);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
        if (highlighted) {
            canvas.drawPath(path, borderPaint);
        }
    }

    /**
     * The picture inside the outline, without the selection border, in this view's coordinates.
     */
    public void drawContent(Canvas canvas) {
        if (displayBitmap == null || displayBitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.clipPath(path);
        canvas.drawBitmap(displayBitmap, fitMatrix(displayBitmap, getWidth(), getHeight()), paint);
        canvas.restore();
    }

    /**
     * The cell as it looks, scaled so that its longer side is size pixels.
     */
    public Bitmap getThumbnail(int size) {
        float scale = size / (float) Math.max(1, Math.max(getWidth(), getHeight()));
        Bitmap thumbnail = Bitmap.createBitmap(Math.max(1, Math.round(getWidth() * scale)),
                Math.max(1, Math.round(getHeight() * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumbnail);
        canvas.scale(scale, scale);
        drawContent(canvas);
        return thumbnail;
    }
}
