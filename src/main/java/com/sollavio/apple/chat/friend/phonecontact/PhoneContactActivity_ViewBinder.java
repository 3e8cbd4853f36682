/*
 * Butter Knife hook that binds PhoneContactActivity's views by returning a new
 * PhoneContactActivity_ViewBinding for the given target and source.
 */
package com.sollavio.apple.chat.friend.phonecontact;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PhoneContactActivity_ViewBinder implements ViewBinder<PhoneContactActivity> {
  @Override
  public Unbinder bind(Finder finder, PhoneContactActivity target, Object source) {
    return new PhoneContactActivity_ViewBinding<>(target, finder, source);
  }
}
