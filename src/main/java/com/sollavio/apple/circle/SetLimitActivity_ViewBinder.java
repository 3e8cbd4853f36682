/*
 * Gives ButterKnife.bind a binding object that fills SetLimitActivity's three switch fields when
 * it is constructed.
 */
package com.sollavio.apple.circle;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SetLimitActivity_ViewBinder implements ViewBinder<SetLimitActivity> {
  @Override
  public Unbinder bind(Finder finder, SetLimitActivity target, Object source) {
    return new SetLimitActivity_ViewBinding<>(target, finder, source);
  }
}
