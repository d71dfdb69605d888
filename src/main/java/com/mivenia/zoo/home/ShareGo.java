/*
 * Screen that shows the signed-in user's promo code with its QR image and offers four ways to pass
 * the code on: copy a registration link to the clipboard, save the QR image to the gallery, or
 * send the link as a webpage message to a WX chat or to the WX timeline. onCreate sets the layout
 * and the status bar, then initViews wires each button. Both WX buttons go through shareTo to
 * shareWebpage, which builds the message and hands it to the app-wide IWXAPI. The promo code is
 * read from UserSession.instance each time it is needed rather than kept in a field.
 */
package com.mivenia.zoo.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.mivenia.zoo.MspApp;
import com.mivenia.zoo.R;
import com.mivenia.zoo.tools.ConnectionManager;

import common.base.app.ImageLoader;
import lib.sdk.core.model.UserSession;
import shared.app.core.util.HashUtil;
import shared.app.core.util.ImageSaver;
import d.z.a.z.ToastUtil2;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

public class ShareGo extends ConnectionManager {

    public ArrayList<HashMap<String, Object>> itemList2 = new ArrayList<>();
    public HashMap<String, Object> extras = new HashMap<>();

    private LinearLayout bottomBar;
    private String indexTag = "index";
    private String inTag = "in";
    private int selectedIndex = -1;
    private LinearLayout topBar;

    //根据type生成唯一标识
    public static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Encodes the bitmap as PNG and returns the bytes; PNG is lossless, so the quality value of
     * 100 has no effect. With needRecycle set, the bitmap is recycled after encoding and the
     * caller must not draw or reuse it afterwards. A failure to close the in-memory stream is only
     * logged, and the bytes are still returned.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        if (needRecycle) {
            bmp.recycle();
        }
        final byte[] byteArray = byteArrayOutputStream.toByteArray();
        try {
            byteArrayOutputStream.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return byteArray;
    }

    /**
     * Binds the header back button to finish(), shows the promo code, sets up the four share
     * buttons and starts loading the QR image. It must run after setContentView, since every view
     * here is found by id.
     */
    private void initViews() {
        ((Button) findViewById(R.id.header_left_btn)).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.header_left_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ShareGo.this.finish();
            }
        });
        ((TextView) findViewById(R.id.my_ycode)).setText("推广码:" + UserSession.instance.getPromoCode());
        findViewById(R.id.btn_share_11).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //复制到剪切板
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard gets the same registration link that shareWebpage sends, with the
                // promo code as the query value.
                cmb.setPrimaryClip(ClipData.newPlainText("xdy", "https://app.example/web/#/pages/web/register/register?ycode=" + UserSession.instance.getPromoCode()));
                ToastUtil2.show(ShareGo.this, "已复制到剪切板", 1);
            }
        });
        // 保存二维码到相册
        findViewById(R.id.btn_share_12).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ImageView iv = findViewById(R.id.imageView1);
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // The permission request is asynchronous, so the save below runs at once whether
                // or not the user has granted it yet; the toast tells whether it was saved.
                if (ContextCompat.checkSelfPermission(ShareGo.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ShareGo.this, permissions, 1);
                }
                try {
                    new ImageSaver(ShareGo.this).save(iv);
                    ToastUtil2.show(ShareGo.this, "已保存到相册", 1);
                } catch (ParseException e) {
                    e.printStackTrace();
                    ToastUtil2.show(ShareGo.this, "保存失败", 1);
                }
            }
        });
        findViewById(R.id.btn_share_21).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                shareTo(ShareGo.this, "wx");
            }
        });
        findViewById(R.id.btn_share_22).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                shareTo(ShareGo.this, "wx_pyq");
            }
        });
        // 二维码图片按推广码散列值的首字符分目录存放
        String folder = HashUtil.hash(UserSession.instance.getPromoCode()).substring(0,1);
        ImageView imageView = (ImageView)findViewById(R.id.imageView1);
        // Disk caching is turned off, so the QR image is fetched anew on each visit; the loading
        // mipmap shows until it arrives.
        ImageLoader.withContext(this)
                .load("https://app.example/upload/qrcode/" + folder + "/" + UserSession.instance.getPromoCode()  + ".jpg?v3")
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.mipmap.loading)
                .into(imageView);
    }

    //分享网页至微信
    public static void shareTo(final ShareGo activity, final String type) {
        activity.shareWebpage(type);
    }

    /**
     * Applies one of two fixed system UI visibility flag sets to the decor view, chosen by dark.
     */
    private static void setLightStatusBar(final Activity activity, final boolean dark) {
        final View decorView = activity.getWindow().getDecorView();
        if (dark) {
            decorView.setSystemUiVisibility(9216);
        }
        else {
            decorView.setSystemUiVisibility(1280);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarColor(final int n, final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = activity.getWindow();
            window.clearFlags(67108864);
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(n);
            return;
        }
    }

    /**
     * Builds a webpage message that points at the promo registration link, with a fixed title, a
     * fixed description and the launcher icon as thumbnail, then sends it through the app-wide
     * IWXAPI.
     */
    private void shareWebpage(final String type) {

        final IWXAPI api = MspApp.getApplication().getWxApi();

        final WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = "https://app.example/web/#/pages/web/register/register?ycode=" + UserSession.instance.getPromoCode();

        final WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
        wxMediaMessage.title = "共享好码";
        wxMediaMessage.description = "等你一起，创造新未来";

        final Bitmap decodeResource = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        // bmpToByteArray is told to recycle, so decodeResource must not be used after this line.
        wxMediaMessage.thumbData = bmpToByteArray(decodeResource, true);

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = wxMediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // Any type other than "wx", including "wx_pyq", posts to the timeline. The scene set just
        // above is overwritten in both branches.
        if (type.equals("wx")) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        api.sendReq(req);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_share);
        // The status bar colour is set before the visibility flags, and initViews comes last
        // because it looks up views in act_my_share.
        ShareGo.setStatusBarColor(Color.parseColor("#FFFFFF"), this);
        ShareGo.setLightStatusBar(this, true);

        initViews();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
