package lib.sdk.core.util;

import lib.sdk.core.model.UserSession;

/**
 * Periodic status refresh: reloads the stored session.
 */
public class StatusUpdater {
    /**
     * Does nothing until some UserSession has run init().
     */
    public static void update(boolean force) {
        if (UserSession.instance != null) {
            UserSession.instance.refresh();
        }
    }
}
