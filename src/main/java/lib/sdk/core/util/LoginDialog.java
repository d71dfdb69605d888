/*
 * Shows an alert asking the user to log in first. Its positive button starts the Login activity
 * from the given activity, and the negative button has no listener, so it only dismisses the
 * alert.
 */
package lib.sdk.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.mivenia.zoo.Login;

/**
 * Tells the user to log in, with a button that opens the login screen.
 */
public class LoginDialog {
    public void show(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("请先登录")
                .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, Login.class));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
