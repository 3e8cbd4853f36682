/*
 * Finds the search field, the member list and the empty notice by id in source and assigns them to
 * GroupMemberListActivity's package-visible fields. findRequiredViewAsType fails if any view is
 * absent or of the wrong type. unbind nulls all three and throws if called twice.
 */
package com.sollavio.apple.chat.group;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

public class GroupMemberListActivity_ViewBinding<T extends GroupMemberListActivity> implements Unbinder {

  protected T target;

  public GroupMemberListActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mSearchEt = finder.findRequiredViewAsType(source, R.id.group_member_search, "field 'mSearchEt'", EditText.class);
    target.mRv = finder.findRequiredViewAsType(source, R.id.group_member_rv, "field 'mRv'", RecyclerView.class);
    target.mTvEmpty = finder.findRequiredViewAsType(source, R.id.tv_empty_notice, "field 'mTvEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a repeated call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSearchEt = null;
    target.mRv = null;
    target.mTvEmpty = null;

    this.target = null;
  }
}
