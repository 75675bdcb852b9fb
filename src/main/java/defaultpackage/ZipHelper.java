/*
 * Reads a zip on disk through ZipFile, either collecting the names of its file entries or writing
 * every entry under a target directory. Both methods open the archive, walk its entries in the
 * archive's order and close it in a finally block, so it is released on success and on failure
 * alike.
 */
package defaultpackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads and unpacks zip packages.
 */
public class ZipHelper {

    /** The names of the files in the zip. */
    public static ArrayList<String> listEntries(File zip) throws IOException {
        ArrayList<String> names = new ArrayList<>();
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Directory entries are skipped, so an archive holding only folders gives an empty
                // list.
                if (!entry.isDirectory()) {
                    names.add(entry.getName());
                }
            }
        } finally {
            zipFile.close();
        }
        return names;
    }

    /** Unpacks the zip into destDir. */
    public static void unzip(File zip, String destDir) throws IOException {
        File dest = new File(destDir);
        // Canonical paths resolve ".." and links, so the check below compares real locations; the
        // prefix ends with a separator so a sibling such as /data/outer does not pass as inside
        // /data/out.
        String destRoot = dest.getCanonicalPath();
        String destPrefix = destRoot.endsWith(File.separator) ? destRoot : destRoot + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dest, entry.getName());
                String outPath = out.getCanonicalPath();
                // For dest /data/out an entry named "../x" resolves to /data/x and aborts the
                // unpack with an IOException; files written before it stay on disk.
                if (!outPath.equals(destRoot) && !outPath.startsWith(destPrefix)) {
                    throw new IOException("Entry is outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made first because an archive may list a file before its
                // folder entry, or with none at all.
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
