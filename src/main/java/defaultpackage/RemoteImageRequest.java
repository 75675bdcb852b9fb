package defaultpackage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.melbera.camera.R;

import com.ox.component.utils.thread.ThreadPool;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a picture that an installed plugin package carries in its assets, by its path below the
 * item's root URL (for example "preview1.png"), through the plugin's Resources.
 */
public class RemoteImageRequest {

    private final Resources resources;
    private String path;

    private RemoteImageRequest(Resources resources) {
        this.resources = resources;
    }

    public static RemoteImageRequest with(Resources resources) {
        return new RemoteImageRequest(resources);
    }

    public RemoteImageRequest load(String path) {
        this.path = path;
        return this;
    }

    /** Decodes the picture on the calling thread; null when the plugin has no such asset. */
    public Bitmap asBitmap() {
        try (InputStream in = resources.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Decodes the picture off the UI thread and shows it; the view keeps its image on failure. */
    public void into(final ImageView imageView) {
        imageView.setTag(R.id.remote_image_path, path);
        final String requested = path;
        ThreadPool.runOnNonUIThread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = asBitmap();
                ThreadPool.runUITask(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && requested.equals(imageView.getTag(R.id.remote_image_path))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
