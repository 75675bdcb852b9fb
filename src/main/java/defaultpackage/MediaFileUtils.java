package defaultpackage;

import java.io.File;

/** Media file helpers. */
public class MediaFileUtils {
    /**
     * A live photo is a short clip kept beside a still of the same name (clip.mp4 with clip.jpg);
     * the gallery marks it instead of offering to play it.
     */
    public static boolean isLivePhoto(String path) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        return dot > 0 && new File(path.substring(0, dot) + ".jpg").isFile();
    }
}
