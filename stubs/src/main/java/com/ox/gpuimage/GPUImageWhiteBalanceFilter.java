package com.ox.gpuimage;

/**
 * Stand-in for the maker's white-balance filter (a renderer): keeps its temperature and tint.
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

    private float temperature = 5000.0f;
    private float tint;

    public GPUImageWhiteBalanceFilter() {
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setTint(float tint) {
        this.tint = tint;
    }
}
