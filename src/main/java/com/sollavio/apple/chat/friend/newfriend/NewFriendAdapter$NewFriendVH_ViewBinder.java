/*
 * Hands binding of a NewFriendVH's five view fields to a new
 * NewFriendAdapter$NewFriendVH_ViewBinding constructed from the given target, finder and source.
 */
package com.sollavio.apple.chat.friend.newfriend;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NewFriendAdapter$NewFriendVH_ViewBinder implements ViewBinder<NewFriendAdapter.NewFriendVH> {
  @Override public Unbinder bind(Finder finder, NewFriendAdapter.NewFriendVH target, Object source) {
    return new NewFriendAdapter$NewFriendVH_ViewBinding<>(target, finder, source);
  }
}
