package defaultpackage;

import java.io.File;

/**
 * Where downloaded packages are saved.
 */
public class DownloadChecker {

    /** The folder of sticker packs. */
    public static final String extraDir = StorageDirs.getDir(AppContextHolder.getContext(), "extra", true);

    public static String getSavePath(String dir, String pkgName) {
        return dir + File.separator + pkgName;
    }

    /** Whether the sticker pack's file is saved. */
    public static boolean isDownloaded(String pkgName) {
        return new File(getSavePath(extraDir, pkgName)).exists();
    }
}
