package core.common.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder.
 */
public class ZipHelper {

    /**
     * Streams each entry of the zip at zipPath to the same relative path under destDir, creating
     * folders as needed and overwriting files that already exist.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        // Canonical form turns the folder into an absolute path with "." and ".." resolved before
        // entries are joined to it.
        File root = new File(destDir).getCanonicalFile();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(root, entry.getName()).getCanonicalFile();
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry's folder may have no entry of its own, so its parents are made
                // first.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // One 8 KB buffer is reused for every entry; read returns -1 at the end of the
                    // current entry, which ends the copy.
                    for (int n; (n = in.read(buffer)) > 0; ) os.write(buffer, 0, n);
                }
            }
        }
    }
}
