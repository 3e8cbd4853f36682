/*
 * Butter Knife binder hook that builds a CreateGroupActivity_ViewBinding, passing the target,
 * finder and source through unchanged.
 */
package com.sollavio.apple.chat.group;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CreateGroupActivity_ViewBinder implements ViewBinder<CreateGroupActivity> {
  @Override
  public Unbinder bind(Finder finder, CreateGroupActivity target, Object source) {
    return new CreateGroupActivity_ViewBinding<>(target, finder, source);
  }
}
