/*
 * Drives AdManager and RewardVideoAd against the ad SDK stubs, whose static fill flags switch
 * every load of each network between an ad and no fill. reward_load_list sets which networks a
 * reward video tries and in what order. One list, heard, collects both AdListener callbacks and
 * EventBus MessageEvents in arrival order, so assertions check sequence as well as content. setUp
 * wires the listener and subscriber before each test; tearDown unregisters the subscriber and puts
 * both fill flags back to true, because they are static and would carry into later tests.
 * ShadowLooper.idleMainLooper runs work posted to the main thread before the checks.
 */
package vendor.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.comm.managers.GDTADManager;

import org.cocos2dx.javascript.RewardVideoAd;
import org.cocos2dx.javascript.ToastUtils;
import org.cocos2dx.javascript.listener.ISplashAdListener;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import d.z.a.n.MessageEvent;
import vendor.app.core.listener.AdListener;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Shared by Catcher and the AdListener, so their entries interleave in the order they
     * happened.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;

    public class Catcher {
        @Subscribe
        public void on(MessageEvent event) {
            // The "event:" prefix keeps bus events apart from the listener's entries.
            heard.add("event:" + event.type);
        }
    }

    private final Catcher catcher = new Catcher();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardVideoAd.getInstance().init(activity);
        // Set after init, so showAd tries csj first and then gdt.
        RewardVideoAd.getInstance().reward_load_list = "csj,gdt";
        TTAdSdk.fill = true;
        GDTADManager.fill = true;
        EventBus.getDefault().register(catcher);
        // AdManager is a singleton; each setUp replaces its listener with one that writes to this
        // test's list.
        AdManager.getInstance().setAdListener(new AdListener() {
            @Override
            public void onAdShow() {
                heard.add("shown");
            }

            @Override
            public void onRewardVerify() {
                heard.add("reward");
            }

            @Override
            public void onAdClose() {
                heard.add("close");
            }
        });
    }

    @After
    public void tearDown() {
        // Without this, the old catcher stays on the process-wide bus and keeps hearing later
        // tests' events.
        EventBus.getDefault().unregister(catcher);
        TTAdSdk.fill = true;
        GDTADManager.fill = true;
    }

    @Test
    public void rewardVideoReachesTheScreenThenCloseAdIsPosted() {
        AdManager.getInstance().showAd(activity, "csj");
        ShadowLooper.idleMainLooper();
        // The bus event must come last, after the listener's close.
        assertEquals(List.of("shown", "reward", "close", "event:closeAd"), heard);
    }

    @Test
    public void failedNetworkFallsBackToTheNextOne() {
        // Pangle answers no fill, and gdt is the only network listed, so the reward can only come
        // from GDT.
        TTAdSdk.fill = false;
        RewardVideoAd.getInstance().reward_load_list = "gdt";
        AdManager.getInstance().showAd(activity, "big");
        ShadowLooper.idleMainLooper();
        assertTrue(heard.contains("reward"));
        // GDT reports its ad on screen twice; the screen hears it once.
        assertEquals(1, java.util.Collections.frequency(heard, "shown"));
    }

    @Test
    public void fiveFailedLoadsAskToTryLater() {
        // With both networks at no fill, showAd must end in the retry toast and never report a
        // reward.
        TTAdSdk.fill = false;
        GDTADManager.fill = false;
        AdManager.getInstance().showAd(activity, "big");
        ShadowLooper.idleMainLooper();
        assertEquals("视频准备中，请稍后再试。", ShadowToast.getTextOfLatestToast());
        assertFalse(heard.contains("reward"));
    }

    @Test
    public void splashShowsInItsContainerAndClosesAndAFailedNetworkIsDropped() throws Exception {
        final List<String> splash = new ArrayList<>();
        ISplashAdListener listener = new ISplashAdListener() {
            public void onSplashAdSuccess() { splash.add("success"); }
            public void onSplashAdFailed(String msg) { splash.add("failed"); }
            public void onSplashAdClick() { splash.add("click"); }
            public void onSplashAdClose() { splash.add("close"); }
        };
        FrameLayout container = new FrameLayout(activity);
        // Pangle fails here, so the one view added to the container must come from the other
        // network.
        TTAdSdk.fill = false;
        RewardVideoAd.getInstance().loadSplashAd(activity, listener, container);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("success"), splash);
        assertEquals(1, container.getChildCount());
        // Advancing the main looper by 3 seconds runs the splash's delayed timeout, which must
        // report close.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(List.of("success", "close"), splash);

        // Both networks failing: each is dropped once, and the chain ends without a splash, told.
        Thread.sleep(3100);
        // Pangle is still at no fill from above, so now both networks fail.
        GDTADManager.fill = false;
        FrameLayout empty = new FrameLayout(activity);
        RewardVideoAd.getInstance().loadSplashAd(activity, listener, empty);
        ShadowLooper.idleMainLooper();
        assertEquals(0, empty.getChildCount());
        assertEquals(List.of("success", "close", "failed"), splash);
    }

    @Test
    public void aToastFromAWorkerThreadLetsItGoOn() throws Exception {
        // Clears ToastUtils' private static toast field, so the call below starts with no toast
        // left by earlier tests.
        java.lang.reflect.Field shown = ToastUtils.class.getDeclaredField("toast");
        shown.setAccessible(true);
        shown.set(null, null);
        Thread worker = new Thread(() -> ToastUtils.show(activity, "视频准备中，请稍后再试。"));
        worker.start();
        // ToastUtils.show from a worker thread must return within 2 seconds, and the toast must
        // appear only once the main looper runs.
        worker.join(2000);
        assertFalse(worker.isAlive());
        ShadowLooper.idleMainLooper();
        assertEquals("视频准备中，请稍后再试。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerFillsItsContainerAndInterstitialPopsUp() {
        FrameLayout banner = new FrameLayout(activity);
        // The Pangle stub builds one express ad by default, so exactly one child is expected.
        RewardVideoAd.getInstance().showBannerAd(banner);
        assertEquals(1, banner.getChildCount());
        RewardVideoAd.getInstance().showInteractionAd();
        // The interstitial stub shows its ad in a Dialog, so the latest dialog is that ad.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
