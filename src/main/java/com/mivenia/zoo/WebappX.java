/*
 * Hosts a web page in an X5 WebView and connects it to native features in both directions. Page
 * script calls the JsBridge object, exposed as "Android", to show ads, open a chat contact's
 * profile, set the header title, start a WeChat login, log out or pay. Native code answers by
 * loading "javascript:name()" URLs from the EventBus handlers. A payment runs from startPay to the
 * server, then to the WeChat or Alipay SDK, then to pollOrderStatus, which polls until the server
 * confirms and posts a finishPay event. File requests from the page are parked in fileCallback or
 * fileCallbacks, offered as camera or album through an action sheet, and answered in
 * onActivityResult.
 */
package com.mivenia.zoo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.kongzue.baseokhttp.util.JsonMap;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.qcloud.tuicore.ServiceInitializer;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuicontact.bean.ContactItemBean;
import com.tencent.qcloud.tuikit.tuicontact.classicui.pages.FriendProfileActivity;
import com.tencent.qcloud.tuikit.tuicontact.presenter.AddMorePresenter;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.mivenia.zoo.tools.ConnectionManager;
import com.mivenia.zoo.tools.dialog.ActionSheetDialog;
import com.mivenia.zoo.widget.X5WebView;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import app.network.http.callback.JsonCallback;
import vendor.app.core.AdManager;
import lib.sdk.core.LoadingDialog2;
import d.z.a.n.PayResultEvent;
import d.z.a.n.MessageEvent;
import core.common.base.cache.DataStore;
import d.z.a.y.ImagePicker;
import d.z.a.y.PayProcessor;
import d.z.a.z.ToastUtil2;
import app.zoo.core.alipay.PayResult;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class WebappX extends ConnectionManager {

    public String TAG="Webapp";
    /**
     * Replaced as a whole by the serializable "info" extra in onCreate when that key is present;
     * otherwise stays an empty map.
     */
    public HashMap<String, Object> params = new HashMap<>();
    private X5WebView webView;
    private FrameLayout frameLayout;
    /**
     * Single-Uri chooser callback from openFileChooser. Each callback path sends one value and
     * then sets the field to null, so the WebView gets exactly one answer per request.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Array chooser callback from onShowFileChooser, answered either by handleUploadResult or by
     * the REQUEST_CODE_FILE_CHOOSER branch of onActivityResult.
     */
    private ValueCallback<Uri[]> fileCallbacks;
    /**
     * Used for both the camera and the album launch, so both results go through the same
     * onActivityResult branch.
     */
    private static final int REQUEST_CODE_IMAGE = 100;
    private static final int REQUEST_CODE_FILE_CHOOSER = 120;

    /**
     * Loaded first by initWebView and used as the reference origin when deciding whether a clicked
     * link stays inside the WebView; stays "" when the intent has no "url" extra.
     */
    private String initialUrl = "";
    private String mode = "normal";
    private String pageTitle = "";
    /**
     * Set just before the camera is launched; handleUploadResult returns it when the camera
     * reports success without a result Intent.
     */
    private Uri cameraImageUri;
    /**
     * 1 after the page asked for an ad, back to 0 once a closeAd event has been forwarded, so the
     * page's closeAd() runs at most once per ad shown.
     */
    private int adShown=0;
    /**
     * Guard against a second startPay while a request is in flight: 1 from the start of startPay
     * until a server response or an exception resets it to 0.
     */
    private int payInProgress=0;
    /**
     * Order id from the last successful pay response; pollOrderStatus keeps waiting without any
     * network call while it is still "".
     */
    private String orderId="";
    private int pollCount=0;
    /**
     * When true, the next history update clears the WebView history and resets the flag.
     */
    private boolean clearHistoryPending;
    public LoadingDialog2 payDialog;
    /**
     * Created in onCreate; openFriendProfile depends on it, so the bridge's showImUser must not
     * run before onCreate finishes.
     */
    private AddMorePresenter contactPresenter;

    /**
     * Despite its name, this is the code the Alipay worker thread sends, so the handler parses the
     * SDK result and then starts server polling.
     */
    private static final int MSG_POLL_RESULT = 1;
    private static final int MSG_ALIPAY_RESULT = 2;
    /**
     * Static cache handle, reassigned from this activity each time onCreate runs.
     */
    public static DataStore appCache;

    /**
     * Main-looper handler used for all poll scheduling; it is created at the end of onCreate and
     * may still be null before then, which pollOrderStatus checks on its empty-id path.
     */
    private Handler mainHandler;
    /**
     * Posted with a delay to repeat pollOrderStatus; onDestroy removes it so no poll fires after
     * the activity is gone.
     */
    public Runnable statusPollRunnable = new Runnable() {
        public void run() {
            pollOrderStatus();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POLL_RESULT:
                    @SuppressWarnings("unchecked")
                    PayProcessor payProcessor = new PayProcessor((Map<String, String>) msg.obj);
                    payProcessor.parseResult();
                    payProcessor.notifyResult();
                    pollOrderStatus();
                    break;
                case MSG_ALIPAY_RESULT: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj, true);

                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if(!TextUtils.equals(payResult.getResultMemo(), "200")) {

                        }
                    }

                    break;
                }
                default:
                    break;
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleUploadResult(final int requestCode, final int resultCode, final Intent data) {
        Uri[] results = null;
        if (requestCode != REQUEST_CODE_IMAGE || fileCallbacks == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            ToastUtil2.show(WebappX.this, "正在上传，请稍后……");
            if (data == null) {
                // The camera writes to cameraImageUri and returns no Intent, so that Uri is the
                // result.
                results = new Uri[]{cameraImageUri};
            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A data string takes priority over any ClipData list. For example, a two-item
                // clip together with a data string yields a one-element array holding only the
                // parsed data string.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }

        } else {
            ToastUtil2.show(WebappX.this, "没有选择图片！");
        }
        // null tells the WebView that nothing was chosen. Clearing the field lets
        // onShowFileChooser register the next request without answering a stale one.
        fileCallbacks.onReceiveValue(results);
        fileCallbacks = null;
    }

    public class JsBridge {
        /**
         * Extra keys read from the launching Intent by getPerformance.
         */
        public static final String CLICK_TIME_KEY = "clickTime";
        public static final String LOAD_URL_TIME_KEY = "loadUrlTime";
        private final Intent intent;
        private final Activity activity;

        public JsBridge(Intent mIntent, Activity context) {
            intent = mIntent;
            activity = context;
        }

        @JavascriptInterface
        public void showAd(String options) {
            //显示csj广告
            adShown=1;
            AdManager.getInstance().showAd(activity,"csj");
        }

        @JavascriptInterface
        public void showImUser(String userId) {
            //显示im好友资料页面
            openFriendProfile(userId);
        }

        @JavascriptInterface
        public void backup() {
           finish();
        }

        @JavascriptInterface
        public void setTitle(String data) {


            // Views must be touched on the UI thread, so the title update is posted there.
            runOnUiThread(() -> {
                TextView mTitle = (TextView) findViewById(com.mivenia.zoo.R.id.header_title);
                mTitle.setText(data);
            });
        }

        @JavascriptInterface
        public void bindwx(String data) {
            // Starts a WeChat authorization asking for user info scope. The reply is handled
            // outside this class; when a "bindwx" event arrives, onGetMessage calls the page's
            // bindwx().
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "none";
            MspApp.getApplication().getWxApi().sendReq(req);
        }

        @JavascriptInterface
        public void logout(String data) {
            //登出
            requestLogout();

        }

        @JavascriptInterface
        public void pay(String data) {
            //调起支付
            ToastUtil2.show(activity, "正在调起支付,请稍后");
            startPay(data);
        }

        @JavascriptInterface
        public void getDiffData() {
        }

        @JavascriptInterface
        public String getPerformance() {
            final long clickTime = intent.getLongExtra(CLICK_TIME_KEY, -1);
            final long loadUrlTime = intent.getLongExtra(LOAD_URL_TIME_KEY, -1);

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(CLICK_TIME_KEY, clickTime);
                jsonObject.put(LOAD_URL_TIME_KEY, loadUrlTime);
                return jsonObject.toString();
            } catch (Exception e) {
            }
            return "";
        }

        /**
         * Escapes a string for use inside a JSON string literal without adding surrounding quotes.
         * A null input gives the bare text null. For example, the input a"b followed by a newline
         * becomes a\"b\n. Backslash, quote and slash get a backslash prefix.
         */
        private String escapeJson(String s) {
            if (s == null) {
                return "null";
            } else {
                final int stringLength = s.length();
                StringBuilder sb = new StringBuilder(1024);

                for (int i = 0; i < stringLength; i += 1) {
                    char c = s.charAt(i);

                    switch (c) {
                        case '\\':
                        case '"':
                        case '/':
                            sb.append('\\');
                            sb.append(c);
                            break;
                        case '\b':
                            sb.append("\\b");
                            break;
                        case '\t':
                            sb.append("\\t");
                            break;
                        case '\n':
                            sb.append("\\n");
                            break;
                        case '\f':
                            sb.append("\\f");
                            break;
                        case '\r':
                            sb.append("\\r");
                            break;
                        default:
                            if (c <= 0x1F) {
                                sb.append(String.format("\\u%04x", (int) c));
                            } else {
                                sb.append(c);
                            }
                    }
                }

                return sb.toString();
            }
        }

    }

    /**
     * Sets up the loading image, the link policy, the chrome client and the JavaScript bridge
     * before loading initialUrl. Loading comes last so the page can use the "Android" object from
     * its first script.
     */
    private void initWebView() {

        ImageView ivLoading = (ImageView) findViewById(com.mivenia.zoo.R.id.web_loading);
        Glide.with(this).load(com.mivenia.zoo.R.drawable.web_loading).into(ivLoading);
        webView = (X5WebView) findViewById(com.mivenia.zoo.R.id.mWebView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean semaphoreOption) {
                if (clearHistoryPending) {
                    view.clearHistory();
                    clearHistoryPending = false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);

                        if (TextUtils.isEmpty(url))
                        {

                        }

                            if (url.trim().startsWith("tel"))
                            {
                                // tel links go to an external handler such as the dialer through
                                // ACTION_VIEW.
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            }
                            else
                            {
                                // 808端口的链接和其他站点的页面交给外部应用打开，页面桥只留给本应用的页面
                                int f=url.lastIndexOf(":");
                                int slash=url.indexOf("/", f);
                                String port=f<slash?url.substring(f+1,slash):"";
                                // Authority covers host and port, so a link on the same host but a
                                // different port, or on another scheme, counts as a different
                                // site.
                                Uri own=Uri.parse(initialUrl), link=Uri.parse(url);

                                if(port.equals("808") || !TextUtils.equals(own.getScheme(), link.getScheme()) || !TextUtils.equals(own.getAuthority(), link.getAuthority())) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                }
                                else
                                {
                                    webView.loadUrl(url);
                                }
                            }



                return true;
            }
        });
        initWebChromeClient();

        webView.loadUrl(this.initialUrl);
    }


    /**
     * Routes every page file request, in either callback form, to the image source sheet, then
     * attaches the bridge. The bridge receives this activity's Intent so getPerformance can read
     * its timing extras.
     */
    private void initWebChromeClient() {
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setWebChromeClient(new WebChromeClient()
        {
                // Both helpers pass to the single-Uri openFileChooser; the accept type given here
                // is not used when choosing.
                public void chooseAnyFile(ValueCallback<Uri> callback) {
                    chooseFile(callback, "*/*");
                }

                public void chooseFile(ValueCallback<Uri> callback, String acceptType) {
                    openFileChooser(callback, acceptType, null);
                }

                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public boolean onShowFileChooser(WebView fileChooserwebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    if (fileCallbacks != null) {
                        fileCallbacks.onReceiveValue(null);
                        fileCallbacks = null;
                    }
                    fileCallbacks = filePathCallback;
                    showImageSourceDialog();
                    return true;
                }

                @Override
                public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                    fileCallback = valueCallback;
                    showImageSourceDialog();
                }
        });
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        Intent intent = getIntent();
        webView.addJavascriptInterface(new JsBridge(intent, this), "Android");

    }

    /**
     * Posts the empty object {} to Member/logout. On a non-empty response without an error it
     * opens Login in a new task on the UI thread. Errors and empty responses change nothing, and
     * exceptions are swallowed.
     */
    public void requestLogout() {
        try {
            JSONStringer jsonText = new JSONStringer();
            jsonText.object();
            jsonText.endObject();
            postJsonRequest(jsonText.toString(), "Member/logout", new JsonCallback() {
                @Override
                public void onResponse(@Nullable JsonMap reout, @Nullable Exception error) {
                    if (error == null)
                    {
                        // The code reads reout as non-null whenever error is null.
                        if (!reout.isEmpty())
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(context, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            });

                        }
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }

    }

    /**
     * Picks the endpoint from data split on commas: only three or more fields with "wechat" second
     * select Order/wechat. For example, 123,wechat,1 selects Order/wechat, but 123,wechat or ""
     * selects Order/alipay. The whole string is sent as pay_data.
     */
    public void startPay(String data) {
        if (payInProgress > 0) {
            return;
        }
        payInProgress = 1;

        if (context != null) {
            // Dialog is shown only when the inherited context is set; the response handler checks
            // payDialog for null before dismissing it.
            payDialog = LoadingDialog2.show(this.context, "正在提交，请稍后……", true, true, null);
        }
        try {
            String[] payWay = TextUtils.split(data, ",");
            String urlName;
            if (payWay.length > 2 && payWay[1].equals("wechat")) {
                urlName = "Order/wechat";
            } else {
                urlName = "Order/alipay";
            }
            JSONStringer jsonText = new JSONStringer();
            jsonText.object();
            jsonText.key("pay_data").value(data);
            jsonText.endObject();
            postJsonRequest(jsonText.toString(), urlName,new JsonCallback() {
                @Override
                public void onResponse(@Nullable JsonMap reout, @Nullable Exception error) {
                    // Cleared on every response, including errors, before the body is checked, so
                    // a failed request does not block later payments.
                    payInProgress = 0;
                    if (payDialog != null && payDialog.isShowing()) {
                        payDialog.dismiss();
                    }
                    if (error == null)
                    {
                        if (!reout.isEmpty())
                        {
                            String success = reout.getString("success");
                            if (success.equals("yes")) {

                                String need_pay = reout.getString("need_pay");
                                // orderId is stored before need_pay is checked, so pollOrderStatus
                                // can query it afterwards.
                                orderId = reout.getString("orderid");

                                if (need_pay.equals("yes")) {
                                    if (reout.getString("pay_type").equals("wechat")) {

                                        PayReq req = new PayReq();
                                        req.appId = "YOUR_WECHAT_APP_ID";
                                        req.partnerId = reout.getString("partnerid");
                                        req.prepayId = reout.getString("prepayid");
                                        req.packageValue = "Sign=WXPay";
                                        req.nonceStr = reout.getString("noncestr");
                                        req.timeStamp = reout.getString("timestamp");
                                        req.sign = reout.getString("sign");
                                        MspApp.getApplication().getWxApi().sendReq(req);

                                    } else if (reout.getString("pay_type").equals("alipay")) {
                                        final String orderInfo = reout.getString("sign_info");
                                        // payV2 blocks until the user finishes in the Alipay UI,
                                        // so it runs on its own thread and returns its result map
                                        // to the main thread through messageHandler.
                                        Runnable payRunnable = new Runnable() {

                                            public void run() {
                                                PayTask alipay = new PayTask(WebappX.this);
                                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                                Message msg = new Message();
                                                msg.what = MSG_POLL_RESULT;
                                                msg.obj = result;
                                                messageHandler.sendMessage(msg);
                                            }
                                        };
                                        Thread payThread = new Thread(payRunnable);
                                        payThread.start();
                                    }

                                }
                            }
                        }
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            // Reset on any failure to start the request; otherwise every later pay call would
            // return at the guard.
            payInProgress = 0;
        } catch (Exception e) {
            payInProgress = 0;
        }

    }

    /**
     * With no order id it only reschedules itself every 3000 ms while mainHandler exists.
     * Otherwise it asks Order/getstatus. A reply with "yes" shows a toast and posts a finishPay
     * event, which onGetMessage turns into the page's finishPay(); any other reply retries after
     * 1000 ms. Errors and empty replies stop the polling.
     */
    private void pollOrderStatus() {
        if (orderId.equals("")) {
            if (mainHandler!=null){
                mainHandler.postDelayed(statusPollRunnable, 3000);
            }
            return;
        }
        try {
            JSONStringer jsonText = new JSONStringer();
            jsonText.object();
            jsonText.key("orderid").value(orderId);
            jsonText.endObject();
                postJsonRequest(jsonText.toString(), "Order/getstatus",new JsonCallback() {
                @Override
                public void onResponse(@Nullable JsonMap reout, @Nullable Exception error) {
                    // A poll reply also ends the pay-in-progress state and closes the submit
                    // dialog.
                    payInProgress = 0;
                    if (payDialog != null && payDialog.isShowing()) {
                        payDialog.dismiss();
                    }
                    if (error == null)
                    {
                        if (!reout.isEmpty())
                        {
                            String success = reout.getString("success");
                            if (success.equals("yes")) {
                                ToastUtil2.show(context, "支付成功", 1);
                                MessageEvent messageEvent = MessageEvent.create("finishPay", 3);
                                EventBus.getDefault().post(messageEvent);
                            }
                            else
                            {
                                mainHandler.postDelayed(statusPollRunnable, 1000);
                            }
                        }
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }

    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_IMAGE) {
            if (fileCallback == null && fileCallbacks == null) {
                return;
            }
            // null when the user cancelled or the result carried no Intent data.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

            if (fileCallbacks != null) {
                // The array callback needs the camera and multi-select handling, so it goes to
                // handleUploadResult rather than using the single result above.
                handleUploadResult(requestCode, resultCode, data);
                return;
            }

            if (fileCallback != null) {

                fileCallback.onReceiveValue(result);

                fileCallback = null;
            }
        } else if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            if (fileCallback == null && fileCallbacks == null) {
                return;
            }

            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

            if (fileCallbacks != null) {
                if (resultCode == RESULT_OK) {
                    // An OK result without data gives a one-element array holding null; a cancel
                    // gives an empty array.
                    fileCallbacks.onReceiveValue(new Uri[] { result });
                    fileCallbacks = null;
                } else {
                    fileCallbacks.onReceiveValue(new Uri[0]);
                    fileCallbacks = null;
                }
            } else if (fileCallback != null) {
                if (resultCode == RESULT_OK) {
                    fileCallback.onReceiveValue(result);
                    fileCallback = null;
                } else {
                    // The single-Uri callback gets Uri.EMPTY on cancel here, not null.
                    fileCallback.onReceiveValue(Uri.EMPTY);
                    fileCallback = null;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appCache= DataStore.getInstance(this);
        if (getIntent().hasExtra("url"))
        {
            this.initialUrl = getIntent().getStringExtra("url");
        }
        Intent intent = getIntent();
        if (!intent.equals(null)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("info")) {
                    params = (HashMap<String, Object>) bundle.getSerializable("info");
                }
                if (bundle.containsKey("web_title")) {
                    pageTitle = bundle.getString("web_title");
                }
            }
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(com.mivenia.zoo.R.layout.act_webapp_x);
        setStatusBarColor(Color.parseColor("#0531A6"),this);
        initWebView();
        EventBus.getDefault().register(this);
        mainHandler = new Handler(Looper.getMainLooper());
        contactPresenter = new AddMorePresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending polls, then destroys the WebView and sets it to null so that event
        // handlers skip JavaScript calls. It also unregisters from EventBus to match the register
        // call in onCreate.
        mainHandler.removeCallbacks(statusPollRunnable);
        webView.destroy();
        webView = null;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEvent message){

        if (webView != null) {

            if (message.type.equals("closeAd"))
            {
                // Forwards closeAd only when an ad was started from the page, and only once.
                if (adShown==1)
                {
                    adShown=0;
                    webView.loadUrl("javascript:closeAd()");
                }

            }
            else if (message.type.equals("finishPay"))
            {
                webView.loadUrl("javascript:finishPay()");
            }
            else if (message.type.equals("bindwx"))
            {
                webView.loadUrl("javascript:bindwx()");
            }
            else
            {
                String jsStr="javascript:"+message.type+"()";
                webView.loadUrl(jsStr);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is never handled natively: the page's callBack() decides, and it can close the
        // activity through the bridge's backup().
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            webView.loadUrl("javascript:callBack()");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(PayResultEvent payResult){

        if (payResult.type.equals("success"))
        {
            pollOrderStatus();
        }

    }

    /**
     * Looks the user up first and opens the profile only on success, passing the ContactItemBean
     * as the "content" extra. The application context is not an activity, so NEW_TASK is required.
     * Lookup errors are ignored.
     */
    private void openFriendProfile(String userId) {

        contactPresenter.getUserInfo(userId, new IUIKitCallback<ContactItemBean>() {
            @Override
            public void onSuccess(ContactItemBean data) {
                Intent intent = new Intent(ServiceInitializer.getAppContext(), FriendProfileActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("content", data);
                ServiceInitializer.getAppContext().startActivity(intent);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {

            }
        });
    }

    /**
     * The sheet cannot be dismissed by tapping outside, so the user must pick camera, album or
     * cancel. Camera and album return under REQUEST_CODE_IMAGE; cancel answers the pending
     * callbacks directly.
     */
    private void showImageSourceDialog() {

        new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                AndPermission.with(WebappX.this).runtime()
                                        .permission(Manifest.permission.CAMERA)
                                        .rationale(new PermissionRationale())
                                        .onGranted(new Action<List<String>>() {
                                            @Override
                                            public void onAction(List<String> permissions) {
                                                // Checks the permission again inside the granted
                                                // callback before touching the camera.
                                                if (ContextCompat.checkSelfPermission(WebappX.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                                    ToastUtil2.show(WebappX.this, "请先授权拍照权限");
                                                } else {
                                                    // The file name is the current thread's CPU time in
                                                    // milliseconds, placed at the root of external
                                                    // storage.
                                                    File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" +
                                                            SystemClock.currentThreadTimeMillis() + ".jpg");
                                                    cameraImageUri = Uri.fromFile(file); // 传递路径
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //如果在Android7.0以上,使用FileProvider获取Uri
                                                        cameraImageUri = FileProvider.getUriForFile(WebappX.this, WebappX.this.getPackageName() + ".mobad.fileprovider", file);
                                                    }
                                                    ImagePicker.openCamera(WebappX.this, cameraImageUri, REQUEST_CODE_IMAGE);
                                                }
                                            }
                                        })
                                        .onDenied(new Action<List<String>>() {
                                            @Override
                                            public void onAction(@NonNull List<String> permissions) {
                                                if (AndPermission.hasAlwaysDeniedPermission(WebappX.this, permissions)) {
                                                    // 这些权限被用户总是拒绝。
                                                    ToastUtil2.show(WebappX.this, "请先授权拍照权限");
                                                }
                                            }
                                        })
                                        .start();
                            }
                        })
                .addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                ImagePicker.openAlbum(WebappX.this, REQUEST_CODE_IMAGE);
                            }
                        })
                .addSheetItem("取消", ActionSheetDialog.SheetItemColor.Gray,
                        new ActionSheetDialog.OnItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Both callback forms are answered with null so the WebView is
                                // released and can open a chooser again.
                                if (fileCallback != null) {
                                    fileCallback.onReceiveValue(null);
                                    fileCallback = null;
                                }
                                if (fileCallbacks != null) {
                                    fileCallbacks.onReceiveValue(null);
                                    fileCallbacks = null;
                                }
                            }
                        })
                .show();
    }

    /**
     * Shows an explanation with continue and cancel only when WRITE_EXTERNAL_STORAGE is already
     * granted. Otherwise it continues the camera request straight away. execute resumes the
     * request and cancel stops it.
     */
    public final class PermissionRationale implements Rationale<List<String>> {

        @Override
        public void showRationale(Context context, List<String> data, final RequestExecutor executor) {
            Permission.transformText(context, data);

            final boolean hasDeal = AndPermission.hasPermissions(WebappX.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasDeal) {
                new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setTitle("权限提示")
                        .setMessage("拍照是共享好码必须的，请允许！")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                executor.execute();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                executor.cancel();
                            }
                        })
                        .show();
            } else {
                executor.execute();
            }
        }
    }
}
