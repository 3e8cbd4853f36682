/*
 * Fills AboutMeActivity's toolbar, version text and two row fields from the inflated layout, and
 * clears them again on unbind.
 */
package com.sollavio.apple.mine.activity;

import android.support.v7.widget.Toolbar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

public class AboutMeActivity_ViewBinding<T extends AboutMeActivity> implements Unbinder {
  protected T target;

  public AboutMeActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name in its message if the id is missing
    // or the view has another type, so a layout change shows up here at bind time.
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.about_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mVersionCodeTv = finder.findRequiredViewAsType(source, R.id.about_me_vercode, "field 'mVersionCodeTv'", TextView.class);
    target.mAboutMeRl = finder.findRequiredViewAsType(source, R.id.about_dialkog, "field 'mAboutMeRl'", RelativeLayout.class);
    target.mWelcomeRl = finder.findRequiredViewAsType(source, R.id.about_welcome, "field 'mWelcomeRl'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind is rejected because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mVersionCodeTv = null;
    target.mAboutMeRl = null;
    target.mWelcomeRl = null;

    this.target = null;
  }
}
