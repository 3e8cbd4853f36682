/*
 * Shows one company dynamic in a WebView with JavaScript and DOM storage on. The head bar starts
 * with a fixed title, which the page's own title replaces once loading finishes if it is not
 * empty. The "Url" extra is decoded as GBK when it contains %XX escapes. An empty URL shows a
 * toast and leaves the page unloaded.
 */
package com.sollavio.apple.card.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.card.utils.CheckEncodeUtil;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.HeadBar;

import java.net.URLDecoder;

/**
 * Shows one company dynamic, the page at the "Url" extra, in a WebView.
 */
public class DynamicCompanyContentActivity extends BaseActivity {
    WebView contentWv;
    HeadBar headBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_company_content);
        ButterKnife.bind(this);

        // This fixed title stays only while the page has no title of its own.
        headBar.setTitle("公司动态");
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        WebSettings settings = contentWv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        contentWv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    headBar.setTitle(title);
                }
            }
        });

        // Links are saved URL-encoded in GBK by the dynamics editor.
        String url = getIntent().getStringExtra("Url");
        // Decoding runs only when an escape is present, so a plain URL is never put through
        // URLDecoder; in that decoder a literal '+' would also become a space.
        if (!TextUtils.isEmpty(url) && CheckEncodeUtil.hasUrlEncoded(url)) {
            try {
                // For example, "a%20b" becomes "a b". If decoding throws, on a malformed escape or
                // an unknown charset, the URL keeps its encoded form.
                url = URLDecoder.decode(url, "GBK");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The check comes after decoding, so a URL left empty either way triggers the toast.
        if (TextUtils.isEmpty(url)) {
            showToast("链接地址有误");
            // Returning here keeps the activity open with an empty WebView; the user leaves with
            // back.
            return;
        }
        contentWv.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press that arrives before binding has run.
        if (contentWv != null && contentWv.canGoBack()) {
            contentWv.goBack();
            return;
        }
        super.onBackPressed();
    }
}
