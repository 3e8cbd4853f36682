/*
 * Assigns the user-info view and role label of one member row into a GMLViewHolder by id and type.
 * unbind nulls both fields and drops the target, so a second call throws.
 */
package com.sollavio.apple.chat.group.adapter;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.apple.ui.view.UserInfoItemView;

public class GroupMemberListAdapter$GMLViewHolder_ViewBinding<T extends GroupMemberListAdapter.GMLViewHolder> implements Unbinder {
  protected T target;

  public GroupMemberListAdapter$GMLViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mUserItemView = finder.findRequiredViewAsType(source, R.id.gml_uiv_userinfo, "field 'mUserItemView'", UserInfoItemView.class);
    target.mTvRole = finder.findRequiredViewAsType(source, R.id.gml_tv_role, "field 'mTvRole'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mUserItemView = null;
    target.mTvRole = null;

    this.target = null;
  }
}
