/*
 * Brokers rewarded video, splash, banner and interstitial ads across three ad SDKs, called csj,
 * gdt and sigmob, from one shared singleton. For reward and splash ads it picks a network at
 * random from a comma-separated list and moves on to another pick when a load fails. Each private
 * helper wraps one SDK. It reports a load's outcome through the one-method Callback as "ok" or
 * "error", and sends playback, reward, click and download events straight to the
 * IRewardVideoAdListener in callback. The outer class and the helpers share mutable state such as
 * mContext, is_video_type, now_is_ready and fail_load_ad_num, so a show has to follow a successful
 * load on the same network. Reward requests carry uuid and sign to the networks, which use them as
 * user id and extra data.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import core.common.base.cache.DataStore;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.rewardedVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.cocos2dx.javascript.listener.IRewardVideoAdListener;
import org.cocos2dx.javascript.listener.ISplashAdListener;

public class RewardVideoAd {

    /**
     * Container the splash ad is drawn into. loadSplashAd stores it, and the UI-thread runnable
     * reads it back when the load starts.
     */
    private ViewGroup vg_splash;

    /**
     * loadNow replaces this map with whatever DataStore returns under "init_info", so after that
     * call it may be null.
     */
    public HashMap<String, Object> init_info=new HashMap<>();
    public HashMap<String, Object> splash_fm_info=new HashMap<>();
    public HashMap<String, Object> ad_info=new HashMap<>();

    /**
     * Per-network settings. The helpers read only "reward_posid" from csj_info, gdt_info and
     * sigmob_info, calling get(...).toString(), so that key must exist or the load throws a
     * NullPointerException.
     */
    HashMap<String, Object> csj_info=new HashMap<>();
    HashMap<String, Object> gdt_info=new HashMap<>();
    HashMap<String, Object> sigmob_info=new HashMap<>();
    HashMap<String, Object> quys_info=new HashMap<>();
    HashMap<String, Object> oneway_info=new HashMap<>();

    {
        // Reward slot ids of the networks, placeholders like their other YOUR_* ids.
        csj_info.put("reward_posid", "YOUR_CSJ_REWARD_CODE_ID");
        gdt_info.put("reward_posid", "YOUR_GDT_REWARD_POS_ID");
        sigmob_info.put("reward_posid", "YOUR_SIGMOB_REWARD_POS_ID");
    }

    /**
     * When true, banners still load, but neither the gdt nor the csj banner path adds the ad view
     * to the container.
     */
    public boolean is_need_close_banner=false;

    private static final String TAG = "RewardVideoAd";

    /**
     * Splash listener shared by both splash helpers for success, click and close. Set only by
     * loadSplashAd.
     */
    private ISplashAdListener callback_splash;
    /**
     * Reward listener that every reward helper calls directly. loadAd must set it before any
     * reward load or show, or the first callback hits a null reference.
     */
    private IRewardVideoAdListener callback;

    /**
     * Static, and overwritten by init, loadAd, loadSplashAd and showAd. Splash, interstitial and
     * reward show paths cast it to Activity, so the most recently supplied context must be an
     * Activity for those paths.
     */
    private static Context mContext;

    private static boolean sInit = false;

    /**
     * Stays 0 until GdtRewardHelper.init sets it to 1. The gdt splash load checks it so the SDK is
     * initialised at most once by that path.
     */
    private static int gdt_init=0;
    private static int SigmobAd_init=0;

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly constructed
     * instance to another thread.
     */
    private static volatile RewardVideoAd sInst = null;

    private static Handler handler;

    /**
     * Shared generator for the 80/20 network split used by banners and interstitials.
     */
    private static final Random RANDOM = new Random();

    /**
     * Cache obtained from mContext through DataStore.getInstance. loadNow reads the saved init and
     * splash maps from it.
     */
    protected DataStore mcache;

    /**
     * One helper per network, reused across loads. Each new load overwrites the helper's Callback,
     * so only the latest request's result reaches a caller.
     */
    private GdtRewardHelper gdtHelper = new GdtRewardHelper();
    private CsjRewardHelper csjHelper = new CsjRewardHelper();
    private SigmobRewardHelper sigmobHelper = new SigmobRewardHelper();

    /**
     * Set true when a reward or splash load succeeds and false when one fails. isReady returns it.
     */
    public boolean now_is_ready = false;
    public boolean now_is_success = false;
    private String[] splitReward;
    private int delay_second = 3;
    private int delay_splash_second = 0;

    private String[] splitSplash;
    private String[] splitSplashOK;
    /**
     * Comma-separated network names used for reward loads. Only "gdt", "csj" and "sigmob" have
     * branches; any other name can be picked at random but loads nothing and triggers no retry.
     */
    public String reward_load_list = "csj,gdt";

    private String imei;
    private String mOAID;

    /**
     * Both values are read at load time. uuid is the user id for gdt verification, csj and sigmob;
     * sign is gdt custom data and csj media extra.
     */
    private String uuid="";
    public String sign="";
    /**
     * Attempt counter shared by loadTheAd and loadAndShowRewardAd. It is reset to 0 when it
     * reaches five, or after a successful gdt or csj show.
     */
    private int fail_load_ad_num=0;

    /**
     * Name of the network whose reward ad last loaded through loadTheAd. showAd dispatches on it,
     * and an empty value shows nothing outside big mode.
     */
    public  String is_video_type = "";

    private static RewardVideoAd instance = null;

    /**
     * When true, loadTheAd always loads csj, and showAd uses gdt only if is_video_type is "gdt",
     * otherwise csj.
     */
    public boolean is_big_hb_now=false;

    private static long lastClickTime;

    /**
     * Removes the entry at index by copying every other entry into an array one shorter. For
     * example, ["csj","gdt"] with index 0 becomes ["gdt"]. An empty array returns unchanged, and
     * index must lie inside the array or the copy overruns the shorter array.
     */
    private void flushSplitSplash(int index){

        if(this.splitSplash==null || this.splitSplash.length<=0){
            return;
        }

        this.splitSplashOK=new String[this.splitSplash.length-1];
        int n=0;
        for(int i=0;i<this.splitSplash.length;i++){
            if(i!=index){
                this.splitSplashOK[n++]=this.splitSplash[i];
            }
        }
        this.splitSplash=this.splitSplashOK;
    }

    int errorCode=0;

    /**
     * Reads the package name out of an APK archive at the given file path. Returns "" rather than
     * null when the archive cannot be parsed.
     */
    private String getApkInfo(String content) {

        PackageInfo packageInfo = mContext.getPackageManager().getPackageArchiveInfo(content, PackageManager.GET_ACTIVITIES);
        String name = "";
        if (packageInfo != null) {
            name = packageInfo.applicationInfo.packageName;
            Log.d("DML", "----name-name-name-name-name-name-name-name-name=="+name);
        } else {
            Log.d("DML", "----name-name-name-name-name-name-name-name-name==00000");
        }

        return name;
    }

    /**
     * Lazy singleton with double-checked locking. Only the first caller that finds sInst null
     * inside the lock constructs the instance.
     */
    public static RewardVideoAd getInstance(){

        if(sInst == null) {
            synchronized (RewardVideoAd.class) {
                if(sInst == null) {
                    sInst = new RewardVideoAd();
                }
            }
        }

        return sInst;
    }

    /**
     * Restores the init and splash settings cached in DataStore. The networks are initialized only
     * when both maps are present, and each network only if its app id key exists. Because the cast
     * result may be null, init_info can become null after this call.
     */
    private void loadNow(){

        init_info=(HashMap<String, Object>)mcache.getObject("init_info");
        splash_fm_info=(HashMap<String, Object>)mcache.getObject("splash_fm_info");

        if(init_info!=null && splash_fm_info!=null){

            if(init_info.containsKey("csj_appid")){
                csjHelper.reset();
            }

            if(init_info.containsKey("gdt_appid")){
                gdtHelper.init();
            }
        }
    }

    /**
     * One-method channel the helpers use to report a load. Callers treat "ok" as success and any
     * other string as failure.
     */
    public interface Callback {

        void notice(String result);
    }

    // Picks a random network from splitReward and retries until one loads; like
    // loadAndShowRewardAd, the fifth attempt without a show stops.
    private void loadTheAd(){

        // The pre-increment counts this attempt before the check, so a count of 4 becomes 5 and
        // stops. The reset to 0 means the next call starts counting afresh.
        if(++this.fail_load_ad_num>=5){
            this.fail_load_ad_num=0;
            return;
        }

        // Uniform index over splitReward, which loadAd must have filled first. For example,
        // "csj,gdt" yields index 0 or 1 with equal chance.
        int k=new Random().nextInt(splitReward.length);
        String videoType = splitReward[k];

        Log.e("-----", "loadTheAd:" + videoType);

        // While is_big_hb_now is set, the random pick is ignored for loading and csj is always
        // loaded, so on success is_video_type records "csj".
        if(is_big_hb_now){
            csjHelper.loadRewardAd(new RewardVideoAd.Callback() {
                @Override
                public void notice(String result) {

                    if(result.equals("ok")) {
                        is_video_type = "csj";
                        now_is_ready = true;
                        now_is_success = true;
                        callback.onAdSuccess();
                    }else{
                        now_is_ready = false;
                        loadTheAd();
                    }
                }
            });
        }
        else{

            // A name without a matching branch falls through, so no load, no callback and no retry
            // happen.
            if(videoType!=null){
                if(videoType.equals("gdt")) {
                    gdtHelper.loadRewardAd(new RewardVideoAd.Callback() {
                        @Override
                        public void notice(String result) {

                            if(result.equals("ok")) {
                                // Records the network that actually loaded so showAd later calls
                                // the same helper's show.
                                is_video_type = videoType;
                                now_is_ready = true;
                                now_is_success = true;
                                callback.onAdSuccess();
                            }else{
                                now_is_ready = false;
                                // A failure retries immediately with a fresh random pick.
                                loadTheAd();
                            }
                        }
                    });
                }
                else if(videoType.equals("csj")){
                            csjHelper.loadRewardAd(new RewardVideoAd.Callback() {
                                @Override
                                public void notice(String result) {
                                    if(result.equals("ok")) {
                                        is_video_type = videoType;
                                        now_is_ready = true;
                                        now_is_success = true;
                                        callback.onAdSuccess();
                                    }else{
                                        now_is_ready = false;
                                        loadTheAd();
                                    }
                                }
                            });

                }
                else if(videoType.equals("sigmob")){
                        sigmobHelper.loadAd(new RewardVideoAd.Callback() {
                            @Override
                            public void notice(String result) {

                                if(result.equals("ok")) {
                                    is_video_type = videoType;
                                     RewardVideoAd.this.now_is_ready = true;
                                    RewardVideoAd.this.now_is_success = true;
                                    callback.onAdSuccess();
                                }else{
                                    RewardVideoAd.this.now_is_ready = false;
                                    loadTheAd();
                                }
                            }
                        });
                }
            }
        }
    }

    private void loadTheSplashAd(ViewGroup vg_splash) {

        Log.e("----", "====loadTheSplashAd====0001");
        // A null list returns silently without notifying the splash listener, while an emptied
        // list reports failure.
        if (this.splitSplash == null) {
            return;
        }

        if (this.splitSplash.length < 1) {
            callback_splash.onSplashAdFailed("no splash ad");
            return;
        }


        // k is captured by the callbacks, so a failure removes exactly the entry that was tried.
        // Trace: ["csj","gdt"], csj fails, leaving ["gdt"]; gdt fails, leaving [], and the next
        // call reports "no splash ad".
        int k = new Random().nextInt(splitSplash.length);
        String videoType = splitSplash[k];
        if (videoType != null) {
            Log.e("----", "====loadTheSplashAd====0002:" + videoType);

            if (videoType.equals("gdt")) {
                gdtHelper.loadSplashAd(new Callback() {
                    @Override
                    public void notice(String result) {

                        if (result.equals("ok")) {
                            now_is_ready = true;
                            now_is_success = true;
                        } else {
                            now_is_ready = false;
                            // Shrink the list before recursing so the failed network cannot be
                            // picked again, bounding the attempts to the list's length.
                            flushSplitSplash(k);
                            loadTheSplashAd(vg_splash);
                        }
                    }
                }, vg_splash);
            } else if (videoType.equals("csj")) {
                csjHelper.loadSplashAd(new Callback() {
                    @Override
                    public void notice(String result) {
                        if (result.equals("ok")) {
                            now_is_ready = true;
                            now_is_success = true;
                        } else {
                            now_is_ready = false;
                            flushSplitSplash(k);
                            loadTheSplashAd(vg_splash);
                        }
                    }
                }, vg_splash);
            }
        }
    }

    /**
     * Stores the context and cache only. It sets no listener, so loadAd or loadSplashAd is still
     * needed before ads are loaded.
     */
    public void init(Context context){

        mContext = context;
        mcache = DataStore.getInstance(mContext);
    }

    public boolean isReady(){
        return now_is_ready;
    }

    /**
     * Requests no ad. It records the context, cache and listener and splits reward_load_list into
     * splitReward, which loadTheAd needs before it can pick a network.
     */
    public void loadAd(Context context,IRewardVideoAdListener _callback) {


        mContext = context;
        mcache = DataStore.getInstance(mContext);
        callback = _callback;
        splitReward=reward_load_list.split(",");
    }

    /**
     * Loads one reward ad and shows it as soon as its load reports "ok". On failure it calls
     * itself with a fallback type. That type only matters through the equals("big") test, and none
     * of the fallback values is "big", so each retry picks at random from reward_load_list again.
     */
    public void loadAndShowRewardAd(final String adType) {


        // Counting from 0, calls one to four proceed and the fifth shows a toast, resets the
        // counter and returns. Only a successful gdt or csj show resets it earlier; the sigmob
        // show path does not.
        this.fail_load_ad_num++;

        if(this.fail_load_ad_num>=5){
            ToastUtils.show(this.mContext, "视频准备中，请稍后再试。");
            this.fail_load_ad_num=0;
            return;
        }

        // Re-split on every call so a changed reward_load_list takes effect on the next attempt.
        splitReward=reward_load_list.split(",");

        int k=new Random().nextInt(splitReward.length);
        String videoType = splitReward[k];


        Log.e("----", "loadTheAd:"+videoType);

        // "big" overrides the random pick with csj, but only for this first attempt.
        if(adType.equals("big")){

            videoType="csj";
        }
        Log.e("----", "loadAndShowRewardAd:"+videoType);

        // A name other than the three handled here loads nothing and ends the chain without any
        // callback.
        if(videoType.equals("gdt")){
            gdtHelper.loadRewardAd(new RewardVideoAd.Callback() {
                @Override
                public void notice(String result) {

                    if (result.equals("ok")) {
                        gdtHelper.showRewardAd();
                    } else {
                        String _type="";

                        if(adType.equals("big")){
                            _type="csj";
                        }else{
                            _type="oneway";
                        }

                        loadAndShowRewardAd(_type);
                    }
                }
            });
        }
        else if(videoType.equals("csj")){
            csjHelper.loadRewardAd(new RewardVideoAd.Callback() {
                @Override
                public void notice(String result) {
                    Log.e("----", "loadAndShowRewardAd-csj:"+result);

                    if(result.equals("ok")) {
                        csjHelper.showRewardAd();
                    }
                    else{

                        String _type="";

                        if(adType.equals("big")){
                            _type="gdt";
                        }else{
                            _type="oneway";
                        }

                        loadAndShowRewardAd(_type);
                    }
                }
            });

        }
        else if(videoType.equals("sigmob")){

            sigmobHelper.loadAd(new RewardVideoAd.Callback() {
                @Override
                public void notice(String result) {


                    if (result.equals("ok")) {
                        sigmobHelper.show();

                    } else {

                        String _type="";

                        if(adType.equals("big")){
                            _type="gdt";
                        }else{
                            _type="csj";
                        }

                        loadAndShowRewardAd(_type);
                    }
                }
            });
        }

    }

    /**
     * Static time of the last accepted splash request. A call within 3000 ms of it is ignored; for
     * example, after one accepted at 10000 ms, a call at 12500 returns early and one at 13001
     * proceeds.
     */
    private static long lastClickTime_splash=0;

    /**
     * vg_splash and mContext are overwritten even when the call is then ignored by the 3000 ms
     * guard.
     */
    public void loadSplashAd(Context context,ISplashAdListener _callback, ViewGroup vg_splash){

        this.vg_splash=vg_splash;
        mContext = context;

        long nowTime = System.currentTimeMillis();
        if (nowTime - lastClickTime_splash <= 3000) {
            return;
        }
        lastClickTime_splash = nowTime;

        callback_splash=_callback;
        mcache = DataStore.getInstance(mContext);

        // The splash list is fixed here and does not follow reward_load_list.
        String reward_split_str = "csj,gdt";

        // The load is posted to the UI thread because both splash helpers create and attach views;
        // mContext must therefore be an Activity.
        splitSplash=reward_split_str.split(",");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadTheSplashAd(RewardVideoAd.this.vg_splash);
            }
        });
    }


    public void setShowCloseWhenSlow(String params){
        params.equals("yes");
    }

    /**
     * Takes effect only for loads started after this call, since each helper reads uuid while
     * building its request.
     */
    public void setUuid(String params){

        uuid=params;

        Log.e("----", "----:setUUID:"+uuid);
    }

    /**
     * Shows the ad that loadTheAd recorded in is_video_type. Outside big mode, an empty or unknown
     * type shows nothing and reports nothing.
     */
    public void showAd(Context context){

        mContext = context;

        Log.e("----", "is_video_type:" + is_video_type);

        if (is_big_hb_now) {
            if (is_video_type.equals("gdt")) {
                gdtHelper.showRewardAd();
            }else{
                csjHelper.showRewardAd();
            }
        }else{

            new Random().nextInt(5);

            if(is_video_type.equals("gdt")) {
                gdtHelper.showRewardAd();
            }else if(is_video_type.equals("csj")){
                csjHelper.showRewardAd();
            }else if(is_video_type.equals("sigmob")){
                sigmobHelper.show();
            }
        }
    }

    /**
     * k falls in 0..99, so 0..79 (80%) loads a csj banner and 80..99 (20%) a gdt banner; for
     * example, k=79 gives csj and k=80 gives gdt.
     */
    public void showBannerAd(FrameLayout bannerContainer){
        int k = RANDOM.nextInt(100);

        if (k < 80) {
            Log.e("----", "banner_csj");
            csjHelper.loadBanner(bannerContainer);
        }
        else {
            Log.e("----", "banner_gdt");
            gdtHelper.loadBanner(bannerContainer);
        }
    }

    /**
     * Same 80/20 split as banners: csj interaction ads or gdt interstitials.
     */
    public void showInteractionAd(){

        int k = RANDOM.nextInt(100);
        if (k < 80) {
            csjHelper.loadInteractionAd();
        } else{
            gdtHelper.loadInterstitialAd();
        }
    }

    /**
     * Wraps the gdt SDK for reward, splash, banner and interstitial ads. It also tracks an app
     * download offered by a reward ad, so the close event can report it.
     */
    private class GdtRewardHelper {

        private RewardVideoAD rewardVideoAd;
        private boolean videoLoaded;
        private boolean videoCached;

        private UnifiedInterstitialAD interstitialAd;

        private  NativeExpressAD nativeExpressAd;

        private  SplashAD splashAd;

        Callback callback;

        /**
         * Reset at the start of each reward or splash load so the Callback is notified at most
         * once, even if the SDK fires both success and error.
         */
        boolean noticed = false;

        /**
         * Download details parsed from the reward ad's APK info URL. They are cleared on each
         * onADLoad, and gdtClickReported is cleared on each show.
         */
        private String apkPackage=null;
        private int apkInfoType=0;
        private boolean downloadConfirmed=false;
        private boolean gdtClickReported=false;

        /**
         * Sets gdt_init so that loadSplashAd initializes the SDK only once.
         */
        public void init()
        {
            gdt_init=1;
            Log.e("----", "init-gdt======================================");
            GDTADManager.getInstance().initWith(mContext, "YOUR_GDT_APP_ID");
        }

        /**
         * Creates a new express ad object on every call and requests one ad, sized to the full
         * width with automatic height.
         */
        public void loadBanner(final FrameLayout bannerContainer){
            nativeExpressAd = new  NativeExpressAD(mContext, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_BANNER_POS_ID", new  NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onADLoaded(List<NativeExpressADView> adList) {
                    Log.i("RewardVideoAd", "----onADLoaded: " + adList.size());
                    bannerContainer.removeAllViews();

                    // Only the first ad is used, matching the single ad requested by loadAD(1).
                    NativeExpressADView nativeExpressADView = adList.get(0);

                    Point screenSize = new Point();
                    Display display = ((Activity) mContext).getWindow().getWindowManager().getDefaultDisplay();
                    display.getSize(screenSize);
                    int Width = screenSize.x;

                    // The banner height scales with screen width at a 500/1080 ratio using integer
                    // division. For example, 1080 px gives 500 and 720 px gives 333.
                    int paddingBottom = Width*500/1080;

                    ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, paddingBottom);
                    ((FrameLayout.LayoutParams) lp).gravity = Gravity.BOTTOM | Gravity.CENTER;
                    nativeExpressADView.setLayoutParams(lp);

                    // With the close flag set, the view is neither rendered nor attached.
                    if(!is_need_close_banner) {
                        nativeExpressADView.render();
                        nativeExpressADView.requestLayout();
                        nativeExpressADView.postInvalidate();
                        bannerContainer.addView(nativeExpressADView, lp);
                    }

                }

                @Override
                public void onRenderFail(NativeExpressADView adView) {}

                @Override
                public void onRenderSuccess(NativeExpressADView adView) {}

                @Override
                public void onADExposure(NativeExpressADView adView) {}

                @Override
                public void onADClicked(NativeExpressADView adView) {}

                @Override
                public void onADClosed(NativeExpressADView adView) {}

                @Override
                public void onADLeftApplication(NativeExpressADView adView) {}

                @Override
                public void onADOpenOverlay(NativeExpressADView adView) {}

                @Override
                public void onADCloseOverlay(NativeExpressADView adView) {}

                @Override
                public void onNoAD(AdError error) {
                    Log.i("RewardVideoAd", String.format("----onNoAD, error code: %d, error msg: %s",
                            error.getErrorCode(), error.getErrorMsg()));
                }
            });

            // Video creatives autoplay only on WiFi and start muted.
            VideoOption o = new VideoOption.Builder().setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                    .setAutoPlayMuted(true)
                    .build();
            nativeExpressAd.setVideoOption(o);

            nativeExpressAd.setVideoPlayPolicy(VideoOption.VideoPlayPolicy.AUTO);
            nativeExpressAd.loadAD(1);//广告数量
        }

        /**
         * Builds a new RewardVideoAD on every call and replaces callback and noticed, so only the
         * newest load is reported. Verification options are attached before loadAD starts the
         * request.
         */
        public void loadRewardAd(RewardVideoAd.Callback _callback) {

            callback = _callback;
            this.noticed = false;

            rewardVideoAd = new RewardVideoAD(mContext,gdt_info.get("reward_posid").toString(), new RewardVideoADListener() {

                @Override
                public void onADLoad() {
                    videoLoaded = true;
                    if (!noticed) {
                        noticed = true;
                        callback.notice("ok");
                    }

                    // On a download prompt, if a package name was parsed, the helper marks the
                    // download confirmed and reports DownloadStart. The SDK is confirmed either
                    // way, so the download proceeds even without a parsed name.
                    rewardVideoAd.setDownloadConfirmListener(new DownloadConfirmListener() {

                        @Override
                        public void onDownloadConfirm(Activity activity, int i, String s, DownloadConfirmCallBack downloadConfirmCallBack) {

                            Log.e("RewardVideoAd", "--------onDownloadConfirm1");

                            if(apkPackage!=null){
                                Log.e("RewardVideoAd", "--------onDownloadConfirm2");
                                downloadConfirmed=true;
                                RewardVideoAd.this.callback.DownloadStart(apkPackage);
                            }
                            downloadConfirmCallBack.onConfirm();
                        }
                    });

                    // Clear the previous ad's download state before parsing this one's.
                    apkPackage=null;
                    apkInfoType=0;
                    downloadConfirmed=false;

                    String content = rewardVideoAd.getApkInfoUrl();

                    if (content != null && content.length() > 0) {
                        Log.d("rainbow", "onResume content :" + content);

                        // Adds 8, the length of "pkgName=", to start just after the key. For
                        // example, "pkgName=a.b&channelId=9" gives begin 8 and last 11, so the
                        // name is "a.b".
                        int beginIndex = content.indexOf("pkgName=");
                        if (beginIndex != -1) {
                            beginIndex = beginIndex + 8;
                        }

                        int lastIndex = content.lastIndexOf("&channelId=");
                        Log.d("GDT_Download", "--------begin  "+beginIndex);
                        Log.d("GDT_Download", "--------last  "+lastIndex);


                        if(beginIndex!=-1){
                            // The name is taken only when "&channelId=" follows it. With no such
                            // marker the rest of the string is taken and apkInfoType becomes 1;
                            // otherwise no name is kept.
                            if(lastIndex!=-1 && beginIndex<lastIndex){
                                String sub = content.substring(beginIndex, lastIndex);
                                Log.d("GDT_Download", "--------getApkInfoUrl  包名:"+sub);

                                apkPackage=sub;

                            }else if(lastIndex==-1){

                                String sub = content.substring(beginIndex);

                                Log.d("GDT_Download", "--------getApkInfoUrl  包名:"+sub);
                                apkPackage=sub;
                                apkInfoType=1;
                            }
                        }


                    }


                }

                @Override
                public void onVideoCached() {

                    videoCached = true;
                    Log.i("RewardVideoAd", "onVideoCached");
                }

                @Override
                public void onADShow() {
                    Log.i("RewardVideoAd", "onADShow");
                    RewardVideoAd.this.callback.onVideoPlayStart();
                }

                @Override
                public void onADExpose() {
                    Log.i("RewardVideoAd", "onADExpose");
                }

                @Override
                public void onReward(Map<String,Object> map) {

                    Log.i("RewardVideoAd", "----gdt-onReward");
                    HashMap<String, String> _map=new HashMap<String, String>();
                    _map.put("name","激励");
                    _map.put("fee","1");

                    RewardVideoAd.this.callback.onReward(_map);
                }

                // onAdClick(1) is reported on every click and onAdClick(3) only on the first click
                // since the last showRewardAd.
                @Override
                public void onADClick() {

                    RewardVideoAd.this.callback.onAdClick(1);

                    if(!gdtClickReported){
                        RewardVideoAd.this.callback.onAdClick(3);
                    }

                    gdtClickReported=true;
                }

                @Override
                public void onVideoComplete() {
                    RewardVideoAd.this.callback.onVideoPlayComplete();
                }

                // DownloadFinished is reported here, when the ad closes, for a download the user
                // confirmed with a parsed package name.
                @Override
                public void onADClose() {
                    RewardVideoAd.this.callback.onLandingPageClose();

                    if(downloadConfirmed && apkPackage!=null){
                        Log.e("RewardVideoAd", "--------onADClose2");
                        RewardVideoAd.this.callback.DownloadFinished(apkPackage);
                    }
                }

                // The noticed guard stops an error arriving after a successful load from producing
                // a second notice.
                @Override
                public void onError(AdError adError) {

                    if (!noticed) {
                        noticed = true;
                        callback.notice("error");
                    }

                    Log.i(
                            "RewardVideoAd",
                            "----onError, error code: "
                                    + adError.getErrorCode()
                                    + ", error msg: "
                                    + adError.getErrorMsg()
                    );
                }
            },true);




            // The flags are reset after the listener is built but before loadAD, so onADLoad is
            // what sets videoLoaded for this ad.
            videoLoaded = false;
            videoCached = false;

            // 设置激励视频服务端验证的选项
            ServerSideVerificationOptions options =
                    new ServerSideVerificationOptions.Builder()
                            .setCustomData(sign)
                            .setUserId(uuid)
                            .build();
            // sign travels as custom data and uuid as user id for the network's server-side reward
            // check.
            rewardVideoAd.setServerSideVerificationOptions(options);

            rewardVideoAd.loadAD();
        }

        /**
         * Initialises the SDK on first use, then fetches a splash ad into the container. A
         * presented ad notifies "ok" and onNoAD notifies "error", which makes the outer loop drop
         * gdt and retry.
         */
        public void loadSplashAd(RewardVideoAd.Callback _cb, ViewGroup vg_splash) {

            if(gdt_init==0){
                init();
            }

            callback = _cb;
            noticed = false;

            SplashADListener splashADListener = new SplashADListener() {
                @Override
                public void onADDismissed() {
                    callback_splash.onSplashAdClose();
                }

                @Override
                public void onNoAD(AdError adError) {

                    if (!noticed) {
                        noticed = true;
                        callback.notice("error");
                    }

                }

                @Override
                public void onADPresent() {
                    Log.i("----", "----onSplashAdSuccessPresentScreen");
                    if (!noticed) {
                        noticed = true;
                        callback.notice("ok");
                    }
                    callback_splash.onSplashAdSuccess();
                }

                @Override
                public void onADClicked() {

                    callback_splash.onSplashAdClick();
                }

                @Override
                public void onADTick(long l) {
                }

                @Override
                public void onADExposure() {
                }

                @Override
                public void onADLoaded(long expireTimestamp) {

                }
            };

             // The splash constructor needs an Activity, so mContext must be one here.
             splashAd = new SplashAD((Activity) mContext, "YOUR_GDT_SPLASH_POS_ID", splashADListener);
            splashAd.fetchAndShowIn(vg_splash);
        }

        /**
         * Shows only when this helper's last load succeeded. A successful showAD resets the shared
         * fail counter, each exception type is reported as a distinct failure, and an unloaded ad
         * reports the waiting message.
         */
        public void showRewardAd() {

            gdtClickReported=false;

            if (videoLoaded && rewardVideoAd != null) {
                try {
                    rewardVideoAd.showAD();
                    RewardVideoAd.this.callback.onLandingPageOpen();

                    fail_load_ad_num=0;

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    RewardVideoAd.this.callback.onAdFailed("gdt not ready3");
                } catch (NullPointerException e) {
                    RewardVideoAd.this.callback.onAdFailed("gdt not ready4"+e.getMessage());
                }catch(Exception e){
                    RewardVideoAd.this.callback.onAdFailed("gdt not ready5"+e.getMessage());
                }
            } else {
                RewardVideoAd.this.callback.onAdFailed("请稍后，正在加载视频！");
            }
        }

        /**
         * Shows the interstitial as a popup as soon as it is received. A failed load is silently
         * ignored.
         */
        public void loadInterstitialAd() {

            interstitialAd = new UnifiedInterstitialAD((Activity) mContext, "YOUR_GDT_INTERSTITIAL_POS_ID", new UnifiedInterstitialADListener() {

                @Override
                public void onADReceive() {
                    if (interstitialAd != null) {

                        interstitialAd.showAsPopupWindow();


                    }
                }

                @Override
                public void onVideoCached() {
                }

                @Override
                public void onNoAD(AdError adError) {

                }

                @Override
                public void onADOpened() {
                }

                @Override
                public void onADExposure() {
                    // 插屏被曝光时回调
                }

                @Override
                public void onADClicked() {
                    // 插屏广告点击时回调
                }

                @Override
                public void onADLeftApplication() {
                    // 插屏广告点击离开应用时回调
                }

                @Override
                public void onADClosed() {
                    // 插屏被关闭时回调
                }

                @Override
                public void onRenderSuccess() {
                    // 插屏广告渲染成功的回调
                }

                @Override
                public void onRenderFail() {
                    // 插屏广告渲染失败的回调
                }
            });
            interstitialAd.loadAD();
        }
    }

    /**
     * Wraps the csj SDK. adNative is recreated for each request, so reward, banner, splash and
     * interaction loads all overwrite the same field.
     */
    private class CsjRewardHelper {

        private TTRewardVideoAd rewardVideoAd;
        private TTAdNative adNative;
        Callback callback;
        /**
         * Guards only the splash callbacks; the reward load notifies on every SDK callback without
         * a guard.
         */
        boolean notified = false;

        private String downloadPackageName =null;
        /**
         * 0 means not downloading and 1 means downloading. This is set by the first
         * onDownloadActive call of each shown ad.
         */
        private int downloadState=0; //0 未下载 1下载中
        /**
         * Per-show flags. downloadReported allows a single DownloadFinished, clickReported a
         * single onAdClick(1), and downloadActive a single DownloadStart until onIdle clears it.
         */
        private boolean downloadReported=false;
        private boolean clickReported=false;
        private boolean downloadActive=false;



        public void reset(){



        }

        /**
         * Builds the reward slot with reward name and an amount of 3, uuid as user id, sign as
         * media extra and the caller's orientation value. The outcome arrives through
         * callback.notice.
         */
        private void loadAd(String codeId, int orientation) {
            Log.e("RewardVideoAd", "----Callback --> loadAd:"+uuid);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(3)  //奖励的数量
                    .setUserID(uuid+"")//用户id
                    .setMediaExtra(sign) //附加参数
                    .setOrientation(orientation) //期望视频播放的方向
                    .build();
            // Error notifies "error". A successful load stores the ad and attaches its interaction
            // and download listeners before notifying "ok", so they are in place before any show.
            adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    callback.notice("error");
                    Log.e("RewardVideoAd", "----csj-Callback --> onError: " + code + ", " + message);
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    Log.e("RewardVideoAd", "----csj-Callback --> onRewardVideoAdLoad");
                    rewardVideoAd = ad;
                    rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                        @Override
                        public void onAdShow() {
                            RewardVideoAd.this.callback.onVideoPlayStart();
                        }

                        @Override
                        public void onAdVideoBarClick() {

                            if(!clickReported) {
                                RewardVideoAd.this.callback.onAdClick(1);
                            }

                            clickReported=true;
                        }

                        @Override
                        public void onAdClose() {
                            RewardVideoAd.this.callback.onLandingPageClose();

                            // If a download started during this show and onDownloadFinished did
                            // not already report it, close time reports DownloadFinished with the
                            // app name captured at start.
                            if(!downloadReported && downloadState==1){
                                if(downloadPackageName!=null){
                                    downloadReported=true;
                                    RewardVideoAd.this.callback.DownloadFinished(downloadPackageName);
                                }
                            }
                        }

                        @Override
                        public void onVideoComplete() {
                            RewardVideoAd.this.callback.onVideoPlayComplete();
                        }

                        @Override
                        public void onVideoError() {
                        }

                        // The same fixed reward map is reported whatever the verification
                        // arguments say.
                        @Override
                        public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {

                            Log.i("RewardVideoAd", "----csj-onReward");
                            HashMap<String, String> _map=new HashMap<>();
                            _map.put("name","激励");
                            _map.put("fee","1");

                            RewardVideoAd.this.callback.onReward(_map);
                        }

                        @Override
                        public void onSkippedVideo() {

                        }

                    });

                    rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            downloadActive=false;
                        }

                        // Progress callbacks repeat during a download; only the first one records
                        // the app name and reports DownloadStart.
                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if(!downloadActive) {
                                downloadActive=true;
                                downloadState=1;
                                downloadPackageName=appName;
                                RewardVideoAd.this.callback.DownloadStart(appName);
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                            RewardVideoAd.this.callback.DownloadFaild(appName);
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes,  String fileName, String appName) {
                            // The package name is read from the downloaded archive, not taken from
                            // appName.
                            String _p=getApkInfo(fileName);
                            if(_p!=null && !downloadReported) {
                                downloadReported=true;
                                RewardVideoAd.this.callback.DownloadFinished(_p);
                            }
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }
                    });

                    callback.notice("ok");
                }

                @Override
                public void onRewardVideoCached() {
                    Log.e("RewardVideoAd", "----csj-Callback --> onRewardVideoCached");
                }

            });
        }

        /**
         * Clears the container at once, requests one 600x300 express banner and renders the first
         * ad. The container is cleared again when rendering succeeds.
         */
        public void loadBanner(final FrameLayout bannerContainer){
            bannerContainer.removeAllViews();
            Log.i("----", "loadBannerAd");

            AdSlot adSlot = null;

                adSlot = new AdSlot.Builder()
                        .setCodeId("YOUR_CSJ_BANNER_CODE_ID")
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(600, 300)
                        .build();

            adNative = TTAdSdk.getAdManager().createAdNative(mContext);
            adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                }
                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    final TTNativeExpressAd ad = ads.get(0);
                    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                        }

                        @Override
                        public void onAdShow(View view, int type) {

                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                        }

                        // The view is attached only after rendering succeeds, and only while the
                        // close flag is false.
                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            bannerContainer.removeAllViews();
                            if(!is_need_close_banner) {
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.gravity = Gravity.BOTTOM;

                                bannerContainer.addView(view, layoutParams);
                            }
                        }
                    });
                    ad.render();
                }
            });



        }

        /**
         * Lets the SDK request any permissions it needs, builds a fresh loader on the application
         * context, then requests the csj reward slot with orientation value 1.
         */
        public void loadRewardAd(RewardVideoAd.Callback _cb) {
            callback = _cb;

            Log.i("----", "csj33333333333"+csj_info.toString());

            TTAdSdk.getAdManager().requestPermissionIfNecessary(mContext);

            adNative = TTAdSdk.getAdManager().createAdNative(mContext.getApplicationContext());

            loadAd(csj_info.get("reward_posid").toString(), 1);
        }

        /**
         * Requests a splash ad and attaches its view on load. Error or timeout notifies "error"
         * once, which makes the outer loop drop csj and retry with what remains.
         */
        public void loadSplashAd(final RewardVideoAd.Callback _callback, ViewGroup vg_splash) {

            callback = _callback;

            notified = false;

            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId("YOUR_CSJ_SPLASH_CODE_ID")
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();

            //创建开屏广告请求回调
            TTAdNative.SplashAdListener splashAdListener = new TTAdNative.SplashAdListener() {
                @Override
                public void onError(int code, String message) {
                    Log.d(TAG, String.valueOf(message));


                    if (!notified) {
                        notified = true;
                        callback.notice("error");
                    }
                }

                @Override
                public void onTimeout() {

                    if (!notified) {
                        notified = true;
                        callback.notice("error");
                    }
                }

                @Override
                public void onSplashAdLoad(TTSplashAd ad) {

                    Log.d(TAG, "开屏广告请求成功");
                    if (ad == null) {
                        return;
                    }
                    //获取SplashView
                    View view = ad.getSplashView();
                    // Without both a view and a container nothing is attached, and the notice
                    // waits for onAdShow.
                    if (view != null && vg_splash != null) {


                        vg_splash.removeAllViews();
                        //把SplashView 添加到ViewGroup中
                        vg_splash.addView(view);

                    }
                    //设置SplashView的交互监听器
                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            Log.d(TAG, "onAdClicked");
                            callback_splash.onSplashAdClick();
                        }

                        // Display counts as success: notify "ok" once, then tell the splash
                        // listener.
                        @Override
                        public void onAdShow(View view, int type) {
                            Log.d(TAG, "onAdShow");
                            Log.i("----", "----onSplashAdSuccessPresentScreen");
                            if (!notified) {
                                notified = true;
                                callback.notice("ok");
                            }

                            callback_splash.onSplashAdSuccess();
                        }

                        // Skip and time-over both close the splash in the same way.
                        @Override
                        public void onAdSkip() {
                            Log.d(TAG, "onAdSkip");
                            callback_splash.onSplashAdClose();

                        }

                        @Override
                        public void onAdTimeOver() {
                            Log.d(TAG, "onAdTimeOver");
                            callback_splash.onSplashAdClose();
                        }

                    });
                }
            };

            //请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
            adNative = TTAdSdk.getAdManager().createAdNative(mContext);
            // The 3000 is the load timeout in milliseconds, after which onTimeout fires.
            adNative.loadSplashAd(adSlot, splashAdListener, 3000);

        }

        /**
         * Resets the per-show flags, then shows on the UI thread. The ad field is cleared after
         * showing, so a second show without a new load reports onAdFailed.
         */
        public void showRewardAd() {
            clickReported=false;
            downloadReported=false;
            downloadState=0;

            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (rewardVideoAd != null) {

                        fail_load_ad_num=0;

                        rewardVideoAd.showRewardVideoAd((Activity) mContext, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "main");
                        rewardVideoAd = null;
                    } else {
                        RewardVideoAd.this.callback.onAdFailed("穿山甲广告必须先预加载(初始化)，再加载广告！[loadAd  和 showAd 分开]");
                    }
                }
            });
        }

        /**
         * Requests one 400x400 interaction ad and shows it from the render-success callback; a
         * failure is only logged.
         */
        public void loadInteractionAd() {
            Log.i("----", "loadInteractionAd");

            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId("YOUR_CSJ_INTERACTION_CODE_ID")
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(400, 400)
                    .build();

            adNative = TTAdSdk.getAdManager().createAdNative(mContext);
            adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {

                    final TTNativeExpressAd ad = ads.get(0);
                    ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                        @Override
                        public void onAdDismiss() {

                        }

                        @Override
                        public void onAdClicked(View view, int type) {
                        }

                        @Override
                        public void onAdShow(View view, int type) {

                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            //在渲染成功回调时展示广告
                            ad.showInteractionExpressAd((Activity) mContext);
                        }

                    });
                    ad.render();
                }

                @Override
                public void onError(int code, String message) {
                    Log.i("----", "message:"+message);

                }
            });
        }

    }


    /**
     * Wraps the sigmob reward SDK. The loaded flag is reset per load so the Callback hears at most
     * one result.
     */
    private class SigmobRewardHelper {

        WindRewardedVideoAd sigmobAd;

        boolean loaded = false;

        Callback callback;

        /**
         * Shows only when the ad reports ready. If it is not ready, nothing happens and no failure
         * is reported; only an exception reaches onAdFailed.
         */
        public void show() {
            try{
                if (sigmobAd != null && sigmobAd.isReady()) {
                    sigmobAd.show((Activity) mContext, null);
                }
            }
            catch(Exception e){
                e.printStackTrace();
                RewardVideoAd.this.callback.onAdFailed("sigmob not ready1");
            }

        }


        /**
         * Creates a new ad object per load from the reward slot id and uuid, and attaches the
         * listener before loadAd.
         */
        public void loadAd(final RewardVideoAd.Callback _callback) {

            Log.e("----", "loadAdsi:");

            callback = _callback;
            loaded=false;

            WindRewardAdRequest request = new WindRewardAdRequest(sigmob_info.get("reward_posid").toString(), uuid, null);

            sigmobAd = new WindRewardedVideoAd((Activity) mContext,request);

            sigmobAd.setWindRewardedVideoAdListener(new WindRewardedVideoAdListener() {

                @Override
                public void onVideoAdLoadSuccess(String s) {

                    if(!loaded){
                        loaded=true;
                        callback.notice("ok");
                    }
                }

                @Override
                public void onVideoAdPreLoadSuccess(String s) {

                }

                @Override
                public void onVideoAdPreLoadFail(String s) {
                    Log.e("----", "onVideoAdPreLoadFail:"+s);
                }

                @Override
                public void onVideoAdLoadError(WindAdError windAdError, String s) {
                    Log.e("----", "---- sigmob onVideoAdLoadError:" + windAdError.getMessage());
                    if(!loaded){
                        loaded=true;
                        callback.notice("error");
                    }
                }

                @Override
                public void onVideoAdPlayStart(String s) {
                    RewardVideoAd.this.callback.onVideoPlayStart();
                }

                @Override
                public void onVideoAdPlayEnd(String s) {
                    RewardVideoAd.this.callback.onVideoPlayComplete();
                }

                @Override
                public void onVideoAdPlayError(WindAdError windAdError, String s) {
                    Log.e("----", "----show sigmob onVideoAdPlayError:" + windAdError.getMessage());
                }

                @Override
                public void onVideoAdClicked(String s) {
                    RewardVideoAd.this.callback.onAdClick(1);
                }

                @Override
                public void onVideoAdClosed(WindRewardInfo windRewardInfo, String s) {


                    // The reward is reported only when the SDK marks playback complete; close is
                    // reported in every case.
                    if (windRewardInfo.isComplete()) {

                        Log.i("RewardVideoAd", "----sigmob-onReward");
                        HashMap<String, String> _map=new HashMap<>();
                        _map.put("name","激励");
                        _map.put("fee","1");

                        RewardVideoAd.this.callback.onReward(_map);

                    }

                    RewardVideoAd.this.callback.onLandingPageClose();

                }

            });

            // Exceptions thrown while starting the load are swallowed, so the caller's Callback
            // may then never be notified.
            try {
                if (sigmobAd != null) {
                    sigmobAd.loadAd();
                }
            }catch(IllegalArgumentException e1){
                e1.printStackTrace();
            }catch (Exception e){
            }
        }

    }

}
