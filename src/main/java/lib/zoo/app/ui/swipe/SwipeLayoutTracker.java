package lib.zoo.app.ui.swipe;

/**
 * Remembers the one swipe row that is open, so that only it can be swiped until it closes.
 */
public abstract class SwipeLayoutTracker<T> {
    private T openLayout;

    public void setOpenLayout(T layout) {
        openLayout = layout;
    }

    public void clearOpenLayout() {
        openLayout = null;
    }

    /**
     * Compared by identity: with no row open any row may swipe, otherwise only the open row.
     */
    public boolean isSwipeAllowed(T layout) {
        return openLayout == null || openLayout == layout;
    }

    /**
     * openLayout stays set; clearOpenLayout must be called once the row has closed.
     */
    public void closeOpenLayout() {
        if (openLayout != null) {
            close(openLayout);
        }
    }

    protected abstract void close(T layout);
}
