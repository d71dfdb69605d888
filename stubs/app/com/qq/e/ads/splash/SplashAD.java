// Stand-in for the Tencent GDT ad SDK, a service not rebuilt here: ads "load" at once, with no
// network and no real ad, and report show, reward, complete and close through the app's listeners.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final Activity activity;
    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Shows the splash in the container at once; it is dismissed after 3 s. */
    public void fetchAndShowIn(ViewGroup container) {
        if (!GDTADManager.fill) {
            listener.onNoAD(new AdError(5004, "no fill"));
            return;
        }
        container.removeAllViews();
        container.addView(new NativeExpressADView(activity));
        listener.onADLoaded(System.currentTimeMillis() + 60000);
        listener.onADPresent();
        listener.onADExposure();
        // onADTick never comes here; the GDT SDK counts down through it.
        new Handler(Looper.getMainLooper()).postDelayed(listener::onADDismissed, 3000);
    }
}
