// Stand-in for the Pangle (CSJ) ad SDK, a service not rebuilt here: ads "load" at once, with no
// network and no real ad, and report show, reward, complete and close through the app's listeners.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
        void onRewardVideoCached();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);
        void onTimeout();
        void onSplashAdLoad(TTSplashAd ad);
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        // Unlike the Pangle SDK, which fetches over the network and calls back later, each load
        // here answers before returning.
        if (!TTAdSdk.fill) {
            listener.onError(20001, "no fill");
            return;
        }
        listener.onRewardVideoAdLoad(new TTRewardVideoAd());
        listener.onRewardVideoCached();
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    private void loadExpress(AdSlot slot, NativeExpressAdListener listener) {
        if (!TTAdSdk.fill) {
            listener.onError(20001, "no fill");
            return;
        }
        List<TTNativeExpressAd> ads = new ArrayList<>();
        for (int i = 0; i < slot.adCount; i++) ads.add(new TTNativeExpressAd(context));
        listener.onNativeExpressAdLoad(ads);
    }

    /**
     * The timeout argument is ignored.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        if (!TTAdSdk.fill) {
            listener.onError(20001, "no fill");
            return;
        }
        listener.onSplashAdLoad(new TTSplashAd(context));
    }
}
