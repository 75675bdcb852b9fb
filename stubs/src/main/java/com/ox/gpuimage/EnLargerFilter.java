package com.ox.gpuimage;

import android.graphics.PointF;

/**
 * Stand-in for the maker's bulge filter (a renderer): one region given by scale, radius (a
 * fraction of the image width) and centre (fractions of the image size); it only keeps them.
 */
public class EnLargerFilter extends GPUImageFilter {

    private float scale;
    private float radius;
    private PointF center;

    public EnLargerFilter(float scale, float radius, PointF center) {
        setParams(scale, radius, center);
    }

    public void setParams(float scale, float radius, PointF center) {
        this.scale = scale;
        this.radius = radius;
        this.center = center;
    }
}
