package com.ox.gpuimage;

/**
 * Stand-in for the maker's GPUImage filter base (OpenGL ES shader work, a renderer). A filter
 * here only holds its parameters; views and GPUImage show bitmaps unchanged.
 */
public class GPUImageFilter {

    public GPUImageFilter() {
    }
}
