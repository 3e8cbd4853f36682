/*
 * Lets ButterKnife bind a ContactCreateActivity by creating a ContactCreateActivity_ViewBinding
 * for the given source.
 */
package com.sollavio.apple.call.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ContactCreateActivity_ViewBinder implements ViewBinder<ContactCreateActivity> {
  @Override public Unbinder bind(Finder finder, ContactCreateActivity target, Object source) {
    return new ContactCreateActivity_ViewBinding<>(target, finder, source);
  }
}
