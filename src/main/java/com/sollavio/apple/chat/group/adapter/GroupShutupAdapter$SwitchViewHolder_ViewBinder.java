/*
 * Hands ButterKnife a binder for the switch row's holder, creating the binding object that fills
 * and later clears its switch field.
 */
package com.sollavio.apple.chat.group.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GroupShutupAdapter$SwitchViewHolder_ViewBinder
    implements ViewBinder<GroupShutupAdapter.SwitchViewHolder> {
  @Override
  public Unbinder bind(Finder finder, GroupShutupAdapter.SwitchViewHolder target, Object source) {
    return new GroupShutupAdapter$SwitchViewHolder_ViewBinding<>(target, finder, source);
  }
}
