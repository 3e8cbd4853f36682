/*
 * Creates a GroupNoticeActivity_ViewBinding for the activity, which looks up its views and returns
 * an Unbinder that clears them.
 */
package com.sollavio.apple.chat.group;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GroupNoticeActivity_ViewBinder implements ViewBinder<GroupNoticeActivity> {

  @Override
  public Unbinder bind(Finder finder, GroupNoticeActivity target, Object source) {
    return new GroupNoticeActivity_ViewBinding<>(target, finder, source);
  }
}
