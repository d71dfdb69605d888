/*
 * The one process-wide tracker for SwipeLayoutSecond rows; it keeps its own open row, so an open
 * row of this kind never blocks swiping a SwipeLayout row.
 */
package lib.zoo.app.ui.swipe;

import com.mivenia.zoo.home.widget.SwipeLayoutSecond;

/**
 * The open-row manager of SwipeLayoutSecond rows, separate from SwipeLayout's.
 */
public class SwipeManagerSecond extends SwipeLayoutTracker<SwipeLayoutSecond> {
    private static final SwipeManagerSecond INSTANCE = new SwipeManagerSecond();

    public static SwipeManagerSecond getInstance() {
        return INSTANCE;
    }

    @Override
    protected void close(SwipeLayoutSecond layout) {
        layout.close();
    }
}
