// Stand-in for the Pangle (CSJ) ad SDK, a service not rebuilt here: ads "load" at once, with no
// network and no real ad, and report show, reward, complete and close through the app's listeners.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /**
     * This asks for nothing, while the real manager requests permissions.
     */
    public void requestPermissionIfNecessary(Context context) {
    }
}
