/*
 * Builds a modal loading dialog in code: a centred vertical box holding a spinner and, when given,
 * a white message, shown at once and stored in lastShown so DialogUtil.dismissAll can close it
 * later from another screen.
 */
package lib.sdk.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal spinner with an optional message.
 */
public class LoadingDialog2 extends Dialog {
    /** The one shown last, for closing what a screen left open. */
    public static LoadingDialog2 lastShown;

    private LoadingDialog2(Context context) {
        super(context);
    }

    public static LoadingDialog2 show(Context context, CharSequence message, boolean indeterminate,
                                      boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog2 dialog = new LoadingDialog2(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(48, 48, 48, 48);
        // ARGB colour with alpha 0xCC (204 of 255, about 80 percent) over black.
        box.setBackgroundColor(0xCC000000);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(indeterminate);
        box.addView(spinner);
        // A null or empty message leaves the spinner alone in the box.
        if (message != null && message.length() > 0) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            box.addView(text);
        }
        // This must come before setContentView, because Android refuses window feature requests
        // once content is set.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        // Each call overwrites this field, so only the newest dialog is tracked.
        lastShown = dialog;
        return dialog;
    }
}
