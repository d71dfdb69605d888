/*
 * Adds a thin horizontal progress bar over a WebView to show page loading. The bar is a child of
 * the WebView and moves with each scroll so it stays at the visible top. ProgressChromeClient
 * updates the bar as progress changes, hides it when loading reaches 100, and dismisses a loading
 * dialog if one is set and showing.
 */
package com.mivenia.zoo.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.mivenia.zoo.R;

import lib.sdk.core.LoadingDialog2;

public class ProgressWebView extends WebView{
	private ProgressBar progressBar;
	private LoadingDialog2 loadingDialog;
	public ProgressWebView(Context context, AttributeSet attrs){
		super(context, attrs);
		// The bar is five pixels tall, full width, and starts at 5 so that some progress shows
		// before the first callback.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setProgressDrawable(this.getResources().getDrawable(
				R.drawable.barcolor));
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 5, 0, 0));
		progressBar.setVisibility(VISIBLE);
		progressBar.setProgress(5);
		addView(progressBar);

		setWebChromeClient(new ProgressChromeClient());
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Moves the bar to the new scroll offsets so it stays pinned to the visible top instead of
		// scrolling out of view.
		LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public class LinkWebViewClient extends WebViewClient {
		/**
		 * Loads every clicked link in this same view; the constructor sets only the chrome client,
		 * not this one.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}


	public class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				getProgressBar(ProgressWebView.this).setVisibility(GONE);
				if(getLoadingDialog(ProgressWebView.this) != null
						&& getLoadingDialog(ProgressWebView.this).isShowing()){
					getLoadingDialog(ProgressWebView.this).dismiss();

				}
			} else {
				// Shows the bar again for a new page load after an earlier load reached 100 and
				// hid it.
				if (getProgressBar(ProgressWebView.this).getVisibility() == GONE)
					getProgressBar(ProgressWebView.this).setVisibility(VISIBLE);
				getProgressBar(ProgressWebView.this).setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}


	public static LoadingDialog2 getLoadingDialog(ProgressWebView view) {
			return view.loadingDialog;
	}

	public static ProgressBar getProgressBar(ProgressWebView view) {
			return view.progressBar;
	}

}
