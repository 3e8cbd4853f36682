/*
 * ButterKnife entry point for GroupValidateActivity: bind creates a
 * GroupValidateActivity_ViewBinding for the target and source, and returns it as the Unbinder.
 */
package com.sollavio.apple.chat.group;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GroupValidateActivity_ViewBinder implements ViewBinder<GroupValidateActivity> {
  @Override
  public Unbinder bind(Finder finder, GroupValidateActivity target, Object source) {
    return new GroupValidateActivity_ViewBinding<>(target, finder, source);
  }
}
