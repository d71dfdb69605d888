package core.update.base.util;

import android.content.Context;

import java.io.File;

/**
 * Clears an APK left by an earlier update before a new check.
 */
public class ApkFiles {
    public static boolean prepare(Context context, String apkPath) {
        File old = new File(apkPath);
        // True only when a file was there and got deleted; false when there was none.
        return old.exists() && old.delete();
    }
}
