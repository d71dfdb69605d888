/*
 * Serves as the WeChat SDK's callback activity. Each incoming intent is handed to the app-wide
 * IWXAPI, which calls back onReq or onResp. A successful payment is posted to EventBus as a
 * PayResultEvent. A successful type 1 response forwards its code to the Cocos script layer and
 * posts a "bindwx" event. Both callbacks finish the activity once they have run.
 */
package com.mivenia.zoo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.lang.ref.WeakReference;

import core.common.base.cache.DataStore;
import d.z.a.n.MessageEvent;
import d.z.a.n.PayResultEvent;
import com.mivenia.zoo.MspApp;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    /**
     * Holds the activity only weakly so a queued message does not keep a finished activity alive;
     * any message it handles finishes the activity if it still exists.
     */
    private static class WxHandler extends Handler {
        private final WeakReference<WXEntryActivity> activityRef;
        public WxHandler(WXEntryActivity activity) {
            activityRef = new WeakReference<WXEntryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WXEntryActivity activity = activityRef.get();
            if (activity != null) {
                activity.closeActivity();
            }
        }
    }

    private final WXEntryActivity.WxHandler handler = new WXEntryActivity.WxHandler(this);
    private DataStore cache;

    private void closeActivity() {
        finish();
    }

    /**
     * evalString has to run on the Cocos GL thread, so the call is posted there rather than made
     * on the UI thread; the code is inserted into the script text as a quoted string.
     */
    private void sendWxCode(final String code) {
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                Log.e("----3333", "getWXcode = " + code);
                Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit('getWXcode',{'code':'" + code + "'})");
            }
        });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cache = DataStore.getInstance(this);

        api = MspApp.getApplication().getWxApi();
        // An exception from handleIntent is printed and swallowed, so onCreate still completes.
        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest delivery when the running activity
        // is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
            default:
                Log.i("----Share----1111", "onReq");
                finish();
                return;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("----2222", "onResp.getType = "+baseResp.getType()+",,,"+baseResp.errCode);

        // Denied, cancelled and any other error codes skip all notification and go straight to
        // finish().
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;

            case BaseResp.ErrCode.ERR_OK:
                switch (baseResp.getType()){
                    case ConstantsAPI.COMMAND_PAY_BY_WX:
                        Log.e("----","ppppay:" + baseResp.toString());
                        EventBus.getDefault().post(new PayResultEvent("success"));
                        break;
                    // Type 1 responses are cast to SendAuth.Resp; their code goes to the script
                    // layer, then a "bindwx" event with value 0 is posted.
                    case 1:
                        sendWxCode(((SendAuth.Resp) baseResp).code);
                        EventBus.getDefault().post(MessageEvent.create("bindwx", 0));
                        break;

                    case 19: {
                        //回调处理
                        WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
                        //对应小程序组件 <button open-type="launchApp"> 中的 app-parameter 属性
                        String extraData = launchMiniProgramResp.extMsg;
                        break;
                    }
                }
                break;
        }
        // Every response, whatever its error code or type, ends by closing this activity.
        finish();

    }
}
