/*
 * Generated ButterKnife binding that fills the activity's web view and head bar fields from the
 * layout and clears them on unbind.
 */
package com.sollavio.apple.card.activity;

import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.base.ui.widget.HeadBar;

public class DynamicCompanyContentActivity_ViewBinding<T extends DynamicCompanyContentActivity> implements Unbinder {
  protected T target;

  public DynamicCompanyContentActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Required lookup: binding fails immediately if the layout has no dynamic_company_content_wv
    // WebView.
    target.contentWv = finder.findRequiredViewAsType(source, R.id.dynamic_company_content_wv, "field 'contentWv'", WebView.class);
    target.headBar = finder.findRequiredViewAsType(source, R.id.headBar, "field 'headBar'", HeadBar.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, because target is nulled at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contentWv = null;
    target.headBar = null;

    this.target = null;
  }
}
