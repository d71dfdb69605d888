// Stand-in for the Sigmob ad SDK, a service not rebuilt here: ads "load" at once, with no network
// and no real ad, and report play start, end and close (with the reward) through the app's listener.
package com.sigmob.windad.rewardedVideo;

import java.util.Map;

public class WindRewardAdRequest {
    final String placementId;

    public WindRewardAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }
}
