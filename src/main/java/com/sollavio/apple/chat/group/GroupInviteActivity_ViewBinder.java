/*
 * Creates a GroupInviteActivity_ViewBinding for the activity, which looks up its views and returns
 * an Unbinder that clears them.
 */
package com.sollavio.apple.chat.group;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GroupInviteActivity_ViewBinder implements ViewBinder<GroupInviteActivity> {

  @Override
  public Unbinder bind(Finder finder, GroupInviteActivity target, Object source) {
    return new GroupInviteActivity_ViewBinding<>(target, finder, source);
  }
}
