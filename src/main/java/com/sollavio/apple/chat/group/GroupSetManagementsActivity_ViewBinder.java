/*
 * Butter Knife entry point that returns a GroupSetManagementsActivity_ViewBinding, which fills the
 * given activity's view fields.
 */
package com.sollavio.apple.chat.group;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GroupSetManagementsActivity_ViewBinder implements ViewBinder<GroupSetManagementsActivity> {
  @Override
  public Unbinder bind(Finder finder, GroupSetManagementsActivity target, Object source) {
    return new GroupSetManagementsActivity_ViewBinding<>(target, finder, source);
  }
}
