package common.base.app.utils;

import android.content.Context;

/**
 * dp to pixels for the screen's density.
 */
public class DensityUtil {
    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5 px.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
