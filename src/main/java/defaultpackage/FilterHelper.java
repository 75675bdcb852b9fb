package defaultpackage;

import com.ox.gpuimage.GPUImageFilter;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The name of the unfiltered choice and how strongly each filter is applied (0 to 1).
 */
public class FilterHelper {
    public static final String DEFAULT_FILTER_NAME = "Original";
    private static final Map<GPUImageFilter, Float> intensities = new WeakHashMap<>();

    public static synchronized void setIntensity(GPUImageFilter filter, float intensity) {
        intensities.put(filter, Math.max(0f, Math.min(1f, intensity)));
    }

    public static synchronized float getIntensity(GPUImageFilter filter) {
        Float intensity = intensities.get(filter);
        return intensity == null ? 1f : intensity;
    }
}
