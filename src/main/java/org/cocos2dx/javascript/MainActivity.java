/*
 * Decides on each launch whether to ask for privacy consent. It reads an int from the default
 * SharedPreferences under the key "ZOO_MIVENIA_VERSION_NOW_" + "i5". A positive value means
 * consent was given earlier, so the app goes straight to HomeActivity. Otherwise a dialog that
 * cannot be cancelled shows the consent text. Its two link spans open Webapp with a "url" extra,
 * and its buttons either close the app or store the version code and move on. updateVersion is
 * what writes the stored value, and it runs only after consent, so it serves as the consent
 * marker.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivenia.zoo.HomeActivity;
import com.mivenia.zoo.R;

import core.common.base.cache.DataStore;

/**
 * Launcher screen that shows the privacy consent dialog on first run and otherwise goes straight
 * to HomeActivity.
 */
public class MainActivity extends Activity {
	protected static final String LOG = "MainActivity";
    private DataStore mcache;
    private Dialog noticeDialogTips;
    private int flag = 0;
    private int netFlag = 0;
    public static String TEST_IMAGE;
    public Handler handler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        mcache = DataStore.getInstance(this);
        setContentView (R.layout.activity_main);
        
        
        int v_version = 1;
        try {
        	 v_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // getInt returns 0 when the key is absent, as on a first install or after app data is
        // cleared, which sends the user to showPrivacy; any positive stored value skips the
        // dialog.
        int zooMivenia = preferences.getInt("ZOO_MIVENIA_VERSION_NOW_".concat("i5") , 0);
        
        if ( zooMivenia > 0 ){
        	// Keeps the stored value current after an upgrade, for example stored 3 and
        	// versionCode 5 becomes 5; the dialog is not shown again because any positive value
        	// already passes the check above.
        	updateVersion();
        	goHomeNow();
        }else{
        	
        	// Nothing is stored here; the preference is written only when the user taps enter, so
        	// exiting leaves 0 and the dialog returns on the next launch.
        	showPrivacy();
        	
        }
    }

    /**
     * Starts HomeActivity and finishes this activity, so pressing back from the home does not come
     * back here.
     */
    private void goHomeNow(){
    	
    	Log.d("----", "goHomeNowgoHomeNowgoHomeNowgoHomeNow");

    	Intent intent = new Intent();
        intent.setClass(MainActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    	
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    @Override
    protected void onPause() {
    	super.onPause();
    }
    @Override
    public void onStop() {
    	super.onStop();
    }
    @Override
    protected void onDestroy() {
    	Log.i(LOG, "onDestroy");
    	super.onDestroy();
    }
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
    	Log.i(LOG, "onKeyDown");
        // The event is passed to the superclass whichever branch runs, so the default back
        // handling still applies on top of the finish() done for ACTION_UP.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {

            finish();
        }

        return super.onKeyDown (keyCode, event);
    }
    
    public boolean handleMessage(Message message) {
        return false;
    }

    /**
     * The layout is set in the constructor so that showPrivacy can look up the dialog's views
     * right after creating it. Disabling cancel and outside touch keeps back presses and outside
     * taps from dismissing it, leaving the exit and enter buttons to close it.
     */
    public class PrivacyDialog extends Dialog {

        public PrivacyDialog(Context context) {
            super(context, R.style.PrivacyThemeDialog);

            setContentView(R.layout.dialog_privacy);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    private void showPrivacy() {
        final PrivacyDialog mDialog = new PrivacyDialog(MainActivity.this);
        TextView tvPrivacy = mDialog.findViewById(R.id.tv_privacy_tips);
        TextView btnExit = mDialog.findViewById(R.id.btn_exit);
        TextView btnEnter = mDialog.findViewById(R.id.btn_enter);

        // The dialog is shown before its text is filled; this works because the views already
        // exist once the constructor has set the layout.
        mDialog.show();

        String content = "请你务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向你提供即时通讯、内容分享等服务，我们需要收集你的设备信息、操作日志等个人信息。你可在个人中心阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。";
        // The content must contain both bracketed titles; indexOf returns -1 for a missing one,
        // and setSpan then rejects the negative start index.
        int indexYonghu = content.indexOf("《服务协议》");
        int indexYinsi = content.indexOf("《隐私政策》");

        SpannableString spString = new SpannableString(content);
        // Each title gets three spans over the same range, from index to index plus the title's
        // length (6 chars), so a change to a title string must be made in all of its setSpan
        // calls.
        spString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0099cc")), indexYonghu, indexYonghu + "《服务协议》".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0099cc")), indexYinsi, indexYinsi + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spString.setSpan(new AbsoluteSizeSpan(18, true), indexYonghu, indexYonghu + "《服务协议》".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spString.setSpan(new AbsoluteSizeSpan(18, true), indexYinsi, indexYinsi + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpan_yonghu = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The "url" extra is what Webapp.onCreate reads and later loads; this span opens
                // the service-agreement page and the second span opens the privacy page.
                Intent it = new Intent(MainActivity.this, Webapp.class);
                it.putExtra("url", "https://zoo.example/Webapp/My/setting/type/yhxy/os/android/uuid/");
                MainActivity.this.startActivity(it);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); //去掉下划线
            }
        };
        spString.setSpan(clickableSpan_yonghu, indexYonghu, indexYonghu  + "《服务协议》".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan clickableSpan_yinsi = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent it = new Intent(MainActivity.this, Webapp.class);
                it.putExtra("url", "https://zoo.example/Webapp/My/setting/type/yszc/os/android/uuid/");
                MainActivity.this.startActivity(it);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); //去掉下划线
            }
        };
        spString.setSpan(clickableSpan_yinsi, indexYinsi, indexYinsi  + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // A highlight color of 0 is transparent, so a tapped link shows no background flash;
        // LinkMovementMethod is required for the ClickableSpans to receive taps at all.
        tvPrivacy.setHighlightColor(0);
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacy.setText(spString);

        Display mDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams mParams = mDialog.getWindow().getAttributes();
        // Sets the dialog to 80% of the display width, for example 864 px on a 1080 px wide
        // display.
        mParams.width = (int)(mDisplay.getWidth() * 0.8);
        mDialog.getWindow().setAttributes(mParams);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // No preference is written on this path, so the next launch shows the dialog
                // again.
                finish();
            }
        });
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before goHomeNow finishes the activity, so its window is
                // not left attached. updateVersion runs first, and its commit() writes
                // synchronously, so the marker is saved before HomeActivity starts.
                mDialog.dismiss();
                updateVersion();
                goHomeNow();
            }
        });
    }

    /**
     * Reads the package versionCode, which stays at 1 if the lookup fails, and stores it only when
     * it is greater than the stored value. For example, stored 0 and versionCode 7 stores 7, while
     * stored 7 and versionCode 7 writes nothing.
     */
    private void updateVersion() {
        int v_version = 1;
        try {
            v_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        int zooMivenia = preferences.getInt("ZOO_MIVENIA_VERSION_NOW_".concat("i5") , 0);
        if ( (v_version - zooMivenia) > 0 ){
        	// commit() blocks until the write finishes; its boolean result is not checked.
        	preferences.edit().putInt("ZOO_MIVENIA_VERSION_NOW_".concat("i5"), v_version).commit();
        }
    }
}
