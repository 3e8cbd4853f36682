/*
 * Finds the head bar and the WebView by id in the source and assigns them to the activity's
 * package-visible fields. unbind clears them and drops the target.
 */
package com.sollavio.apple.businesscircle;

import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.base.ui.widget.HeadBar;

/**
 * Binds the headBar and WebView for NormalWebViewActivity; unbind nulls them so the activity can
 * be released.
 */
public class NormalWebViewActivity_ViewBinding<T extends NormalWebViewActivity> implements Unbinder {
  protected T target;

  public NormalWebViewActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // field name is used in that error.
    target.headBar = finder.findRequiredViewAsType(source, R.id.headBar, "field 'headBar'", HeadBar.class);
    target.webView = finder.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headBar = null;
    target.webView = null;

    this.target = null;
  }
}
