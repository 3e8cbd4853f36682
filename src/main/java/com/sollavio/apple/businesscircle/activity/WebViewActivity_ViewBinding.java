/*
 * Finds the head bar and the WebView of WebViewActivity by id in the source and assigns them to
 * its fields. unbind clears both and the target.
 */
package com.sollavio.apple.businesscircle.activity;

import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.base.ui.widget.HeadBar;

/**
 * Binds the head bar and the WebView of WebViewActivity (layout activity_web_view).
 */
public class WebViewActivity_ViewBinding<T extends WebViewActivity> implements Unbinder {
  protected T target;

  public WebViewActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // A missing id or a view of the wrong type makes this throw, naming the field in the message.
    target.headBar = finder.findRequiredViewAsType(source, R.id.headBar, "field 'headBar'", HeadBar.class);
    target.webView = finder.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Each binding can be cleared once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headBar = null;
    target.webView = null;

    this.target = null;
  }
}
