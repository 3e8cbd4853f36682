/*
 * Lets ButterKnife bind a GMLViewHolder's views by building a
 * GroupMemberListAdapter$GMLViewHolder_ViewBinding for that holder and source.
 */
package com.sollavio.apple.chat.group.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GroupMemberListAdapter$GMLViewHolder_ViewBinder implements ViewBinder<GroupMemberListAdapter.GMLViewHolder> {
  @Override
  public Unbinder bind(Finder finder, GroupMemberListAdapter.GMLViewHolder target, Object source) {
    return new GroupMemberListAdapter$GMLViewHolder_ViewBinding<>(target, finder, source);
  }
}
