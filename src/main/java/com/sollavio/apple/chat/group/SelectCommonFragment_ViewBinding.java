/*
 * Holds the views bound for SelectCommonFragment. The constructor finds the list, side bar and
 * letter popup by id and assigns them. unbind nulls them and drops the target.
 */
package com.sollavio.apple.chat.group;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.apple.view.SideBar;

public class SelectCommonFragment_ViewBinding<T extends SelectCommonFragment> implements Unbinder {
  protected T target;

  public SelectCommonFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mRv = finder.findRequiredViewAsType(source, R.id.select_common_rv, "field 'mRv'", RecyclerView.class);
    target.mSidrbar = finder.findRequiredViewAsType(source, R.id.select_common_sidrbar, "field 'mSidrbar'", SideBar.class);
    target.mTvSideDialog = finder.findRequiredViewAsType(source, R.id.select_common_tv_side_dialog, "field 'mTvSideDialog'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, because the target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRv = null;
    target.mSidrbar = null;
    target.mTvSideDialog = null;

    this.target = null;
  }
}
