// Replacement for xiasuhuei321 LoadingDialog (not served here): a loading dialog with a text size.
package com.xiasuhuei321.loadingdialog.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class LoadingDialog {
    private final Dialog dialog;
    private final TextView text;

    public LoadingDialog(Context context) {
        dialog = new Dialog(context);
        text = new TextView(context);
        text.setText("加载中…");
        dialog.setContentView(text);
    }

    public LoadingDialog setTextSize(float size) {
        text.setTextSize(size);
        return this;
    }

    public void close() {
        if (dialog.isShowing()) dialog.dismiss();
    }
}
