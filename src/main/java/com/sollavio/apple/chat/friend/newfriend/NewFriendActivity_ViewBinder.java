/*
 * Hands binding of NewFriendActivity's view fields to a new NewFriendActivity_ViewBinding built
 * from the given target, finder and source.
 */
package com.sollavio.apple.chat.friend.newfriend;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NewFriendActivity_ViewBinder implements ViewBinder<NewFriendActivity> {
  @Override public Unbinder bind(Finder finder, NewFriendActivity target, Object source) {
    return new NewFriendActivity_ViewBinding<>(target, finder, source);
  }
}
