/*
 * Butter Knife entry point that returns a GroupShutupListActivity_ViewBinding, which fills the
 * given activity's view fields.
 */
package com.sollavio.apple.chat.group;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GroupShutupListActivity_ViewBinder implements ViewBinder<GroupShutupListActivity> {
  @Override
  public Unbinder bind(Finder finder, GroupShutupListActivity target, Object source) {
    return new GroupShutupListActivity_ViewBinding<>(target, finder, source);
  }
}
