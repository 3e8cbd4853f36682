/*
 * Gives ButterKnife a binder for GroupDetailActivity that creates a
 * GroupDetailActivity_ViewBinding from the target, finder and source.
 */
package com.sollavio.apple.chat.group;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GroupDetailActivity_ViewBinder implements ViewBinder<GroupDetailActivity> {
  @Override
  public Unbinder bind(Finder finder, GroupDetailActivity target, Object source) {
    return new GroupDetailActivity_ViewBinding<>(target, finder, source);
  }
}
