package defaultpackage;

import java.io.File;

/**
 * Deletes files and folders.
 */
public class FileHelper {

    /** Deletes the file, or the folder with all it holds. */
    public static void delete(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
