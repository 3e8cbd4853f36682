/*
 * Binds GroupShutupListActivity's hint text view and recycler view into its fields. No listeners
 * are attached, so unbind only nulls those two fields and target.
 */
package com.sollavio.apple.chat.group;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

public class GroupShutupListActivity_ViewBinding<T extends GroupShutupListActivity> implements Unbinder {
  protected T target;

  public GroupShutupListActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.mHintTv = finder.findRequiredViewAsType(source, R.id.hint_tv, "field 'mHintTv'", TextView.class);
    target.mRv = finder.findRequiredViewAsType(source, R.id.group_shutup_list_rv, "field 'mRv'", RecyclerView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Throws on a second unbind, because target is already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mHintTv = null;
    target.mRv = null;

    this.target = null;
  }
}
