/*
 * Receives results that the WeChat app sends back through the application's shared IWXAPI
 * instance, whose handleIntent dispatches them to onReq or onResp. A successful login
 * authorization passes its code to the game's JavaScript side as a 'getWXcode' event on the GL
 * thread. Other response types are only logged or ignored. Both callbacks finish the activity.
 */
package org.cocos2dx.javascript.wxapi;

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
import com.mivenia.zoo.MspApp;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private final WeakActivityHandler mHandler = new WeakActivityHandler(this);
	/** 微信接口，用于处理回调 */
	private IWXAPI api;
	private DataStore mcache;
	/** 支持分享到朋友圈的最低微信版本 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcache = DataStore.getInstance(this);
		// Reuses the application's IWXAPI; handleIntent parses the launching intent and calls back
		// onReq or onResp on this handler.
		api = MspApp.getApplication().getWxApi();
		try{
			Intent intent = getIntent();
			api.handleIntent(intent, this);
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	protected  void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see it, then dispatches it as onCreate
		// does.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	private void getAccessToken(final String code) {
		// 转义后再拼入JS字符串
		final String safeCode = code == null ? null : code.replace("\\", "\\\\").replace("'", "\\'");
		// The JS bridge runs on the Cocos GL thread, so the evaluation is posted there rather than
		// run on the calling thread.
		org.cocos2dx.lib.Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString("cc.director.emit('getWXcode',{'code':'" + safeCode + "'})");
			}
		});

	}


	private void goToHome() {
		finish();
	}


	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
			default:
				Log.i("----Share----", "onReq");
				this.finish();
				break;
		}

	}

	@Override
	public void onResp(BaseResp apiRes) {
		Log.e("----", "onResp.getType = "+apiRes.getType()+",,,"+apiRes.errCode);
		// Outer switch on the error code, inner switch on the response type; only an ERR_OK auth
		// response reaches the JS side.
		switch (apiRes.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				switch (apiRes.getType()) {
					case ConstantsAPI.COMMAND_SENDAUTH: {
						String code = ((SendAuth.Resp) apiRes).code;
						getAccessToken(code);
						break;
					}
					case 19:{
						// 小程序返回的extMsg
						String extMsg =  ((WXLaunchMiniProgram.Resp) apiRes).extMsg;
						break;
					}
					case ConstantsAPI.COMMAND_PAY_BY_WX:{
						Log.e("----","ppppay:"+apiRes.toString());
						break;
					}

				}
				break;
			case BaseResp.ErrCode.ERR_COMM:
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				break;
		}
		// Runs for every response, whatever its code.
		finish();
	}

	/**
	 * Holds the activity weakly so a queued message cannot keep it alive; a message finishes the
	 * activity only if it still exists.
	 */
	private static class WeakActivityHandler extends Handler {

		private final WeakReference<WXEntryActivity> activityRef;

		public WeakActivityHandler(WXEntryActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WXEntryActivity activity = activityRef.get();
			if (activity != null) {
				activity.goToHome();
			}
		}
	}
}
