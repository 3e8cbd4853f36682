/*
 * Generated ButterKnife binding that fills the activity's recycler and headBar fields from the
 * layout when constructed, and nulls them again on unbind.
 */
package com.sollavio.apple.card.activity;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.base.ui.widget.HeadBar;

public class BannerManagerActivity_ViewBinding<T extends BannerManagerActivity> implements Unbinder {
  protected T target;

  public BannerManagerActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // A required lookup, so binding fails at once if the layout lacks either id or the view has a
    // different type.
    target.recycler = finder.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.headBar = finder.findRequiredViewAsType(source, R.id.headBar, "field 'headBar'", HeadBar.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind call fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recycler = null;
    target.headBar = null;

    this.target = null;
  }
}
