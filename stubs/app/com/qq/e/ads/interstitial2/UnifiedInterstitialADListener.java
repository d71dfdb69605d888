// Stand-in for the Tencent GDT ad SDK, a service not rebuilt here: ads "load" at once, with no
// network and no real ad, and report show, reward, complete and close through the app's listeners.
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

public interface UnifiedInterstitialADListener {
    void onADReceive();
    void onVideoCached();
    void onNoAD(AdError error);
    void onADOpened();
    void onADExposure();
    void onADClicked();
    void onADLeftApplication();
    void onADClosed();
    void onRenderSuccess();
    void onRenderFail();
}
