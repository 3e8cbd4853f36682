/*
 * Butter Knife entry point for the activity: bind builds a FriendLocalSearchActivity_ViewBinding,
 * which does all view lookups and click wiring.
 */
package com.sollavio.apple.chat.friend.localsearch;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FriendLocalSearchActivity_ViewBinder implements ViewBinder<FriendLocalSearchActivity> {
  @Override
  public Unbinder bind(Finder finder, FriendLocalSearchActivity target, Object source) {
    return new FriendLocalSearchActivity_ViewBinding<>(target, finder, source);
  }
}
