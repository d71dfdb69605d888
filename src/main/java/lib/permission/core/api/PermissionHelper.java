/*
 * Filters the given permissions down to those not yet granted and requests only those, from an
 * activity or a fragment, so the result arrives in that caller's onRequestPermissionsResult.
 */
package lib.permission.core.api;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Asks for the runtime permissions not granted yet. REQUEST_INSTALL_PACKAGES is granted in the
 * system settings, not at run time, so it is left out of the request.
 */
public class PermissionHelper {

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        String[] missing = missing(activity, permissions);
        // An empty array makes no request, so no result callback comes either.
        if (missing.length > 0) {
            activity.requestPermissions(missing, requestCode);
        }
    }

    public static void requestPermissions(Fragment fragment, int requestCode, String[] permissions) {
        // requireContext throws if the fragment is not attached.
        String[] missing = missing(fragment.requireContext(), permissions);
        if (missing.length > 0) {
            fragment.requestPermissions(missing, requestCode);
        }
    }

    private static String[] missing(Context context, String[] permissions) {
        ArrayList<String> missing = new ArrayList<>();
        // Below Android M, permissions are granted at install, so nothing counts as missing: a
        // request for CAMERA there does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (!Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)
                        && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        return missing.toArray(new String[0]);
    }
}
