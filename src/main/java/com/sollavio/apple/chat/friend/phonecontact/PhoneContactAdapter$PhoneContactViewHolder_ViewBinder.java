/*
 * Butter Knife entry point for PhoneContactAdapter.PhoneContactViewHolder; bind creates the
 * binding that fills the holder's five TextView fields from the item view.
 */
package com.sollavio.apple.chat.friend.phonecontact;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PhoneContactAdapter$PhoneContactViewHolder_ViewBinder implements ViewBinder<PhoneContactAdapter.PhoneContactViewHolder> {
  @Override
  public Unbinder bind(Finder finder, PhoneContactAdapter.PhoneContactViewHolder target, Object source) {
    return new PhoneContactAdapter$PhoneContactViewHolder_ViewBinding<>(target, finder, source);
  }
}
