package defaultpackage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

/**
 * One text on a photo. It is drawn into a bitmap at its font size and shown in a box (window
 * coordinates) around its centre, scaled and rotated. Its place on the image is kept in image
 * pixels, so that it follows the photo when the photo is zoomed or panned (layout).
 */
public class TextBean {

    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;
    private static final int DEFAULT_FONT_SIZE = 28;

    private String text;
    private int color = Color.WHITE;
    private int alpha = 255;
    private int fontId;
    private int fontSize = DEFAULT_FONT_SIZE;
    private Typeface typeface = Typeface.DEFAULT;
    private String fontPath;
    private boolean active = true;
    private boolean selected;
    private boolean bold;
    private boolean shadow;
    private float centerX;
    private float centerY;
    private float scale = 1f;
    private float rotation;
    private Bitmap bitmap;
    /** Image matrix when the text was placed, set by applyMatrix. */
    private Matrix placedMatrix;
    /** Centre in image pixels and scale per image pixel, known after the first layout. */
    private float[] anchor;
    /** {left, top, scale} of the image on screen at the last layout. */
    private float[] lastImage;

    public TextBean(String text, float centerX, float centerY) {
        this.text = text;
        this.centerX = centerX;
        this.centerY = centerY;
        render();
    }

    public boolean isValid() {
        return active && text != null && text.length() > 0;
    }

    public boolean isClipFree() {
        return false;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isShadow() {
        return shadow;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public int getFontId() {
        return fontId;
    }

    public int getFontSize() {
        return fontSize;
    }

    public float getRotation() {
        return rotation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setText(String text) {
        this.text = text;
        render();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setFont(int fontId, int fontSize) {
        this.fontId = fontId;
        this.fontSize = fontSize;
        render();
    }

    public void setColor(int color) {
        this.color = color;
        render();
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
        render();
    }

    public void setTypeface(Typeface typeface, String fontPath) {
        this.typeface = typeface == null ? Typeface.DEFAULT : typeface;
        this.fontPath = fontPath;
        render();
    }

    /**
     * The unrotated box in window coordinates.
     */
    public RectF getRect() {
        float halfW = bitmap.getWidth() * scale / 2f;
        float halfH = bitmap.getHeight() * scale / 2f;
        return new RectF(centerX - halfW, centerY - halfH, centerX + halfW, centerY + halfH);
    }

    /**
     * The scale/rotate handle, on the box's bottom-right corner.
     */
    public RectF getRotateRect() {
        RectF rect = getRect();
        return handle(rect.right, rect.bottom);
    }

    /**
     * The delete handle, on the box's top-left corner.
     */
    public RectF getCloseRect() {
        RectF rect = getRect();
        return handle(rect.left, rect.top);
    }

    private static RectF handle(float x, float y) {
        float half = TouchSizes.C_SIZE_EDIT_HANDLE / 2f;
        return new RectF(x - half, y - half, x + half, y + half);
    }

    /**
     * Maps a window point into the unrotated box's space.
     */
    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        matrix.setRotate(-rotation, centerX, centerY);
        return matrix;
    }

    /**
     * Records the image matrix under which the text was placed.
     */
    public void applyMatrix(Matrix imageMatrix) {
        placedMatrix = new Matrix(imageMatrix);
    }

    public void moveBy(float dx, float dy) {
        centerX += dx;
        centerY += dy;
        reanchor();
    }

    /**
     * The handle moved from (x0, y0) to (x1, y1): the box scales by the change of the handle's
     * distance from the centre and turns by the change of its angle.
     */
    public void scaleOrRotate(float x0, float y0, float x1, float y1) {
        double d0 = Math.hypot(x0 - centerX, y0 - centerY);
        double d1 = Math.hypot(x1 - centerX, y1 - centerY);
        if (d0 > 0 && d1 > 0) {
            float minScale = TouchSizes.C_SIZE_EDIT_HANDLE / (float) Math.max(1, Math.min(bitmap.getWidth(), bitmap.getHeight()));
            scale = Math.max(minScale, (float) (scale * d1 / d0));
            rotation += (float) Math.toDegrees(Math.atan2(y1 - centerY, x1 - centerX) - Math.atan2(y0 - centerY, x0 - centerX));
        }
        reanchor();
    }

    /**
     * Places the text again for the image's matrix: the image is at viewRect's top-left plus the
     * matrix's translation, scaled by it.
     */
    public void layout(RectF drawableBounds, RectF imageRect, Matrix imageMatrix, Matrix editMatrix, RectF viewRect) {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        float[] image = {viewRect.left + values[Matrix.MTRANS_X], viewRect.top + values[Matrix.MTRANS_Y], values[Matrix.MSCALE_X]};
        if (anchor == null) {
            float[] placed = image;
            if (placedMatrix != null) {
                placedMatrix.getValues(values);
                placed = new float[]{viewRect.left + values[Matrix.MTRANS_X], viewRect.top + values[Matrix.MTRANS_Y], values[Matrix.MSCALE_X]};
            }
            lastImage = placed;
            reanchor();
        }
        lastImage = image;
        centerX = image[0] + anchor[0] * image[2];
        centerY = image[1] + anchor[1] * image[2];
        scale = anchor[2] * image[2];
    }

    private void reanchor() {
        if (lastImage != null && lastImage[2] != 0) {
            anchor = new float[]{(centerX - lastImage[0]) / lastImage[2], (centerY - lastImage[1]) / lastImage[2], scale / lastImage[2]};
        }
    }

    private void render() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize * DENSITY);
        paint.setTypeface(typeface);
        paint.setColor(color);
        paint.setAlpha(alpha);
        String[] lines = (text == null || text.length() == 0 ? " " : text).split("\n");
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = Math.max(1f, metrics.descent - metrics.ascent);
        int pad = (int) (4 * DENSITY);
        bitmap = Bitmap.createBitmap((int) Math.ceil(width) + 2 * pad, (int) Math.ceil(lineHeight * lines.length) + 2 * pad,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], pad, pad - metrics.ascent + i * lineHeight, paint);
        }
    }
}
