/*
 * Finds the toolbar, the progress bar and the WebView of H5Activity by id in the source and
 * assigns them to its fields. unbind clears all three and the target, and each instance can be
 * cleared only once.
 */
package com.sollavio.apple.businesscircle.activity;

import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

/**
 * Binds the toolbar, the load progress and the WebView of H5Activity (layout activity_h5).
 */
public class H5Activity_ViewBinding<T extends H5Activity> implements Unbinder {
  protected T target;

  public H5Activity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The ids hweb_toolbar, h5_progress and webview must exist in the layout with these types, or
    // the lookup throws and names the field.
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.hweb_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mProgressBar = finder.findRequiredViewAsType(source, R.id.h5_progress, "field 'mProgressBar'", ProgressBar.class);
    target.mWebView = finder.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mProgressBar = null;
    target.mWebView = null;

    this.target = null;
  }
}
