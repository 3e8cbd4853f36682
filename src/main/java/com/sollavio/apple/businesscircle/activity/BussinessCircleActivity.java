/*
 * Shows one fixed product page in a WebView that runs JavaScript and skips the cache, and sends
 * every other link to a browser. initViews sets up the WebView in onCreate. onResume loads the
 * page. The WebViewClient passes clicked links to startBrowser.
 */
package com.sollavio.apple.businesscircle.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollavio.apple.R;
import com.sollavio.base.log.MyLog;
import com.sollavio.base.ui.activity.BaseWithTitleActivity;

public class BussinessCircleActivity extends BaseWithTitleActivity {
	private static final String LOGTAG = "BussinessCircleActivity";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bussiness_hot);
		initViews();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// mWebView is set in onCreate before the first onResume, so the page is reloaded each time
		// the activity returns to the foreground.
		if (mWebView != null) {
			mWebView.loadUrl("http://shop.example/web/product/hot");
		}
	}


	private void initViews() {
		setTitle(R.string.bussiness_circle_mall_title);
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setDrawingCacheEnabled(false);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				MyLog.d(LOGTAG, "shouldOverrideUrlLoading url=" + url);
				if (!"http://shop.example/web/product/hot".equals(url)) {
					startBrowser(url);
				}
				// Returning true for every URL stops the WebView from navigating by itself: the
				// page's own URL is ignored and any other link leaves the app.
				return true;
			}
		});
	}

	private void startBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent();
		intent.setClassName("com.android.browser",
				"com.android.browser.BrowserActivity");
		intent.setData(uri);
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// The explicit browser component is tried first; if starting it throws, the message is
		// logged and a plain ACTION_VIEW intent lets the system pick a handler.
		try {
			startActivity(intent);
		} catch (Exception e) {
			MyLog.e(LOGTAG, e.getMessage());
			Intent broswerIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(broswerIntent);
		}
	}

}
