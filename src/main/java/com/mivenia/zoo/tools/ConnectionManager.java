/*
 * Serves as a base Activity that gives subclasses a shared way to call the server and read its
 * replies. The request methods wrap the device's uuid, uid, OS and model as a JSON string in a "u"
 * field and send the payload, usually as "v", to baseUrl plus a method name. Replies go through
 * parseResponseStatus, which fills the one shared ResultHolder that the handle methods then
 * return. onCreate sets up the app, storage and user session and, when the session has no uid yet,
 * sends the member_login request, whose reply handleLogin writes back into the session and
 * storage.
 */
package com.mivenia.zoo.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.kongzue.baseokhttp.util.JsonList;
import com.kongzue.baseokhttp.util.JsonMap;
import com.mivenia.zoo.MspApp;

import lib.net.http.client.HttpUtils;
import lib.net.http.client.builder.RequestBuilder;
import app.okhttp.client.request.callback.StringCallback;
import lib.request.http.HttpRequest;
import app.network.http.callback.JsonCallback;
import lib.sdk.core.LoadingDialog2;
import lib.sdk.core.model.ResultHolder;
import lib.sdk.core.model.UserSession;
import core.common.base.cache.DataStore;
import lib.sdk.core.util.LoginDialog;
import lib.sdk.core.util.StatusUpdater;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ConnectionManager extends Activity {
	private JSONStringer jsonBuilder = new JSONStringer();

	public static final int PROGRESS_START = 0;
	public static final int PROGRESS_DONE = 100;

	/**
	 * Hands back the shared result field, not a new holder, so a later parse or login call
	 * overwrites what earlier callers got.
	 */
	public ResultHolder getResult(String response) {
		result.setResponse(response);
		return result;
	}

	public static String platformId = "4";

	public static Timer timer = new Timer();

	public static boolean isAppVisible = true;
	public static int retryCount = 0;
	public static int errorCount = 0;
	public static boolean isLoginChecked = false;
	public static boolean isRequesting = false;
	public static boolean isLoggedIn = false;
	public static boolean isFirstLaunch = true;
	public static boolean isNetworkReady = false;
	public static boolean isUploading = false;
	public static boolean isPaused = false;
	public static boolean isDestroyed = false;

	public String responseText = "";
	public String errorMessage = "";
	public String tipText = "";
	public ScheduledTask timerTask = new ScheduledTask();
	public int pageSize = 20;
	public int pageIndex = 0;

	public ArrayList<HashMap<String, Object>> itemList = new ArrayList<>();
	public ArrayList<HashMap<String, Object>> rawItems = new ArrayList<>();

	/**
	 * Shared by parseResponseStatus, handleLogin, handleLoginResult and getResult, which all
	 * return this same instance.
	 */
	public ResultHolder result = new ResultHolder();

	public OkHttpClient httpClient = new OkHttpClient();
	public String baseUrl = "https://api.example/Gapi/";

	private LoginDialog dialog;
	public LoadingDialog2 loadingDialog;
	public MspApp app;
	public UserSession userInfo;
	public DataStore storage;

	/**
	 * Both point at this activity, so code that needs an Activity or a Context can pass these
	 * fields.
	 */
	public Activity activity = this;
	public Context context = this;

	/**
	 * Falls back to 0 when the package manager cannot find this app's own package.
	 */
	public static int getVersionCode(Context context)//获取版本号
	{
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * True only when there is an active network and it reports itself available; no active network
	 * gives false.
	 */
	public static boolean isConn(Context context) {
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(
			Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getActiveNetworkInfo();

		bisConnFlag = (null != network) && network.isAvailable();
		return bisConnFlag;
	}

	/**
	 * Builds the device and session JSON for member_login, sends it through postRequest and passes
	 * a successful reply to handleLogin. It reads storage, so onCreate must set storage before
	 * calling it.
	 */
	private void requestMemberLogin() {
		String metaChannelName = "";
		ApplicationInfo info;
		try {
			info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// If the package lookup fails, the channel falls back to a fixed placeholder name.
			metaChannelName = info.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			metaChannelName = "channel_name";
		}
		JSONStringer stringer = new JSONStringer();
		try {
			stringer.object();
			stringer.key("uuid").value(UserSession.instance.getUuid());
			stringer.key("own_version").value(ConnectionManager.getVersionCode(this));
			stringer.key("os").value(UserSession.instance.getOs());
			stringer.key("os_version").value(UserSession.instance.getOsVersion());
			stringer.key("device_name").value(UserSession.instance.getDeviceName());
			stringer.key("screen_w").value(UserSession.instance.getScreenWidth());
			stringer.key("screen_h").value(UserSession.instance.getScreenHeight());
			stringer.key("first_reg").value(1L);
			stringer.key("from_channel").value(metaChannelName);

			// The token key is added only when storage holds one, so a first launch sends no
			// token.
			String token = storage.getString("token");
			if (token != null) {
				stringer.key("token").value(token);
			}

			stringer.endObject();
			postRequest(stringer.toString(), "member_login", new StringCallback() {
				                @Override
				                public void onSuccess(String response) {
					                result.setResponse(response);
					                if (result.getMemberLogin() != null) {
						                handleLogin(result.getMemberLogin(), ConnectionManager.this);
						                if (result.needsRetry) {
							                if (result.getErrorCode().equals(
								                "E0004")) {

							                } else if (result.getErrorCode().equals(
								                "E0014")) {
							                }
						                }
					                }
				                }
			                }
			);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void setStatusBarColor(int colorResId, Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			//取消设置Window半透明的Flag
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//添加Flag把状态栏设为可绘制模式
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			//设置状态栏颜色
			window.setStatusBarColor(colorResId);
			return;
		}
	}

	/**
	 * Each run calls StatusUpdater.update with false; nothing shown here schedules it on the
	 * timer.
	 */
	public class ScheduledTask extends TimerTask {
		@Override
		public void run() {
			StatusUpdater.update(false);
		}
	}

	/**
	 * Posts to baseUrl itself with no method suffix; the payload goes under the caller's key, not
	 * "v". A null file sends the form without the upload_logo part.
	 */
	public void uploadFile(String f_config, String key, File file, StringCallback stringCallback) {
		JSONStringer stringer = new JSONStringer();
		try {
			stringer.object();
			stringer.key("uuid").value(UserSession.instance.getUuid());
			stringer.key("os").value("android");
			stringer.key("uid").value(UserSession.instance.getUid());
			stringer.key("os_model").value(android.os.Build.MODEL);
			stringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestBuilder requestBuilder = HttpUtils.getBuilder();
		if ( file != null)
		{
			requestBuilder.addFile("upload_logo" , "logo.jpg" , file);
		}
		requestBuilder.url(baseUrl)
				.addParam("u",stringer.toString())
				.addParam(key,f_config)
				.addHeader("Connection","close")
				.build().execute(stringCallback);
	}

	//上传检测图片
	public void uploadImages(String access_token, String f_config, ArrayList<File> resultImages, StringCallback stringCallback) {
		JSONStringer stringer = new JSONStringer();
		try {
			stringer.object();
			stringer.key("uuid").value(UserSession.instance.getUuid());
			stringer.key("os").value("android");
			stringer.key("uid").value(UserSession.instance.getUid());
			stringer.key("os_model").value(android.os.Build.MODEL);
			stringer.key("sso_id").value(UserSession.instance.getSsoId());
			stringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		RequestBuilder requestBuilder = HttpUtils.getBuilder();
		if ( resultImages != null)
		{
			for (int i = 0; i < resultImages.size(); i++) {
				File resultImage = resultImages.get(i);
				requestBuilder.addFile("image_"+(i+1) , "avator.jpg" , resultImage);
			}
		}
		requestBuilder.url(baseUrl + f_config)
				.addParam("u", stringer.toString())
				.addParam("v",access_token)
				.build().execute(stringCallback);
	}

	// Posts the device info as "u" and the value as "v" to baseUrl + method_name
	public void postRequest(String value, String method_name, StringCallback stringCallback) {
		JSONStringer stringer = new JSONStringer();
		try {
			stringer.object();
			stringer.key("uuid").value(UserSession.instance.getUuid());
			stringer.key("os").value("android");
			stringer.key("uid").value(UserSession.instance.getUid());
			stringer.key("os_model").value(android.os.Build.MODEL);
			stringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.getBuilder().url(baseUrl + method_name)
				.addParam("u", stringer.toString())
				.addParam("v",value)
				.addHeader("Connection","close")
				.build().execute(stringCallback);
	}

	/**
	 * Sends the same "u" and "v" pair as postRequest, but through HttpRequest with a JsonMap body
	 * and a JsonCallback, and bound to this activity.
	 */
	public void postJsonRequest(String value, String method_name, JsonCallback stringCallback) {
		JSONStringer stringer = new JSONStringer();
		try {
			stringer.object();
			stringer.key("uuid").value(UserSession.instance.getUuid());
			stringer.key("os").value("android");
			stringer.key("uid").value(UserSession.instance.getUid());
			stringer.key("os_model").value(android.os.Build.MODEL);
			stringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonMap json = new JsonMap();

		json.set("u", stringer.toString());
		json.set("v", value);

		HttpRequest
				.create(this,
						baseUrl + method_name)
				.header("Charset", "UTF-8")
				.callback(stringCallback)
				.params(json)
				.execute();

	}

	public void prepareParams(String value, String method_name, JsonCallback stringCallback){
		JSONStringer stringer = new JSONStringer();
		try {
			stringer.object();
			stringer.key("uuid").value(UserSession.instance.getUuid());
			stringer.key("os").value("android");
			stringer.key("uid").value(UserSession.instance.getUid());
			stringer.key("os_model").value(android.os.Build.MODEL);
			stringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void postFormRequest(String value, String method_name, StringCallback stringCallback) {
		JSONStringer stringer = new JSONStringer();
		try {
			stringer.object();
			stringer.key("uuid").value(UserSession.instance.getUuid());
			stringer.key("os").value("android");
			stringer.key("uid").value(UserSession.instance.getUid());
			stringer.key("os_model").value(android.os.Build.MODEL);
			stringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.getBuilder().url(baseUrl + method_name)
				.addParam("u", stringer.toString())
				.addParam("v",value)
				.addHeader("Connection","close")
				.build().execute(stringCallback);
	}

	/**
	 * Works like handleLogin for any top-level key, but stores the raw value under that key
	 * instead of unpacking login fields. parseResponseStatus returns the shared holder, so the
	 * local result and this.result are the same object. On error it shows a LoginDialog and
	 * returns without clearing needsRetry.
	 */
	public ResultHolder handleLoginResult(String response, Activity activity, String key) {

		ResultHolder result = parseResponseStatus(response, key);
		if (result.hasError()) {
			dialog = new LoginDialog();
			dialog.show(activity);
			return this.result;
		} else {
			try {
				JSONObject object = new JSONObject(response);
				result.setResponse(object.getString(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		this.result.needsRetry = false;
		return this.result;
	}

	@Override
	public Resources getResources() {
		Resources resource = super.getResources();
		Configuration configuration=new Configuration();
		configuration.setToDefaults();
		resource.updateConfiguration(configuration,resource.getDisplayMetrics());
		return resource;
	}

	// Reads the "e" error field at the top level, or in the first element / object under keyword
	public ResultHolder parseResponseStatus(String response, String keyword) {

		JSONObject status;
		String vArray = "";
		// Clears the previous response first, so every early return leaves an empty response
		// unless a success path sets one.
		result.setResponse("");

		try {
			status = new JSONObject(response);
			if ( status.has("e"))
			{
				result.setErrorFlag(true);
				result.setErrorMessage(status.getString("e"));
				return this.result;
			}
			else
			{
				// A missing keyword throws here and is reported as an error with no message.
				vArray = status.getString(keyword);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result.setErrorFlag(true);
			return this.result;
		}

		JSONArray statusJson =null;
		try {

			statusJson = new JSONArray(vArray);

			// An empty array skips both branches, so the response stays empty and this method
			// leaves the error flag as it was.
			if (statusJson.length() > 0) {
				boolean has = statusJson.getJSONObject(0).has("e");
				if (has) {
					result.setErrorFlag(true);
					result.setErrorMessage(statusJson.getJSONObject(0).getString("e"));
					return this.result;
				}
				String v = status.getString(keyword);
				result.setErrorFlag(false);
				result.setResponse(v);
				return this.result;
			}
		} catch (JSONException e) {
			try {
				JSONObject inner = new JSONObject(vArray);
				boolean hasError = inner.has("e");
				if (hasError) {
					result.setErrorFlag(true);
					result.setErrorMessage(inner.getString("e"));
					return this.result;
				} else {
					String v = status.getString(keyword);
					result.setErrorFlag(false);
					result.setResponse(v);
					return this.result;
				}
			} catch (JSONException e1) {
				return this.result;
			}
		}

		return this.result;
	}

	public String getCurrentTime() {
		// Gives month-day and hour:minute with no year.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return dateFormat.format(new Date());
	}

	/**
	 * Turns each object into a map of string values; "image_list" is read as a JSON array and
	 * converted recursively. Numbers become strings, so 1 is stored as "1". A JSONException stops
	 * the loop and returns the items built so far.
	 */
	public ArrayList<HashMap<String, Object>> jsonArrayToList(JSONArray objects) {
		ArrayList<HashMap<String, Object>> result = new ArrayList<>();
		try {
			for (int i = 0; i < objects.length(); i++) {
				JSONObject object = objects.getJSONObject(i);
				HashMap<String, Object> item = new HashMap<>();
				Iterator iterator = object.keys();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					if (key.equals("image_list")) {
						JSONArray array = new JSONArray(object.getString(key));
						item.put(key, jsonArrayToList(array));
					} else {
						item.put(key, object.getString(key));
					}
				}
				result.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		return result;
	}

	/**
	 * Like jsonArrayToList, but for the JsonList wrapper: "image_list" recurses, "game" becomes a
	 * flat map via jsonToMap, and every other key is read as a string.
	 */
	public ArrayList<HashMap<String, Object>> jsonListToMaps(JsonList objects) {
		ArrayList<HashMap<String, Object>> result = new ArrayList<>();
		for (int i = 0; i < objects.size(); i++) {
			JsonMap object = objects.getJsonMap(i);
			HashMap<String, Object> item = new HashMap<>();
			Iterator iterator = object.getJsonObj().keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				if (key.equals("image_list")) {
					JsonList array = object.getList(key);
					item.put(key, jsonListToMaps(array));
				}
				else if( key.equals("game"))
				{
					JsonMap gameMap = object.getJsonMap(key);
					item.put(key, jsonToMap(gameMap.getJsonObj()));
				}

				else {
					item.put(key, object.getString(key));
				}
			}
			result.add(item);
		}
		return result;
	}

	/**
	 * Flat copy of an object: every value is read with getString, so nested objects or arrays are
	 * stored as their JSON text.
	 */
	public HashMap<String, Object> jsonToMap(JSONObject object) {
		HashMap<String, Object> map = new HashMap<>();


		try {
			Iterator iterator = object.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				map.put(key, object.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	public void releaseResources() {
		// Called from onDestroy, so the HttpUtils cancel for this activity runs after the activity
		// is torn down.
		HttpUtils.getInstance().cancel(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseResources();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app and storage must be ready before the uid check, because requestMemberLogin reads
		// the token from storage.
		app = (MspApp) getApplication();
		app.init();

		storage = DataStore.getInstance(this);

		if ( UserSession.instance == null) {
			userInfo = new UserSession();
			userInfo.init();
		}

		// The automatic login runs only when the session uid is empty, so it happens once per
		// fresh session.
		if ( UserSession.instance.getUid().equals(""))
		{
			requestMemberLogin();
		}
		setStatusBarColor(Color.parseColor("#FF5404"),this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void initLayout()
	{

	}

	/**
	 * On success it copies uid, nickname, avatar, VIP flag and sso_id into the session, then
	 * stores the whole login object and need_login in storage. A missing field throws partway
	 * through, keeping the fields already set and skipping the storage writes.
	 */
	public ResultHolder handleLogin(String response, Activity activity) {

		String keyword = "member_login";

		// Takes storage from the given activity, so it works even when called on behalf of another
		// screen.
		storage = DataStore.getInstance(activity);

		ResultHolder result = parseResponseStatus(response, keyword);
		if (result.hasError()) {
			dialog = new LoginDialog();
			dialog.show(activity);
			// Returns without clearing needsRetry, so only a successful parse resets it.
			return this.result;
		} else {
			JSONObject object;
			try {
				object = new JSONObject(response);
				JSONObject loginInfo = object.getJSONObject(keyword);
				// The response becomes only the login status string, replacing the object text
				// parseResponseStatus stored.
				result.setResponse(loginInfo.getString("status"));
				UserSession.instance.setUid(loginInfo.getString("uid"));
				UserSession.instance.setNickname(loginInfo.getString("nickname"));
				UserSession.instance.setAvatar(loginInfo.getString("avator"));
				UserSession.instance.setVip(loginInfo.getInt("is_vip"));
				UserSession.instance.setSsoId(loginInfo.getString("sso_id"));

				HashMap<String, Object> map = new HashMap<>();
				map = jsonToMap(loginInfo);

				storage.putMap("login_dictionary",map);
				storage.putString("need_login",loginInfo.getString("need_login"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		this.result.needsRetry = false;
		return this.result;
	}

}
