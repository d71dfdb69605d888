package shared.app.base.util;

import lib.sdk.core.LoadingDialog2;

/**
 * Closes a loading dialog an earlier screen left showing, before a list screen builds its views.
 */
public class DialogUtil {
    public static void dismissAll() {
        LoadingDialog2 dialog = LoadingDialog2.lastShown;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared in every case, so the static field no longer holds the dialog or its Context.
        LoadingDialog2.lastShown = null;
    }
}
