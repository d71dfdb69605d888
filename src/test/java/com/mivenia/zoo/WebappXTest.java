/*
 * Drives the WebappX screen under Robolectric with the local ApiServer running. Each test builds
 * the page from an intent that carries a file URL and a click time. It then calls the page's
 * JavaScript bridge methods by reflection, or the web clients' callbacks, and checks the URL last
 * loaded into the underlying WebView, started intents, toasts, dialogs and the server's JSON
 * state. Requests are answered on other threads, so Wait idles the main looper until a condition
 * holds. The page is closed only after its requests have answered, so no late answer or poll
 * reaches the next test.
 */
package com.mivenia.zoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivenia.zoo.widget.X5WebView;
import com.mivenia.zoo.wxapi.WXEntryActivity;
import com.mivenia.zoo.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.smtt.sdk.ValueCallback;

import org.cocos2dx.javascript.RewardVideoAd;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WebappXTest {
    /**
     * Rebuilt before every test by open(). page is the activity, web is its X5WebView found by id,
     * and controller drives the lifecycle in close() and in the polling test.
     */
    private WebappX page;
    private X5WebView web;
    private ActivityController<WebappX> controller;

    @Before
    public void open() throws Exception {
        // The server starts before the activity is built, so requests the page sends during setup
        // get an answer.
        ApiServer.start();
        // clickTime 5 is read back through getPerformance in the first test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebappX.class)
                .putExtra("url", "file:///data/wapp/h5/index.html#/pages/my/wallet?skey=k")
                .putExtra("clickTime", 5L);
        controller = Robolectric.buildActivity(WebappX.class, intent).setup();
        page = controller.get();
        web = page.findViewById(R.id.mWebView);
        // setup returns before the session uid is filled in, so this blocks, up to Wait's 10 s
        // limit, until getUid() is non-empty.
        Wait.until(() -> !lib.sdk.core.model.UserSession.instance.getUid().isEmpty());
    }

    /** Closes the page once its answers are in, so that no poll of it reaches the next test's order. */
    @After
    public void close() {
        // leavingThePageStopsThePolling destroys the page itself, so it must not be destroyed a
        // second time here.
        if (!page.isDestroyed()) Wait.close(controller);
    }

    /**
     * Robolectric's shadow of the platform WebView behind X5WebView. It records loaded URLs and
     * registered JavaScript interfaces.
     */
    private ShadowWebView system() {
        return shadowOf((android.webkit.WebView) web.getView());
    }

    private Object bridge() {
        // The object the page registered under the script name Android, which page scripts call.
        return system().getJavascriptInterface("Android");
    }

    /**
     * Matches only on name and argument count, not on parameter types, and invokes the first
     * match. NoSuchMethodException is thrown when no method matches.
     */
    private Object call(String name, Object... args) throws Exception {
        for (Method m : bridge().getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(bridge(), args);
        }
        throw new NoSuchMethodException(name);
    }

    /** Calls the bridge as the WebView does, on a thread of its own, then runs what it posted to the main thread. */
    private void callFromBridgeThread(String name, Object... args) throws InterruptedException {
        // An exception inside this thread does not reach the caller's thread. The posts it makes
        // run only at the idle after join().
        Thread bridgeThread = new Thread(() -> {
            try {
                call(name, args);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        bridgeThread.start();
        bridgeThread.join();
        ShadowLooper.idleMainLooper();
    }

    private String lastUrl() {
        return system().getLastLoadedUrl();
    }

    @Test
    public void opensTheUrlAndTheBridgeAnswers() throws Exception {
        // setup loads the intent's url exactly as given.
        assertEquals("file:///data/wapp/h5/index.html#/pages/my/wallet?skey=k", lastUrl());
        ViewGroup frame = (ViewGroup) web.getParent();
        assertEquals(frame.getChildCount() - 1, frame.indexOfChild(web)); // drawn over the loading image
        // getPerformance answers with a JSON string. clickTime echoes the 5L extra, and
        // loadUrlTime reads -1 in this run.
        JSONObject perf = new JSONObject((String) call("getPerformance"));
        assertEquals(5L, perf.getLong("clickTime"));
        assertEquals(-1L, perf.getLong("loadUrlTime"));

        // The header changes only after the looper idles, because setTitle runs off the main
        // thread.
        callFromBridgeThread("setTitle", "钱包");
        assertEquals("钱包", ((TextView) page.findViewById(R.id.header_title)).getText().toString());

        // Back is not handled natively. The page loads javascript:callBack() so the script can
        // decide, and the script's backup call is what finishes the activity.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:callBack()", lastUrl());
        call("backup");
        assertTrue(page.isFinishing());
    }

    @Test
    public void showAdFromTheBridgeThreadEndsWithCloseAdInThePageForEitherNetwork() throws Exception {
        // The home screen's fifth tab is opened so that its fragment exists to receive the ad
        // result. Wait.close(home) stops that tab's timer at the end.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup().visible();
        ((ViewGroup) home.get().findViewById(R.id.home_tabs)).getChildAt(4).performClick(); // the 任务 tab hears the ads
        ShadowLooper.idleMainLooper();
        // Each network is forced in turn through reward_load_list. Loading about:blank first
        // ensures that the closeAd URL seen afterwards comes from this round and not the one
        // before.
        for (String network : new String[] {"csj", "gdt"}) {
            RewardVideoAd.getInstance().reward_load_list = network;
            web.loadUrl("about:blank");
            callFromBridgeThread("showAd", "{}");
            assertEquals(network, "javascript:closeAd()", lastUrl());
        }
        // The singleton outlives this test, so its list is reset to both networks.
        RewardVideoAd.getInstance().reward_load_list = "csj,gdt";
        Wait.close(home);
    }

    @Test
    public void showImUserOpensTheProfile() throws Exception {
        // The profile start is read from the application's shadow, not the page's. The id that was
        // passed comes back inside a ContactItemBean under content.
        call("showImUser", "13800000001");
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("13800000001", ((ContactItemBean) profile.getSerializableExtra("content")).getId());
    }

    @Test
    public void logoutOpensLogin() throws Exception {
        call("logout", "");
        // The login start does not happen within the call, so it is polled for before it is read.
        Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void wechatPayCreatesTheOrder() throws Exception {
        // The argument is comma-separated: product, pay type and a third field. It must produce
        // exactly one server order.
        call("pay", "vip,wechat,3");
        Wait.until(() -> ApiServer.state.optJSONArray("orders").length() == 1);
        assertEquals("wechat", ApiServer.state.getJSONArray("orders").getJSONObject(0).getString("pay_type"));
        // WeChat's pay answer makes the page poll the order, which the stand-in leaves unpaid.
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // A pay entry activity is built only to deliver an ERR_OK response, as the SDK does after
        // payment.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(paid);
        // polls counts the server's order checks. One check proves that the page asked after the
        // pay answer.
        Wait.until(() -> ApiServer.state.optJSONArray("orders").optJSONObject(0).optInt("polls") > 0);
        ShadowLooper.idleMainLooper();
        // The order is still unpaid, so the page must not have been told to finish.
        assertTrue(!"javascript:finishPay()".equals(lastUrl()));

        // bindwx then gets a sign-in response with code c1. After the idle, the page is told
        // through javascript:bindwx().
        call("bindwx", "");
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "c1";
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(auth);
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:bindwx()", lastUrl());
    }

    @Test
    public void alipayIsUnpaidUntilTheOrderIsPaidThenFinishPay() throws Exception {
        // Only two fields here, unlike the three-field call in the test above.
        call("pay", "vip,alipay");
        // The order may not exist yet when the condition is first tested, hence the null check
        // before polls is read.
        Wait.until(() -> ApiServer.state.optJSONArray("orders").optJSONObject(0) != null
                && ApiServer.state.optJSONArray("orders").optJSONObject(0).optInt("polls") > 0);
        ShadowLooper.idleMainLooper();
        assertTrue(!"javascript:finishPay()".equals(lastUrl()));
        assertTrue(!"支付成功".equals(ShadowToast.getTextOfLatestToast()));

        // markPaid changes the order on the server, so the page's next check sees it as paid.
        ApiServer.markPaid(ApiServer.state.getJSONArray("orders").getJSONObject(0).getString("orderid"));
        Wait.until(() -> {
            // Each check advances the main looper clock by 1 s so that the page's delayed next
            // poll fires. Without this the poll never runs and the wait fails after 10 s.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            return "javascript:finishPay()".equals(lastUrl());
        });
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingThePageStopsThePolling() throws Exception {
        call("pay", "vip,alipay");
        Wait.until(() -> ApiServer.state.optJSONArray("orders").optJSONObject(0) != null
                && ApiServer.state.optJSONArray("orders").optJSONObject(0).optInt("polls") > 0);
        Wait.forRequests(); // the answer queues the next poll
        // The count is taken once the queued poll has settled. Any later increase would mean a
        // poll ran after destroy.
        int polls = ApiServer.state.getJSONArray("orders").getJSONObject(0).getInt("polls");
        controller.pause().stop().destroy();
        // Three simulated seconds give any delayed poll the page had scheduled the chance to fire.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // Lets any poll that did start finish before the counts are compared.
        Wait.forRequests();
        assertEquals(polls, ApiServer.state.getJSONArray("orders").getJSONObject(0).getInt("polls"));
    }

    @Test
    public void cameraRationaleGoesOnWithoutStorage() {
        // A one-element array lets the anonymous executor record which path was taken.
        final String[] asked = {""};
        // The list names CAMERA alone, with no storage permission. The rationale must go straight
        // to execute, with no dialog to answer.
        page.new PermissionRationale().showRationale(page, java.util.List.of(Manifest.permission.CAMERA),
                new com.yanzhenjie.permission.RequestExecutor() {
                    public void execute() { asked[0] = "execute"; }
                    public void cancel() { asked[0] = "cancel"; }
                });
        assertEquals("execute", asked[0]);
    }

    @Test
    public void telPort808AndOtherSitesGoOutsideTheAppsPagesStay() {
        // tel: is handed to the system as an ACTION_VIEW intent.
        web.getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086");
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        // Port 808 on another host also opens outside, with the full URL as the intent's data.
        web.getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example:808/a/b");
        assertEquals("http://shop.example:808/a/b", shadowOf(page).getNextStartedActivity().getDataString());
        // Another site's page never gets the bridge: it opens outside.
        web.getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example:80/a/b");
        assertEquals("http://shop.example:80/a/b", shadowOf(page).getNextStartedActivity().getDataString());
        // A file URL inside the app's H5 bundle starts nothing and loads in this same WebView.
        web.getWebViewClient().shouldOverrideUrlLoading(web, "file:///data/wapp/h5/index.html#/pages/my/set");
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("file:///data/wapp/h5/index.html#/pages/my/set", lastUrl());
    }

    @Test
    public void fileChooserSheetAnswersThePage() {
        // Starts as the marker none, so a null answer from cancel can be told apart from no answer
        // at all.
        final Object[] answer = {"none"};
        ValueCallback<Uri[]> callback = value -> answer[0] = value;
        ShadowLooper.idleMainLooper();
        // Clears any start already queued by the page's setup, so the next read sees only the
        // chooser's start.
        shadowOf(page).getNextStartedActivity();

        // The sheet holds three items: index 0 opens the camera, 1 opens the gallery through
        // ACTION_PICK, and 2 cancels.
        web.getWebChromeClient().onShowFileChooser(web, callback, null);
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup items = (ViewGroup) sheet.getChildAt(0);
        assertEquals(3, items.getChildCount());
        items.getChildAt(1).performClick();
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/1");
        // The pick result must reach the callback as an array whose first element is the picked
        // Uri.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, ((Uri[]) answer[0])[0]);

        // Camera permission is granted first so that item 0 starts the capture. That start comes
        // after the click returns, so it is waited for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        web.getWebChromeClient().onShowFileChooser(web, callback, null);
        items = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        items.getChildAt(0).performClick();
        Wait.until(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent camera = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT must hold the Uri the camera writes to.
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        web.getWebChromeClient().onShowFileChooser(web, callback, null);
        items = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // The third item cancels, so the callback receives null in place of the earlier Uri array.
        items.getChildAt(2).performClick();
        assertNull(answer[0]);
    }
}
