/*
 * Web page under a themed head bar, showing the "url" extra with JavaScript and DOM storage on.
 * When the caller gives no title, the page's own title fills the bar once loading finishes. Back
 * steps through the page history before it closes the activity.
 */
package com.sollavio.apple.businesscircle.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.HeadBar;

/**
 * Plain web page: the "url" extra under the "title" extra, or under the page's own title when
 * no title is given.
 */
public class WebViewActivity extends BaseActivity {
    HeadBar headBar;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);

        // Final so the page-finished callback can check whether the caller supplied a title.
        final String title = getIntent().getStringExtra("title");
        headBar.setTitle(title);
        // The bar colour comes from the theme attribute custom_attr_app_title_color, not from a
        // fixed colour.
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A caller's title always wins, and an empty page title never blanks the bar. For
                // example, a null title extra with a page title of "Help" shows "Help".
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(view.getTitle())) {
                    headBar.setTitle(view.getTitle());
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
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
