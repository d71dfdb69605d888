package com.mivenia.zoo;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;

import lib.net.http.client.HttpUtils;
import lib.sdk.core.model.UserSession;

/**
 * The application: keeps the one WeChat API object, registered with the app id, readies what
 * every screen needs before its first request, and has Glide fetch through the app's one client.
 */
public class MspApp extends Application {
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static MspApp application;
    private IWXAPI wxApi;
    private boolean initialized;

    public static MspApp getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before init, so getApplication() already works while init runs.
        application = this;
        init();
    }

    /** Safe to call from every screen: only the first call does the work. */
    public synchronized void init() {
        if (initialized) {
            return;
        }
        // Set before the work, so a later call returns at once even if a step below throws.
        initialized = true;
        wxApi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
        wxApi.registerApp(WECHAT_APP_ID);
        new UserSession().init();
        // Glide image loads then go through HttpUtils' OkHttp client rather than Glide's own
        // network stack.
        Glide.get(this).getRegistry().replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(HttpUtils.getInstance().getClient()));
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }
}
