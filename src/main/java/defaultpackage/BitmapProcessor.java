/*
 * Builds summed-area tables for each colour channel once. Each pixel then gets its neighbourhood
 * mean in constant time from four table entries, so the cost does not grow with the radius. Each
 * pixel moves toward that mean by a weight that shrinks as its brightness departs from the mean,
 * and is then raised by a fixed lift. Alpha is kept as it was.
 */
package defaultpackage;

import android.graphics.Bitmap;

/**
 * Skin smoothing on the CPU: an edge-preserving box blur (pixels close in brightness to their
 * neighbourhood take its mean, edges keep their detail) with a slight lift in brightness.
 */
public class BitmapProcessor {

    /**
     * Returns a smoothed copy of source. strength runs from 0 (unchanged) to 20 (strongest).
     */
    public static Bitmap process(Bitmap source, int strength) {
        // Out-of-range strengths are clamped, so -5 acts as 0 and 30 acts as 20.
        int s = Math.max(0, Math.min(20, strength));
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        if (s > 0) {
            // The radius grows with image size and strength: a 1200x900 image at strength 20 gives
            // 900/150 + 20/4 = 11.
            int radius = Math.max(1, Math.min(w, h) / 150 + s / 4);
            int[][] sums = integral(pixels, w, h);
            float amount = s / 20f;
            // The lift adds up to 12 levels per channel at strength 20, applied even where k is 0.
            float lift = s * 0.6f;
            for (int y = 0; y < h; y++) {
                // Windows are clipped at the borders, and n counts only the pixels inside them, so
                // edge means are not pulled toward black.
                int y0 = Math.max(0, y - radius), y1 = Math.min(h, y + radius + 1);
                for (int x = 0; x < w; x++) {
                    int x0 = Math.max(0, x - radius), x1 = Math.min(w, x + radius + 1);
                    int n = (x1 - x0) * (y1 - y0);
                    int p = pixels[y * w + x];
                    int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
                    float mr = boxSum(sums[0], w, x0, y0, x1, y1) / (float) n;
                    float mg = boxSum(sums[1], w, x0, y0, x1, y1) / (float) n;
                    float mb = boxSum(sums[2], w, x0, y0, x1, y1) / (float) n;
                    float diff = Math.abs((r + g + b) - (mr + mg + mb)) / 3f;
                    // The weight is the full amount when diff is 0 and falls linearly to none at
                    // 30 levels; at strength 10 with diff 15 it is 0.5 * 0.5 = 0.25.
                    float k = amount * Math.max(0f, 1f - diff / 30f);
                    pixels[y * w + x] = (p & 0xFF000000)
                            | (clamp(r + (mr - r) * k + lift) << 16)
                            | (clamp(g + (mg - g) * k + lift) << 8)
                            | clamp(b + (mb - b) * k + lift);
                }
            }
        }
        // The result always goes into a new bitmap, even at strength 0, so source is never
        // changed.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static int[][] integral(int[] pixels, int w, int h) {
        // The tables carry an extra zero row and column, so boxSum needs no bounds checks; entry
        // (y+1, x+1) holds the sum of every pixel up to and including (x, y).
        int[][] sums = new int[3][(w + 1) * (h + 1)];
        for (int y = 0; y < h; y++) {
            int rr = 0, rg = 0, rb = 0;
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                rr += (p >> 16) & 0xFF;
                rg += (p >> 8) & 0xFF;
                rb += p & 0xFF;
                int i = (y + 1) * (w + 1) + x + 1;
                int above = y * (w + 1) + x + 1;
                sums[0][i] = sums[0][above] + rr;
                sums[1][i] = sums[1][above] + rg;
                sums[2][i] = sums[2][above] + rb;
            }
        }
        return sums;
    }

    private static int boxSum(int[] sum, int w, int x0, int y0, int x1, int y1) {
        int stride = w + 1;
        // Inclusion-exclusion over the four corners; x1 and y1 are exclusive, so the box covers
        // x0..x1-1 by y0..y1-1.
        return sum[y1 * stride + x1] - sum[y0 * stride + x1] - sum[y1 * stride + x0] + sum[y0 * stride + x0];
    }

    static int clamp(float v) {
        // Fractions are truncated, so 254.9 becomes 254.
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }
}
