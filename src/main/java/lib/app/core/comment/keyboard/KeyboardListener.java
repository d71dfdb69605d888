/*
 * On every global layout of the window's decor view, measures how much of its height lies below
 * the visible frame and reports only changes between shown and hidden.
 */
package lib.app.core.comment.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Tells when the soft keyboard opens or closes, from the height the window has left.
 */
public class KeyboardListener {
    public interface Callback {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }

    /**
     * Starts false, so a first layout with no keyboard fires nothing.
     */
    private boolean shown;

    public KeyboardListener(Activity activity, final Callback callback) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int keyboard = root.getHeight() - visible.bottom;
            // More than a quarter counts as a keyboard: with a 2000-pixel root, 800 covered pixels
            // means shown, while 300 does not.
            boolean nowShown = keyboard > root.getHeight() / 4;
            if (nowShown != shown) {
                shown = nowShown;
                if (shown) {
                    callback.onKeyboardShown(keyboard);
                } else {
                    callback.onKeyboardHidden(keyboard);
                }
            }
        });
    }
}
