/*
 * Loads a web page with JavaScript and DOM storage enabled. A progress bar tracks the load and
 * hides at 100. http and https navigations load in place, while any other scheme is handed to the
 * system as an ACTION_VIEW intent. Back walks the page history first, and the WebView is destroyed
 * with the activity.
 */
package com.sollavio.apple.businesscircle.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.base.ui.activity.BaseActivity;

/**
 * H5 page (travel booking and the like): the page at the "url" extra under the "title" extra.
 * Web links stay in the page; other schemes (tel:, app links) go to the system.
 */
public class H5Activity extends BaseActivity {
    Toolbar mToolbar;
    ProgressBar mProgressBar;
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        ButterKnife.bind(this);

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        mToolbar.setTitle(title);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        // The toolbar arrow takes the same path as the system back key, so it also steps back
        // through page history.
        mToolbar.setNavigationOnClickListener(view -> onBackPressed());

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // For example, progress 40 shows the bar at 40, and progress 100 hides it until
                // the next load starts.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the page itself. The prefix test is
                // case-sensitive, so an upper-case scheme takes the intent path.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // When no app handles the scheme, the exception is only logged. The method still
                // returns true, so the WebView never tries to load it.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    showLog(e.getMessage());
                }
                return true;
            }
        });
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy; the null check covers an activity that
        // never got as far as binding.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
