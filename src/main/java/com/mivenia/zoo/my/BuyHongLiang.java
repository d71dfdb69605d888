/*
 * Runs a screen where a user applies as a service provider: it collects a name, mobile number,
 * WeChat id, description and one optional picture, and sends them with the chosen payment channel
 * in a multipart upload. If the server replies that payment is needed, it starts WeChat or Alipay
 * payment. Alongside this it shows a VIP text block fetched at start and polls the order status on
 * a main-thread handler. The order id from a successful submit is the state the poll shares; until
 * that id is set, the poll only waits. Payment completion feeds back into queryOrder through
 * payHandler for Alipay and through a PayResultEvent on the EventBus.
 */
package com.mivenia.zoo.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.andview.refreshview.XRefreshView;
import com.kongzue.baseokhttp.util.JsonMap;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.mivenia.zoo.MspApp;
import com.mivenia.zoo.R;
import com.mivenia.zoo.tools.ConnectionManager;
import com.mivenia.zoo.widget.MyListView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import app.network.http.callback.JsonCallback;
import app.okhttp.client.request.callback.StringCallback;
import common.base.app.ImageLoader;
import lib.sdk.core.LoadingDialog2;
import common.app.core.adapter.HistoryAdapter;
import app.zoo.core.alipay.AuthResult;
import d.z.a.n.PayResultEvent;
import d.z.a.z.ToastUtil2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class BuyHongLiang extends ConnectionManager {

    public ArrayList<HashMap<String, Object>> items = new ArrayList<>();
    private HistoryAdapter adapter;
    private MyListView listView;
    private XRefreshView refreshView;
    private String tag;
    private String statusCode;
    private HashMap<String, Object> orderInfo = new HashMap<>();


    private LinearLayout xList;
    private LinearLayout lineMoney;

    private String tabName = "index";
    private String moduleName = "index";

    private String periodType = "week";
    private Handler mainHandler;

    /**
     * Either "wechat" or "alipay", set by the tapped pay button just before submitOrder. It is
     * sent as "type" and picks the payment branch after a successful submit.
     */
    private String payMethod = "wechat";

    /**
     * Stays empty until a successful submit stores the server's "orderid". queryOrder checks for
     * this empty value to decide between waiting and asking the server.
     */
    private String orderId = "";
    public Timer timer2 = new Timer();
    public TimerTask timerTask2 = new TimerTask() {
        @Override
        public void run() {

        }
    };

    public ImageView uploadPicView = null;

    /**
     * Submit guard holding 0 or 1. It is set once a request is about to go out and cleared in both
     * upload callbacks and in both catch blocks, so a second tap cannot send a duplicate order
     * while the first is in flight.
     */
    private int submitting = 0;

    private int counter = 0;
    /**
     * One shared instance, so the removeCallbacks call in onDestroy can cancel every pending poll
     * that reposted it.
     */
    public Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            queryOrder();

        }
    };


    /**
     * Built with the no-argument Handler constructor while the activity is being created, so it is
     * bound to the main looper. Messages sent from the Alipay worker thread are therefore handled
     * on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The Alipay result map in msg.obj is not inspected here. The order status is
                // taken from the server instead, by polling at once.
                case MSG_PAY:
                queryOrder();
                break;
                case MSG_AUTH:
                @SuppressWarnings("unchecked")
                AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                String resultStatus2 = authResult.getResultStatus();

                // resultStatus "9000" together with result_code "200" means authorization succeeded
                if (TextUtils.equals(resultStatus2, "9000")) {
                    TextUtils.equals(authResult.getResultCode(), "200");
                }
                break;
                default:
                break;
            }
        }
    };

    /**
     * These are compile-time constants, so the switch above can use them as case labels even
     * though they are declared further down.
     */
    private static final int MSG_PAY = 1;
    private static final int MSG_AUTH = 2;

    /**
     * Posts {"ismy":1} to "Hongliang/getvipinfo" and shows the returned "vip_content" in the
     * vipContent view. An error or an empty reply leaves the text as it was.
     */
    private void loadVipInfo() {
        try {
            JSONStringer dataJson = new JSONStringer();
            dataJson.object();
            dataJson.key("ismy").value(1);
            dataJson.endObject();

            postJsonRequest(dataJson.toString(), "Hongliang/getvipinfo", new JsonCallback() {

                @Override
                public void onResponse(JsonMap result, Exception error) {
                    if (error != null || result.isEmpty()) {
                        return;
                    }

                    String vipContent = result.getString("vip_content");

                    // The network callback is not guaranteed to run on the main thread, so the
                    // view update is handed to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TextView vipContentView = (TextView) findViewById(R.id.vipContent);
                            vipContentView.setText(vipContent);

                        }
                    });


                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    /**
     * Needs setContentView to have run first, because it looks up every view from the inflated
     * layout.
     */
    private void initView() {

        lineMoney = (LinearLayout) findViewById(R.id.line_money);

        xList = (LinearLayout) findViewById(R.id.xlist);

        TextView titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText("申请服务商");

        Button backBtn = (Button) findViewById(R.id.header_left_btn);
        backBtn.setVisibility(View.VISIBLE);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();

            }
        });

        uploadPicView = (ImageView) findViewById(R.id.btn_upload_pic);
        uploadPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Limits the picker to one image. The choice comes back to onActivityResult under
                // pickImageRequestCode.
                Matisse.from(BuyHongLiang.this)
                        .choose(MimeType.ofImage())
                        .countable(true)
                        .maxSelectable(1)
                        .restrictOrientation(-1)
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideEngine())
                        .showPreview(false)
                        .forResult(pickImageRequestCode);


            }
        });

        View wechatBtn = findViewById(R.id.btn_pay_wechat);
        wechatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The channel is stored before submitOrder runs, so both the request body and the
                // later payment branch use this button's choice.
                payMethod = "wechat";
                submitOrder();

            }
        });

        View aliBtn = findViewById(R.id.btn_pay_ali);
        aliBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payMethod = "alipay";
                submitOrder();

            }
        });


    }

    /**
     * Polls the server until it reports the order as paid. With no order id yet it retries every 3
     * s, and on any other answer or a failed request it retries every 1 s. A "yes" is the only
     * answer that stops the loop, besides leaving the screen.
     */
    private void queryOrder() {
        // onCreate starts polling before any order exists, so this 3 s wait repeats until
        // submitOrder stores an id.
        if (orderId.equals("")) {
            mainHandler.postDelayed(queryRunnable, 3000);
            return;
        }

        try {
            JSONStringer dataJson = new JSONStringer();
            dataJson.object();
            dataJson.key("orderid").value(orderId);
            dataJson.endObject();

            // The body looks like {"orderid":"<id>"}. A network failure retries after 1 s.
            postRequest(dataJson.toString(), "Svip/getinfo", new StringCallback() {
                @Override
                public void onFailure(Call call, Exception e) {
                    mainHandler.postDelayed(queryRunnable, 1000);
                }

                @Override
                public void onSuccess(String response) {

                    try {
                        JSONObject obj = new JSONObject(response);
                        String success = obj.getString("success");

                        // getString throws if "success" or "is_vip" is missing. The JSONException
                        // is caught below without rescheduling, so polling then stops.
                        final String isVip = obj.getString("is_vip");

                        // On "yes" nothing is reposted, which ends the poll chain after the toast.
                        if (success.equals("yes")) {
                            ToastUtil2.show(BuyHongLiang.this, "支付成功", 1);
                        } else {
                            mainHandler.postDelayed(queryRunnable, 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();


                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

    }

    /**
     * Validates the four text fields, then uploads them with an optional compressed picture. It
     * acts on the reply by storing the order id and, when needed, launching the payment SDK for
     * payMethod.
     */
    private void submitOrder() {

        EditText realname = (EditText) findViewById(R.id.info_realname);
        EditText mobile = (EditText) findViewById(R.id.info_mobile);
        EditText wechat = (EditText) findViewById(R.id.info_wechat);
        EditText content = (EditText) findViewById(R.id.info_content);


        // The fields are checked in order, and each needs at least 2 characters. The first one
        // that fails shows its toast and stops the submit; for example, a name of "Li" passes but
        // "L" does not.
        if (realname.getText().toString().length() < 2) {
            ToastUtil2.show(this, "请输入姓名", 1);
            return;
        }
        if (mobile.getText().toString().length() < 2) {
            ToastUtil2.show(this, "请输入手机号码", 1);
            return;
        }
        if (wechat.getText().toString().length() < 2) {
            ToastUtil2.show(this, "请输入微信号", 1);
            return;
        }
        if (content.getText().toString().length() < 2) {
            ToastUtil2.show(this, "请输入描述", 1);
            return;
        }

        // The guard comes after validation, so a rejected form never leaves submitting set.
        if (submitting > 0)
            return;
        submitting = 1;

        loadingDialog = LoadingDialog2.show(context, "正在提交，请稍后……", true, true, null);

        try {

            JSONStringer dataJson = new JSONStringer();
            dataJson.object();
            // The body looks like
            // {"type":"alipay","hl_realname":"...","hl_mobile":"...","hl_wechat":"...","hl_content":"..."}.
            dataJson.key("type").value(payMethod);

            dataJson.key("hl_realname").value(realname.getText().toString());
            dataJson.key("hl_mobile").value(mobile.getText().toString());
            dataJson.key("hl_wechat").value(wechat.getText().toString());
            dataJson.key("hl_content").value(content.getText().toString());
            dataJson.endObject();

            ArrayList<File> fileList = new ArrayList<File>();

            // A picture is attached only if one was picked. compressImage may return the picked
            // file itself when it is under 800 KB.
            if (imageUri != null) {
                File file = compressImage(imageUri);
                if (file != null && file.exists()) {
                    fileList.add(file);
                }
            }

            // Multipart upload of the JSON fields plus zero or one file. Both callbacks clear the
            // guard and close the loading dialog.
            uploadImages(dataJson.toString(), "Hongliang/getnew", fileList, new StringCallback() {
                @Override
                public void onFailure(Call call, Exception e) {
                    submitting = 0;
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                }

                @Override
                public void onSuccess(String response) {

                    String result = "" + response;

                    submitting = 0;

                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();


                    try {
                        JSONObject obj = new JSONObject(response);
                        String success = obj.getString("success");
                        if (success.equals("yes")) {

                            final String needPay = obj.getString("need_pay");
                            // Storing the id turns the running poll from waiting into querying
                            // "Svip/getinfo" on its next turn.
                            orderId = obj.getString("orderid");

                            // When need_pay is not "yes", no payment is launched and the poll
                            // alone reports the result.
                            if (needPay.equals("yes")) {
                                if (payMethod.equals("wechat")) {
                                    // Every field except appId and packageValue comes from the
                                    // server's prepay reply. "Sign=WXPay" is the fixed package
                                    // value the WeChat SDK expects for app payment.
                                    PayReq req = new PayReq();
                                    req.appId = "YOUR_WECHAT_APP_ID";
                                    req.partnerId = obj.getString("partnerid");
                                    req.prepayId = obj.getString("prepayid");
                                    req.packageValue = "Sign=WXPay";
                                    req.nonceStr = obj.getString("noncestr");
                                    req.timeStamp = obj.getString("timestamp");
                                    req.sign = obj.getString("sign");

                                    MspApp.getApplication().getWxApi().sendReq(req);


                                } else if (payMethod.equals("alipay")) {
                                    // For Alipay the server returns a ready signed order string in
                                    // "sign_info".
                                    final String sign = obj.getString("sign_info");

                                    Runnable payRunnable = new Runnable() {

                                        @Override
                                        public void run() {
                                            // payV2 blocks until the Alipay flow ends, which is
                                            // why it runs on its own thread. Passing true lets the
                                            // SDK show its loading UI.
                                            PayTask alipay = new PayTask(BuyHongLiang.this);
                                            Map<String, String> result = alipay.payV2(sign, true);

                                            // Handing the result to payHandler moves control back
                                            // to the main thread, where MSG_PAY triggers
                                            // queryOrder.
                                            Message msg = new Message();
                                            msg.what = MSG_PAY;
                                            msg.obj = result;
                                            payHandler.sendMessage(msg);
                                        }
                                    };

                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                }
                            }

                        } else {
                            // On a non-"yes" reply the server's "str" text is shown to the user.
                            final String str = obj.getString("str");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil2.show(BuyHongLiang.this, str, 1);

                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();

            submitting = 0;
        } catch (Exception e) {
            submitting = 0;
        }


    }


    /**
     * Copies the whole of source into dest in one transferFrom call, overwriting dest. IO errors
     * are printed rather than thrown, and both channels are closed in finally even after a
     * failure.
     */
    public static void copyFileUsingFileChannels(File source, File dest) {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputChannel != null)
                    inputChannel.close();
                if (outputChannel != null)
                    outputChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private int pickImageRequestCode = 107;
    public ArrayList<String> pathList = new ArrayList<String>();
    private String imageUri = null;

    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
     * row. The cursor is closed in finally on both success and exception.
     */
    public String getRealPathFromUri(Uri contentUri) {

        Cursor cursor = null;

        try {
            String[] proj = {Images.Media.DATA};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);

            int column_index = cursor.getColumnIndexOrThrow(Images.Media.DATA);

            cursor.moveToFirst();

            String str = cursor.getString(column_index);

            return str;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Takes the picked image's URI string, turns it into a file path, and returns either that file
     * or a downsampled JPEG copy of it.
     */
    public File compressImage(String imagePath) {
        Uri picUri = Uri.parse(imagePath);
        imagePath = getRealPathFromUri(picUri);

        File file = new File(imagePath);

        long fileLength = file.length();

        // Files under 800 KB are returned untouched. Larger ones are decoded smaller and written
        // as JPEG at quality 90 to a new file in the app's cache; the picked file stays.
        if (fileLength >= 800 * 1024) {// files under 800 KB are not compressed

            BitmapFactory.Options options = new BitmapFactory.Options();
            // read only the image bounds first
            options.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

            int srcHeight = options.outHeight;
            int srcWidth = options.outWidth;

            // scale factor that brings the file size down to about 800 KB
            double degree = Math.sqrt(fileLength / (800 * 1024f));

            options.outHeight = (int) (srcHeight / degree);
            options.outWidth = (int) (srcWidth / degree);
            // Adding 0.5 rounds to the nearest integer: degree 2 gives 2, so each side halves and
            // the pixel count drops to about a quarter. Because degree is at least 1 here, a file
            // just over 800 KB gets inSampleSize 1 and is only re-encoded.
            options.inSampleSize = (int) (degree + 0.5);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(imagePath, options);
            // The nanoTime suffix gives each compressed copy its own name in the cache directory.
            File fileImage = new File(getCacheDir(), "upload_" + System.nanoTime() + ".jpg");
            try {
                FileOutputStream fos = null;
                fos = new FileOutputStream(fileImage);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A freshly decoded bitmap is not yet recycled, so this branch frees its pixel memory
            // and returns the cache file.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                file = fileImage;
            } else {
                file = new File(imagePath);
                copyFileUsingFileChannels(fileImage, file);
            }
        }
        return file;

    }

    /**
     * Handles only the picker's request code with RESULT_OK. It keeps the first URI as a string
     * for compressImage and previews it in the upload button; picking again replaces the earlier
     * choice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == pickImageRequestCode) {
            if (resultCode == RESULT_OK) {

                List<Uri> result = Matisse.obtainResult(data);

                if (result != null) {
                    Uri uri = result.get(0);
                    imageUri = uri.toString();

                    ImageLoader.withContext(this)
                            .load(imageUri)
                            .into(uploadPicView);
                }
            }
        }
    }


    /**
     * The order here matters: the layout must exist before initView, and mainHandler must be
     * created before the first queued queryOrder runs, because queryOrder posts through it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_buy_hongliang);

        tag = "";
        statusCode = "0";

        Intent intent = getIntent();
        if (!intent.equals(null)) {
            Bundle bundle = intent.getExtras();
            // The "info" extra replaces the empty default map only when it is present.
            if (bundle != null && bundle.containsKey("info")) {
                orderInfo = (HashMap<String, Object>) bundle.getSerializable("info");
            }

        }

        initView();

        loadVipInfo();

        // Runs timerTask2 after 100 ms and then every 3 s on the timer's own thread until
        // onDestroy cancels timer2.
        timer2.schedule(timerTask2, 100, 3000);

        EventBus.getDefault().register(this);

        mainHandler = new Handler(Looper.getMainLooper());
        // The first poll runs 500 ms after creation.
        mainHandler.postDelayed(queryRunnable, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Removes pending polls, stops the timer and unregisters from the EventBus, in step with what
     * onCreate started.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacks(queryRunnable);
        timer2.cancel();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. Only an event of type "success" triggers an immediate order
     * query, and any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(PayResultEvent event) {
        if (event.type.equals("success")) {
            queryOrder();
        }
    }

}
