/*
 * Binds a ChatUserInfoActivity's views by passing the target, finder and source to a new
 * ChatUserInfoActivity_ViewBinding, whose unbind undoes the binding.
 */
package com.sollavio.apple.chat.single;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChatUserInfoActivity_ViewBinder implements ViewBinder<ChatUserInfoActivity> {
  @Override
  public Unbinder bind(Finder finder, ChatUserInfoActivity target, Object source) {
    return new ChatUserInfoActivity_ViewBinding<>(target, finder, source);
  }
}
