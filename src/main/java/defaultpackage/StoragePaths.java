package defaultpackage;

import android.os.Environment;

import java.io.File;

/**
 * Where saved pictures and video frames go.
 */
public class StoragePaths {

    /** Saved pictures, ending with a separator. */
    public static final String IMAGE_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            + File.separator + "MelberaCamera" + File.separator;

    public static final String VIDEO_CACHE_DIR = StorageDirs.getDir(AppContextHolder.getContext(), "video_cache", true);
}
