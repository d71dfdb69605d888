/*
 * Installs a touch listener that hides the soft keyboard on the first finger-down of each gesture
 * on the list.
 */
package lib.app.core.comment.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A touch on the comment list puts the soft keyboard away.
 */
public class RecyclerViewUtil {
    public void attach(final RecyclerView recyclerView) {
        recyclerView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                InputMethodManager keyboard = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            // Returning false leaves the event unconsumed, so scrolling and item taps still work.
            return false;
        });
    }
}
