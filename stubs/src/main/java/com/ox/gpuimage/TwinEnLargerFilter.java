package com.ox.gpuimage;

import android.graphics.PointF;

/**
 * Stand-in for the maker's two-region bulge filter (a renderer): it only keeps both regions.
 */
public class TwinEnLargerFilter extends GPUImageFilter {

    private final EnLargerFilter first;
    private final EnLargerFilter second;

    public TwinEnLargerFilter(float scale1, float radius1, PointF center1, float scale2, float radius2, PointF center2) {
        first = new EnLargerFilter(scale1, radius1, center1);
        second = new EnLargerFilter(scale2, radius2, center2);
    }

    public void setParams(float scale1, float radius1, PointF center1, float scale2, float radius2, PointF center2) {
        first.setParams(scale1, radius1, center1);
        second.setParams(scale2, radius2, center2);
    }
}
