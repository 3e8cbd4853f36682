/*
 * Creates a GroupMemberListActivity_ViewBinding for the activity, which looks up its views and
 * returns an Unbinder that clears them.
 */
package com.sollavio.apple.chat.group;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GroupMemberListActivity_ViewBinder implements ViewBinder<GroupMemberListActivity> {

  @Override
  public Unbinder bind(Finder finder, GroupMemberListActivity target, Object source) {
    return new GroupMemberListActivity_ViewBinding<>(target, finder, source);
  }
}
