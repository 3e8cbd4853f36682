/*
 * Gives ButterKnife a factory for GSFViewHolder bindings: bind builds a binding that looks up the
 * holder's views from the source and can later clear them.
 */
package com.sollavio.apple.chat.group.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SelectFriendAdapter$GSFViewHolder_ViewBinder implements ViewBinder<SelectFriendAdapter.GSFViewHolder> {
  @Override
  public Unbinder bind(Finder finder, SelectFriendAdapter.GSFViewHolder target, Object source) {
    return new SelectFriendAdapter$GSFViewHolder_ViewBinding<>(target, finder, source);
  }
}
