// Stand-in for the Pangle (CSJ) ad SDK, a service not rebuilt here: ads "load" at once, with no
// network and no real ad, and report show, reward, complete and close through the app's listeners.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    /** false makes every load answer "no fill" (a test's call sets it). */
    public static boolean fill = true;
    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
