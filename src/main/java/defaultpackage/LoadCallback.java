package defaultpackage;

import com.melbera.camera.model.BitmapBean;

/** Told when a picked item could not be decoded. */
public interface LoadCallback {
    void onLoadFailed(BitmapBean bean);
}
