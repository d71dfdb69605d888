package shared.app.core.ui;

import android.view.View;

/**
 * findViewById with the caller's view type.
 */
public class ViewFinder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, int id) {
        // Unchecked: a wrong T fails with ClassCastException at the caller's assignment. A missing
        // id gives null.
        return (T) root.findViewById(id);
    }
}
