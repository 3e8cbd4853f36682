/*
 * Looks up the five TextViews of a contact row by id, stores them in the view holder's fields, and
 * clears them again on unbind.
 */
package com.sollavio.apple.chat.friend.phonecontact;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

public class PhoneContactAdapter$PhoneContactViewHolder_ViewBinding<T extends PhoneContactAdapter.PhoneContactViewHolder> implements Unbinder {
  protected T target;

  public PhoneContactAdapter$PhoneContactViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if an id is missing or is not a
    // TextView, so the row layout must contain all five.
    target.tvIndex = finder.findRequiredViewAsType(source, R.id.tvIndex, "field \'tvIndex\'", TextView.class);
    target.tvHead = finder.findRequiredViewAsType(source, R.id.tvHead, "field \'tvHead\'", TextView.class);
    target.tvName = finder.findRequiredViewAsType(source, R.id.tvName, "field \'tvName\'", TextView.class);
    target.tvStatus = finder.findRequiredViewAsType(source, R.id.tvStatus, "field \'tvStatus\'", TextView.class);
    target.tvInvite = finder.findRequiredViewAsType(source, R.id.tvInvite, "field \'tvInvite\'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first unbind sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvIndex = null;
    target.tvHead = null;
    target.tvName = null;
    target.tvStatus = null;
    target.tvInvite = null;

    this.target = null;
  }
}
