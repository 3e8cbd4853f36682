/*
 * Hands ButterKnife a binder for the search row's holder: bind creates a binding object that fills
 * the holder's view field and can later clear it.
 */
package com.sollavio.apple.chat.group.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GroupSearchAdapter$GLViewHolder_ViewBinder
    implements ViewBinder<GroupSearchAdapter.GLViewHolder> {
  @Override
  public Unbinder bind(Finder finder, GroupSearchAdapter.GLViewHolder target, Object source) {
    return new GroupSearchAdapter$GLViewHolder_ViewBinding<>(target, finder, source);
  }
}
