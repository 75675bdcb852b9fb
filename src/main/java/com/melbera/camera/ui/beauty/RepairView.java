package com.melbera.camera.ui.beauty;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Blemish repair: a stroke over a blemish fills each brushed circle from the skin around it (a
 * blend of the four points where its row and column leave the circle). The slider sets the
 * brush size.
 */
public class RepairView extends BigEyesView {

    private RepairOperationListener repairListener;

    public RepairView(Context context) {
        super(context);
        progress = 50;
    }

    public RepairView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = 50;
    }

    public void setOperationListener(RepairOperationListener listener) {
        repairListener = listener;
    }

    @Override
    protected void notifyOperations(int count) {
        if (repairListener != null) {
            repairListener.onOperation(count == 0 ? 0 : 1, count);
        }
    }

    @Override
    protected boolean usesStrokes() {
        return true;
    }

    /**
     * 1 % to 5 % of the image's shorter side over the slider.
     */
    @Override
    protected float operationRadius() {
        return loaded == null ? 0 : Math.max(2f, Math.min(loaded.getWidth(), loaded.getHeight()) * (0.01f + progress / 100f * 0.04f));
    }

    @Override
    protected void apply(int[] pixels, int width, int height, float[] op) {
        float radius = op[0];
        for (int i = 2; i + 1 < op.length; i += 2) {
            heal(pixels, width, height, op[i], op[i + 1], radius);
        }
    }

    private void heal(int[] pixels, int width, int height, float cx, float cy, float radius) {
        // The samples lie just outside the circle, which this call leaves unchanged; only at the
        // image's edge can clamping pull one inside, so only then are they read from a copy.
        int[] src = cx - radius < 1 || cy - radius < 1 || cx + radius + 2 > width || cy + radius + 2 > height
                ? pixels.clone() : pixels;
        int left = Math.max(0, (int) (cx - radius)), right = Math.min(width - 1, (int) (cx + radius));
        int top = Math.max(0, (int) (cy - radius)), bottom = Math.min(height - 1, (int) (cy + radius));
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                float dx = x - cx, dy = y - cy;
                if (dx * dx + dy * dy >= radius * radius) {
                    continue;
                }
                float half = (float) Math.sqrt(radius * radius - dy * dy) + 1;
                float halfV = (float) Math.sqrt(radius * radius - dx * dx) + 1;
                int xl = clamp(Math.round(cx - half), width), xr = clamp(Math.round(cx + half), width);
                int yt = clamp(Math.round(cy - halfV), height), yb = clamp(Math.round(cy + halfV), height);
                float wl = 1f / Math.max(1f, x - xl), wr = 1f / Math.max(1f, xr - x);
                float wt = 1f / Math.max(1f, y - yt), wb = 1f / Math.max(1f, yb - y);
                int[] samples = {src[y * width + xl], src[y * width + xr], src[yt * width + x], src[yb * width + x]};
                float[] weights = {wl, wr, wt, wb};
                float r = 0, g = 0, b = 0, sum = 0;
                for (int s = 0; s < 4; s++) {
                    r += ((samples[s] >> 16) & 0xFF) * weights[s];
                    g += ((samples[s] >> 8) & 0xFF) * weights[s];
                    b += (samples[s] & 0xFF) * weights[s];
                    sum += weights[s];
                }
                int p = src[y * width + x];
                pixels[y * width + x] = (p & 0xFF000000) | ((int) (r / sum) << 16) | ((int) (g / sum) << 8) | (int) (b / sum);
            }
        }
    }

    private static int clamp(int v, int size) {
        return Math.max(0, Math.min(size - 1, v));
    }

    public interface RepairOperationListener {

        /**
         * type is 0 when no repair is left, 1 otherwise; n is the number of repairs.
         */
        void onOperation(int type, int n);
    }
}
