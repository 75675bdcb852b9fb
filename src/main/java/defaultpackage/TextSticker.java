/*
 * Turns a string into a sticker whose box is sized from the measured text. setText, and setFont
 * through it, measure every line with textPaint and resize the box around the same centre.
 * drawContent then paints the background and each line inside that box. For an animated sticker it
 * derives opacity or scale from the time modulo 2000 ms. setTextStyle changes only what
 * drawContent reads, so it never resizes the box.
 */
package defaultpackage;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A text on the collage, one line per line break, aligned left (0), centred (1) or right (2),
 * over an optional background colour. An animated text fades in (114) or pops up (115) again and
 * again.
 */
public class TextSticker extends EditableSticker {
    public static final int ANIMATION_FADE = 114;
    public static final int ANIMATION_POP = 115;
    private static final int ANIMATION_DURATION = 2000;

    private String text;
    private int textColor = Color.WHITE;
    private int textAlign = 1;
    private int textBackground;
    private String fontPath;
    private final int animation;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextSticker(String text, float textSize, int animation) {
        // A plain text gets duration 0; an animated one gets the 2000 ms loop length.
        super(animation == 0 ? TYPE_TEXT : TYPE_ANIMATED, null, animation == 0 ? 0 : ANIMATION_DURATION, null);
        this.animation = animation;
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        setText(text);
    }

    public String getText() {
        return text;
    }

    /**
     * The box follows the text's size, so the sticker stays centred where it was.
     */
    public void setText(String text) {
        // The centre is read before width and height are replaced, so the sticker can be moved
        // back onto it.
        float[] centre = getCentre();
        // Null becomes an empty string, which lines() still turns into one empty line.
        this.text = text == null ? "" : text;
        float padding = textPaint.getTextSize() / 3;
        // The width starts at the text size, so an empty text still gets a box: size 30 gives
        // padding 10 and a width of 30 + 20 = 50.
        float widest = textPaint.getTextSize();
        for (String line : lines()) {
            widest = Math.max(widest, textPaint.measureText(line));
        }
        width = widest + padding * 2;
        height = lines().length * textPaint.getFontSpacing() + padding * 2;
        moveCentreTo(centre[0], centre[1]);
    }

    private String[] lines() {
        // A limit of -1 keeps trailing empty lines, so "a\n" counts as two lines and adds a line
        // of height.
        return text.split("\n", -1);
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextAlign() {
        return textAlign;
    }

    public int getTextBackground() {
        return textBackground;
    }

    public void setTextStyle(int color, int align, int alpha, int background) {
        textColor = color;
        textAlign = align;
        textBackground = background;
        setAlpha(alpha);
    }

    public void setFont(Typeface typeface, String path) {
        textPaint.setTypeface(typeface);
        fontPath = path;
        // A new typeface changes glyph widths, so the box is measured again.
        setText(text);
    }

    @Override
    protected void drawContent(Canvas canvas, long time) {
        int alpha = getAlpha();
        float scale = 1f;
        if (animation != 0) {
            // Progress climbs from 0 to 1 over the first second of each 2000 ms loop, then holds
            // at 1. At time 2500 it is 500 / 1000 = 0.5, giving half opacity for a fade or scale
            // 0.75 for a pop.
            float progress = Math.min(1f, time % ANIMATION_DURATION / (ANIMATION_DURATION / 2f));
            if (animation == ANIMATION_FADE) {
                alpha = (int) (alpha * progress);
            } else {
                scale = 0.5f + progress / 2;
            }
        }
        canvas.save();
        // Scaling is about the box centre, so a pop grows in place.
        canvas.scale(scale, scale, width / 2, height / 2);
        if (textBackground != 0) {
            backgroundPaint.setColor(textBackground);
            // The background's own alpha is multiplied by the current opacity: 128 at opacity 127
            // gives 128 * 127 / 255 = 63.
            backgroundPaint.setAlpha(Color.alpha(textBackground) * alpha / 255);
            canvas.drawRect(0, 0, width, height, backgroundPaint);
        }
        textPaint.setColor(textColor);
        // setColor replaces the paint's alpha, so the alpha must be set after it.
        textPaint.setAlpha(alpha);
        float padding = textPaint.getTextSize() / 3;
        // ascent is negative, so the first baseline sits one ascent below the top padding.
        float y = padding - textPaint.ascent();
        for (String line : lines()) {
            float lineWidth = textPaint.measureText(line);
            // Any value other than 0 or 2 centres the line.
            float x = textAlign == 0 ? padding : textAlign == 2 ? width - padding - lineWidth : (width - lineWidth) / 2;
            canvas.drawText(line, x, y, textPaint);
            y += textPaint.getFontSpacing();
        }
        canvas.restore();
    }
}
