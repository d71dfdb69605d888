// Stand-in for the Sigmob ad SDK, a service not rebuilt here: ads "load" at once, with no network
// and no real ad, and report play start, end and close (with the reward) through the app's listener.
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;

import com.sigmob.windad.WindAdError;

import java.util.Map;

public class WindRewardedVideoAd {
    /** false makes every load answer "no fill" (a test's call sets it). */
    public static boolean fill = true;
    private final WindRewardAdRequest request;
    private WindRewardedVideoAdListener listener;
    private boolean ready;

    public WindRewardedVideoAd(Activity activity, WindRewardAdRequest request) {
        this.request = request;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (!fill) {
            listener.onVideoAdLoadError(new WindAdError("no fill"), request.placementId);
            return;
        }
        ready = true;
        listener.onVideoAdLoadSuccess(request.placementId);
    }

    public boolean isReady() {
        return ready;
    }

    /** Plays the "video" through to its end. */
    public void show(Activity activity, Map<String, Object> options) {
        ready = false;
        listener.onVideoAdPlayStart(request.placementId);
        listener.onVideoAdPlayEnd(request.placementId);
        listener.onVideoAdClosed(new WindRewardInfo(true), request.placementId);
    }
}
