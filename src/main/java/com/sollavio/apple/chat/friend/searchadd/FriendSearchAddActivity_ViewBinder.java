/*
 * Entry point ButterKnife uses to bind FriendSearchAddActivity, returning the binding that looks
 * up its views and click handlers.
 */
package com.sollavio.apple.chat.friend.searchadd;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FriendSearchAddActivity_ViewBinder implements ViewBinder<FriendSearchAddActivity> {
  @Override
  public Unbinder bind(Finder finder, FriendSearchAddActivity target, Object source) {
    return new FriendSearchAddActivity_ViewBinding<>(target, finder, source);
  }
}
