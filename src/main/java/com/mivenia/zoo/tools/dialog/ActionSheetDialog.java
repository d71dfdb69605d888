/*
 * Builds a bottom sheet of tappable text rows inside a plain dialog. builder() must run first,
 * since it creates the dialog and the item column that setCancelable, setCanceledOnTouchOutside,
 * addSheetItem and show use; items appear in the order they are added.
 */
package com.mivenia.zoo.tools.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of choices at the bottom of the screen; a tap runs the item's listener and closes it.
 */
public class ActionSheetDialog {
    private final Context context;
    private Dialog dialog;
    private LinearLayout items;

    public enum SheetItemColor {
        /**
         * Each constant keeps a hex color string that addSheetItem parses for the item's text.
         */
        Blue("#037BFF"), Gray("#8F8F8F"), Red("#FD4A2E");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnItemClickListener {
        void onClick(int which);
    }

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackgroundColor(Color.WHITE);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(items);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnItemClickListener listener) {
        // Numbers items from 1 by the rows already present, so the first item passes 1 and the
        // third passes 3.
        final int which = items.getChildCount() + 1;
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextSize(18);
        item.setGravity(Gravity.CENTER);
        // Padding is in raw pixels, not density-scaled units.
        item.setPadding(0, 36, 0, 36);
        item.setTextColor(Color.parseColor(color.color));
        item.setOnClickListener(v -> {
            // The sheet is closed before the listener runs; the listener is called without a null
            // check.
            dialog.dismiss();
            listener.onClick(which);
        });
        items.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
