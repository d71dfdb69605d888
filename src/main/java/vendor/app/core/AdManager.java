package vendor.app.core;

import android.app.Activity;
import android.content.Context;

import org.cocos2dx.javascript.RewardVideoAd;
import org.cocos2dx.javascript.listener.IRewardVideoAdListener;
import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

import d.z.a.n.MessageEvent;
import vendor.app.core.listener.AdListener;

/**
 * The screens' reward-ad facade over {@link RewardVideoAd}: it hears the ad networks' events and
 * hands them to the screen's {@link AdListener}, and posts MessageEvent "closeAd" when an ad closes.
 */
public class AdManager implements IRewardVideoAdListener {
    private static AdManager instance;
    public String userId = "";
    public String deviceId = "";
    /** Server flag: "1" or "yes" also shows an interstitial with the reward video. */
    public String useCp = "";
    private AdListener listener;
    /** Set once the ad on screen has been reported as shown; every show starts a new ad. */
    private boolean adShown;

    /**
     * Synchronized so two threads can't create two instances.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Only one listener at a time: a new screen's listener replaces the previous one, and null
     * stops forwarding.
     */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void init(Context context, String deviceId) {
        this.deviceId = deviceId;
        // The device id doubles as the ad SDK's uuid.
        RewardVideoAd.getInstance().init(context);
        RewardVideoAd.getInstance().setUuid(deviceId);
    }

    public void preloadAd(Activity activity) {
        RewardVideoAd.getInstance().loadAd(activity, this);
    }

    /** Shows the ad that is already loaded, if any. */
    public void showAd(Activity activity) {
        // Reset so the next ad's on-screen report reaches onAdShow.
        adShown = false;
        RewardVideoAd.getInstance().showAd(activity);
    }

    /** Loads and shows a reward video; platform "big" tries CSJ first, any other picks a network. */
    public void showAd(Context context, String platform) {
        RewardVideoAd ads = RewardVideoAd.getInstance();
        adShown = false;
        // This object is the load's listener, so the ad networks' callbacks land here.
        ads.loadAd(context, this);
        // A null platform is passed as "", which the method comment treats as any platform other
        // than "big".
        ads.loadAndShowRewardAd(platform == null ? "" : platform);
        // Exact, case-sensitive match: "YES" or "true" shows no interstitial.
        if ("1".equals(useCp) || "yes".equals(useCp)) {
            ads.showInteractionAd();
        }
    }

    @Override
    public void onAdPreSuccess() {
        // The SDK's pre-success is forwarded as onAdLoadEnd, and its success as onAdLoaded.
        if (listener != null) listener.onAdLoadEnd();
    }

    @Override
    public void onAdSuccess() {
        if (listener != null) listener.onAdLoaded();
    }

    @Override
    public void onAdFailed(String message) {
        if (listener != null) listener.onAdFailed(message);
    }

    @Override
    public void onReward(HashMap<String, String> data) {
        // Order is fixed: onRewardVerify(), then onRewardVerify(data), then onAdComplete(data),
        // all with the same map.
        if (listener != null) {
            listener.onRewardVerify();
            listener.onRewardVerify(data);
            listener.onAdComplete(data);
        }
    }

    @Override
    public void onVideoPlayComplete() {
        if (listener != null) listener.onVideoPlayComplete();
    }

    @Override
    public void DownloadStart(String message) {
        if (listener != null) listener.onDownloadStart(message);
    }

    @Override
    public void DownloadFinished(String message) {
        if (listener != null) listener.onDownloadFinished(message);
    }

    @Override
    public void DownloadFaild(String message) {
        if (listener != null) listener.onDownloadFailed(message);
    }

    @Override
    public void onVideoPlayClose(long videoDuration) {
        // The closed video's duration is forwarded as onAdResult.
        if (listener != null) listener.onAdResult(videoDuration);
    }

    @Override
    public void onLandingPageOpen() {
        // Opening the landing page also counts as the ad being shown.
        reportShown();
    }

    /** Every network reports its ad on screen (GDT twice): the screen hears it once per ad. */
    private void reportShown() {
        if (adShown) return;
        adShown = true;
        if (listener != null) listener.onAdShow();
    }

    @Override
    public void onLandingPageClose() {
        // onAdClose comes before onAdClosed.
        if (listener != null) {
            listener.onAdClose();
            listener.onAdClosed();
        }
        // Posted even with no listener set, on the thread that delivered the close.
        EventBus.getDefault().post(MessageEvent.create("closeAd", 0));
    }

    @Override
    public void onAdClick(long curPosition) {
        if (listener != null) listener.onAdClicked();
    }

    @Override
    public void onVideoPlayStart() {
        // onAdShow, at most once, comes before onVideoPlayStart.
        reportShown();
        if (listener != null) listener.onVideoPlayStart();
    }

    @Override
    public void onVideoPlayError(String s) {
        // The error text is dropped; the screen gets only onAdError().
        if (listener != null) listener.onAdError();
    }
}
