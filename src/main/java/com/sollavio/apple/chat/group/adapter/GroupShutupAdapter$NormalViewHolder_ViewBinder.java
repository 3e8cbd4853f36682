/*
 * Hands ButterKnife a binder for the muted-member row's holder, creating the binding object that
 * fills and later clears its view fields.
 */
package com.sollavio.apple.chat.group.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GroupShutupAdapter$NormalViewHolder_ViewBinder
    implements ViewBinder<GroupShutupAdapter.NormalViewHolder> {
  @Override
  public Unbinder bind(Finder finder, GroupShutupAdapter.NormalViewHolder target, Object source) {
    return new GroupShutupAdapter$NormalViewHolder_ViewBinding<>(target, finder, source);
  }
}
