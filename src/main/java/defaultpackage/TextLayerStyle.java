/*
 * Holds the text, font and colour settings of one text layer, built from a compact JSON object by
 * the nested Parser. Missing keys fall back to the JSON library's optional defaults instead of
 * failing.
 */
package defaultpackage;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

public class TextLayerStyle {

    TextLayerStyle(String text, String font, int size, int justify, int tracking, double line_height, int fill_color, int stroke_color, int stroke_width, boolean outline) {
        this.text = text;
        this.font = font;
        this.size = size;
        this.justify = justify;
        this.tracking = tracking;
        this.lineHeight = line_height;
        this.fillColor = fill_color;
        this.strokeColor = stroke_color;
        this.strokeWidth = stroke_width;
        this.outline = outline;
    }

    /**
     * Mixes text, font, size, justify, tracking, line height and fill colour with factor 31.
     * Stroke colour, stroke width and outline are left out, so styles that differ only there hash
     * alike. text and font must be non-null here.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash = 31 * hash + text.hashCode();
        hash = 31 * hash + font.hashCode();
        hash = 31 * hash + size;
        hash = 31 * hash + justify;
        hash = 31 * hash + tracking;


        final long lineHeightLongBits = Double.doubleToLongBits(lineHeight);
        // Folds the 64-bit line height bits into an int the same way Double.hashCode does.
        hash = 31 * hash + (int) (lineHeightLongBits ^ (lineHeightLongBits >>> 32));


        hash = 31 * hash + fillColor;

        return hash;
    }

    public final static class Parser {

        public static TextLayerStyle parse(JSONObject json) {

            final String text = json.optString("t");
            final String font = json.optString("f");
            final int size = json.optInt("s");
            final int justify = json.optInt("j");
            final int tracking = json.optInt("tr");
            final double lineHeight = json.optDouble("lh");
            JSONArray fc = json.optJSONArray("fc");
            // Channels are fractions from 0 to 1 scaled to 0 to 255, with alpha fixed at 255. For
            // example, [1.0, 0.5, 0.0] gives argb(255, 255, 127, 0). Without the array, the colour
            // is 0.
            final int fillColor = null != fc ? Color.argb(255, (int) (255 * fc.optDouble(0)), (int) (255 * fc.optDouble(1)), (int) (255 * fc.optDouble(2))) : 0;

            JSONArray sc = json.optJSONArray("sc");
            final int strokeColor = null != sc ? Color.argb(255, (int) (255 * sc.optDouble(0)), (int) (255 * sc.optDouble(1)), (int) (255 * sc.optDouble(2))) : 0;

            final int strokeWidth = json.optInt("sw");
            final boolean outline = json.optBoolean("of");

            return new TextLayerStyle(text, font, size, justify, tracking, lineHeight, fillColor, strokeColor, strokeWidth, outline);
        }
    }

    public String text;
    public String font;
    public int size;
    int justify;
    public int tracking;
    double lineHeight;

    public int fillColor;
    public int strokeColor;
    public int strokeWidth;
    public boolean outline;
}
