/*
 * Shows a web page inside a WebView screen with a header bar. onCreate reads the "url" extra and
 * the optional "info" and "web_title" extras, sets the header title and a back button that
 * finishes, then calls findView. findView looks up the WebView, configures it in initWebView and
 * loads the url. MainActivity starts this screen from its privacy-dialog links, passing only
 * "url".
 */
package org.cocos2dx.javascript;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.mivenia.zoo.R;

import core.common.base.cache.DataStore;

import java.util.HashMap;

public class Webapp extends Activity {
    public static Webapp myWebapp;
    private static final String TAG = "Webapp";
    protected String webapp_class = "Webapp";
    protected Context mContext = this;
    /**
     * initWebView passes this field to setWebViewClient as it stands when findView runs.
     */
    public WebViewClient webViewClient;
    private String url;
    private String web_title;
    /**
     * Starts as an empty map and is replaced only when the extras contain an "info" entry.
     */
    HashMap<String, Object> info = new HashMap<String, Object>();
    /**
     * Static, so it is shared by all instances and reassigned on each onCreate.
     */
    protected static DataStore mcache;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void myWebapp() {
        myWebapp = new Webapp();
    }
    
    private WebView mWebView;
    /**
     * Appended to getFilesDir() in initWebView, giving an app-cache directory of
     * <filesDir>/webcache.
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache";

    private void setShareContent( String url, String imgUrl, String sidebar ){
    }
    
    /**
     * Settings must be applied before loadUrl, otherwise the first page would load with defaults
     * such as JavaScript switched off.
     */
    @SuppressLint("NewApi")
	protected void findView() {
        mWebView = (WebView) this.findViewById(R.id.user_webview);
        initWebView();
        mWebView.loadUrl(url);
    }

    /**
    * 初始化webview配置
    */

    @SuppressLint("SetJavaScriptEnabled")
	protected void initWebView() {
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        try {
            mWebView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            System.out.println(e);
        }
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_DEFAULT uses cached resources when HTTP cache headers allow and fetches from the
        // network otherwise.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启 DOM storage
        mWebView.getSettings().setDomStorageEnabled(true);
        // 开启 database storage
        mWebView.getSettings().setDatabaseEnabled(true);
        String dir = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;	
        mWebView.getSettings().setAppCachePath(dir);
        mWebView.getSettings().setAppCacheEnabled(true);
        
        // Above Lollipop, http resources are never loaded inside https pages.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
            // The check is strictly greater than, so API 21 itself keeps the WebView's default
            // mixed-content mode.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        
        mWebView.getSettings().setBlockNetworkImage(false);

        // Installs the inner class below, whose progress callback only passes each update to the
        // superclass.
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(webViewClient);
    }

    @SuppressWarnings("deprecation")
    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mcache = DataStore.getInstance(this);
        this.setContentView(R.layout.activity_home_webapp);
        // If the extra is absent, url stays null and findView passes null to loadUrl.
        if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
        }
        
        
        if ( !getIntent().equals(null) ){
        	Intent myIntent = getIntent();
        	Bundle myBundle = myIntent.getExtras();
        	
        	if( myBundle!=null ){
        		if (myBundle.containsKey("info")){
        			info = (HashMap<String,Object>)myBundle.getSerializable("info");
                }
        		if (myBundle.containsKey("web_title")){
        			web_title = myBundle.getString("web_title");
                }
        	}
        }
        
        TextView mHeaderTitle = (TextView) findViewById(R.id.header_title);
        // MainActivity passes no "web_title", so the agreement pages opened from its dialog show
        // the default title "查看".
        mHeaderTitle.setText(web_title!=null?web_title:"查看");
        
        Button btn_left = (Button) findViewById(R.id.header_left_btn);
        btn_left.setVisibility(View.VISIBLE);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs last, because loadUrl needs url, which is set above, and the layout, which
        // setContentView inflated.
        findView();
    }
    
    public class MsgReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
        	
            String this_act = intent.getStringExtra("act");

            if ( this_act.equals("play_progress") ) {
            	
            }else if ( this_act.equals("download") ) {
            	
            }
        }

    }
    
    @Override
    public void onBackPressed() {
    	// finish() is followed by the default back handling, which also ends the activity.
    	finish();
    	super.onBackPressed();
    };
}
