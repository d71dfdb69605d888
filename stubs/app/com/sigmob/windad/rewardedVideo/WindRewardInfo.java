// Stand-in for the Sigmob ad SDK, a service not rebuilt here: ads "load" at once, with no network
// and no real ad, and report play start, end and close (with the reward) through the app's listener.
package com.sigmob.windad.rewardedVideo;

public class WindRewardInfo {
    private final boolean complete;

    public WindRewardInfo(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() { return complete; }
}
