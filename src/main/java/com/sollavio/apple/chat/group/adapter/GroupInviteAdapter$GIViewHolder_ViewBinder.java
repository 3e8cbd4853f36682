/*
 * Lets ButterKnife bind a GIViewHolder's views by building a
 * GroupInviteAdapter$GIViewHolder_ViewBinding for the given holder and source.
 */
package com.sollavio.apple.chat.group.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GroupInviteAdapter$GIViewHolder_ViewBinder implements ViewBinder<GroupInviteAdapter.GIViewHolder> {
  @Override
  public Unbinder bind(Finder finder, GroupInviteAdapter.GIViewHolder target, Object source) {
    return new GroupInviteAdapter$GIViewHolder_ViewBinding<>(target, finder, source);
  }
}
