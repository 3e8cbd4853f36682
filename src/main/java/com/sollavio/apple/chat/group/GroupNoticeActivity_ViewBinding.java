/*
 * Finds the update-time label and the notice editor by id in source and assigns them to
 * GroupNoticeActivity's package-visible fields. findRequiredViewAsType fails on a missing or
 * mistyped view. unbind nulls both fields and throws if called twice.
 */
package com.sollavio.apple.chat.group;

import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

public class GroupNoticeActivity_ViewBinding<T extends GroupNoticeActivity> implements Unbinder {

  protected T target;

  public GroupNoticeActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mTvUpdateTime = finder.findRequiredViewAsType(source, R.id.group_notice_tv_update_time, "field 'mTvUpdateTime'", TextView.class);
    target.mEtNotice = finder.findRequiredViewAsType(source, R.id.group_notice_et_notice, "field 'mEtNotice'", EditText.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A repeated unbind finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvUpdateTime = null;
    target.mEtNotice = null;

    this.target = null;
  }
}
