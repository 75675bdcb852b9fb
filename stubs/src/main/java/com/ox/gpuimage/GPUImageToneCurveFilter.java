package com.ox.gpuimage;

/**
 * Stand-in for the maker's tone-curve filter (a renderer): holds no curve, draws nothing.
 */
public class GPUImageToneCurveFilter extends GPUImageFilter {

    public GPUImageToneCurveFilter() {
    }
}
