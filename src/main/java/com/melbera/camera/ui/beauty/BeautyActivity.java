package com.melbera.camera.ui.beauty;

import com.ox.gpuimage.EnLargerFilter;
import com.ox.gpuimage.GPUImageFilter;
import com.ox.gpuimage.GPUImageWhiteBalanceAndToneCurveFilter;
import com.ox.gpuimage.GPUImageWhiteBalanceFilter;
import com.ox.gpuimage.TwinEnLargerFilter;

import android.graphics.PointF;

/**
 * Home of the beauty filters' FilterHolder; the code uses no other part of this class.
 */
public class BeautyActivity {

    /**
     * Maps the beauty bar's values onto a filter's parameters. Calls that do not fit the filter's
     * kind are ignored.
     */
    public static class FilterHolder {

        private final GPUImageFilter filter;

        public FilterHolder(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * Level 0..100 sets the white balance: 50 is neutral (5000 K), each step 20 K warmer.
         */
        public void setLevel(int level) {
            if (filter instanceof GPUImageWhiteBalanceFilter) {
                ((GPUImageWhiteBalanceFilter) filter).setTemperature(5000f + (level - 50) * 20f);
            }
        }

        /**
         * Tone 0..100 sets the strength of the tone curve.
         */
        public void setTone(int tone) {
            if (filter instanceof GPUImageWhiteBalanceAndToneCurveFilter) {
                ((GPUImageWhiteBalanceAndToneCurveFilter) filter).setToneLevel(tone / 100f);
            }
        }

        public void setParams(float scale, float radius, PointF center) {
            if (filter instanceof EnLargerFilter) {
                ((EnLargerFilter) filter).setParams(scale, radius, center);
            }
        }

        public void setParams(float scale1, float radius1, PointF center1, float scale2, float radius2, PointF center2) {
            if (filter instanceof TwinEnLargerFilter) {
                ((TwinEnLargerFilter) filter).setParams(scale1, radius1, center1, scale2, radius2, center2);
            }
        }
    }
}
