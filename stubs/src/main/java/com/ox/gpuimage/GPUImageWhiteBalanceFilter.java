package com.ox.gpuimage;

/**
 * Stand-in for the maker's white-balance filter (a renderer): keeps its temperature.
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

    private float temperature = 5000.0f;

    public GPUImageWhiteBalanceFilter() {
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }
}
