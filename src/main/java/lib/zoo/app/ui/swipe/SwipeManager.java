/*
 * The one process-wide tracker for SwipeLayout rows; it closes the open row by calling that row's
 * own close().
 */
package lib.zoo.app.ui.swipe;

import com.mivenia.zoo.home.widget.SwipeLayout;

/**
 * The open-row manager of SwipeLayout rows.
 */
public class SwipeManager extends SwipeLayoutTracker<SwipeLayout> {
    private static final SwipeManager INSTANCE = new SwipeManager();

    public static SwipeManager getInstance() {
        return INSTANCE;
    }

    @Override
    protected void close(SwipeLayout layout) {
        layout.close();
    }
}
