package lib.permission.core.api;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

/**
 * Asks for the runtime permissions not granted yet. REQUEST_INSTALL_PACKAGES is granted in the
 * system settings, not at run time, so it is left out of the request.
 */
public class PermissionHelper {

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)
                    && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }
}
