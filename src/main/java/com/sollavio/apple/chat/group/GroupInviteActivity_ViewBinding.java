/*
 * Looks up the invite list and the empty notice by id in source and stores them in
 * GroupInviteActivity's package-visible fields. findRequiredViewAsType fails if a view is absent
 * or of the wrong type. unbind nulls both fields and refuses a second call.
 */
package com.sollavio.apple.chat.group;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

public class GroupInviteActivity_ViewBinding<T extends GroupInviteActivity> implements Unbinder {

  protected T target;

  public GroupInviteActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mRv = finder.findRequiredViewAsType(source, R.id.group_invite_rv, "field 'mRv'", RecyclerView.class);
    target.mTvEmpty = finder.findRequiredViewAsType(source, R.id.group_invite_tv_empty_notice, "field 'mTvEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRv = null;
    target.mTvEmpty = null;

    this.target = null;
  }
}
