package com.ox.gpuimage;

/**
 * Stand-in for the maker's white balance plus tone curve filter (a renderer): keeps its values.
 */
public class GPUImageWhiteBalanceAndToneCurveFilter extends GPUImageWhiteBalanceFilter {

    private float toneLevel;

    public GPUImageWhiteBalanceAndToneCurveFilter() {
    }

    public void setToneLevel(float toneLevel) {
        this.toneLevel = toneLevel;
    }
}
