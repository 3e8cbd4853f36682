/*
 * Assigns NoticeActivity's three views from the layout by id, and clears them again on unbind.
 */
package com.sollavio.apple.mine.activity;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.base.ui.widget.HeadBar;

public class NoticeActivity_ViewBinding<T extends NoticeActivity> implements Unbinder {
  protected T target;

  public NoticeActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each required lookup fails at bind time if its id is missing from the layout or the view is
    // of another type.
    target.headBar = finder.findRequiredViewAsType(source, R.id.headBar, "field 'headBar'", HeadBar.class);
    target.recycler = finder.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.tvEmpty = finder.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headBar = null;
    target.recycler = null;
    target.tvEmpty = null;

    this.target = null;
  }
}
