/*
 * Returns the absolute path of a named folder in the app's files directory, creating it when
 * asked; the path is returned even if mkdirs fails.
 */
package defaultpackage;

import android.content.Context;

import java.io.File;

/**
 * Folders under the app's private files folder.
 */
public class StorageDirs {

    public static String getDir(Context context, String name, boolean create) {
        File dir = new File(context.getFilesDir(), name);
        if (create && !dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
