package defaultpackage;

import android.graphics.Bitmap;

import com.ox.gpuimage.GPUImageFilter;

/**
 * A filter whose frames come from a provider, one per position in milliseconds.
 */
public class FrameSourceFilter extends GPUImageFilter {

    public interface FrameProvider {
        Bitmap getFrameBitmap(long position);
    }

    private final FrameProvider provider;
    private boolean needRecycle = true;

    public FrameSourceFilter(FrameProvider provider) {
        this.provider = provider;
    }

    /**
     * Whether a frame may be recycled once used; not when the provider reuses one bitmap.
     */
    public void setNeedRecycle(boolean needRecycle) {
        this.needRecycle = needRecycle;
    }

    public boolean isNeedRecycle() {
        return needRecycle;
    }

    public Bitmap getFrameBitmap(long position) {
        return provider.getFrameBitmap(position);
    }
}
