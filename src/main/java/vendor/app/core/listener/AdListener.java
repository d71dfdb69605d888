/*
 * Base class with an empty body for every reward-ad callback, so a screen overrides only the ones
 * it needs and AdManager can forward each network event after a null check alone.
 */
package vendor.app.core.listener;

import java.util.HashMap;

/**
 * What a screen hears of a reward ad. Every callback does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdLoadEnd() {}
    public void onAdShow() {}
    public void onAdClicked() {}
    public void onVideoPlayStart() {}
    public void onVideoPlayComplete() {}
    /**
     * On a reward, AdManager calls this method, then onRewardVerify with the data map, then
     * onAdComplete with the same map.
     */
    public void onRewardVerify() {}
    public void onRewardVerify(HashMap playMap) {}
    public void onAdComplete(HashMap result) {}
    public void onAdResult(long result) {}
    public void onAdMessage(String msg) {}
    public void onAdFailed(String msg) {}
    public void onAdError() {}
    public void onAdSkipped() {}
    public void onAdClose() {}
    public void onAdClosed() {}
    public void onDownloadStart(String url) {}
    public void onDownloadActive(long status) {}
    public void onDownloadProgress(long progress) {}
    public void onDownloadPaused(long progress) {}
    public void onDownloadFailed(String url) {}
    public void onDownloadFinished(String url) {}
    public void onInstalled(String url) {}
}
