/*
 * Full-screen web page with a back-arrow head bar, opened through launcher with a URL and a title.
 * JavaScript is on, and a bare WebViewClient keeps navigations inside this WebView. The back key
 * steps through the page history before it closes the activity.
 */
package com.sollavio.apple.businesscircle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.HeadBar;

/**
 * 普通网页：标题栏 + WebView，打开用户协议、隐私政策等页面。
 */
public class NormalWebViewActivity extends BaseActivity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    HeadBar headBar;
    WebView webView;

    /**
     * The intent carries no new-task flag, so callers pass an Activity context.
     */
    public static void launcher(Context context, String url, String title) {
        Intent intent = new Intent(context, NormalWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_web_view);
        // Binding must follow setContentView because the views are looked up in the inflated
        // layout; headBar and webView stay null until then.
        ButterKnife.bind(this);
        headBar.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 页内链接留在本页打开
        webView.setWebViewClient(new WebViewClient());
        // The URL is read from the same extra key that launcher writes.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press that arrives before binding has run.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
