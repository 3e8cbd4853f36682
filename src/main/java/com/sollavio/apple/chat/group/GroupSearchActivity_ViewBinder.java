/*
 * Butter Knife entry point that returns a new GroupSearchActivity_ViewBinding, which fills the
 * given activity's view fields.
 */
package com.sollavio.apple.chat.group;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GroupSearchActivity_ViewBinder implements ViewBinder<GroupSearchActivity> {
  @Override
  public Unbinder bind(Finder finder, GroupSearchActivity target, Object source) {
    return new GroupSearchActivity_ViewBinding<>(target, finder, source);
  }
}
