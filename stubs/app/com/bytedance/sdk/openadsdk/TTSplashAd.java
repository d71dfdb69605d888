// Stand-in for the Pangle (CSJ) ad SDK, a service not rebuilt here: ads "load" at once, with no
// network and no real ad, and report show, reward, complete and close through the app's listeners.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTSplashAd {
    private final TextView view;

    TTSplashAd(Context context) {
        view = new TextView(context);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF3366CC);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onAdSkip();
        void onAdTimeOver();
    }

    public View getSplashView() {
        return view;
    }

    /** The splash shows at once and times out after 3 s. */
    public void setSplashInteractionListener(final AdInteractionListener listener) {
        // This reports show before the view is on screen, unlike the real splash.
        listener.onAdShow(view, 0);
        new Handler(Looper.getMainLooper()).postDelayed(listener::onAdTimeOver, 3000);
    }
}
