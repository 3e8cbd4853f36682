/*
 * Lets ButterKnife bind a CallWayChooseActivity by creating a CallWayChooseActivity_ViewBinding
 * for the given source.
 */
package com.sollavio.apple.call.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CallWayChooseActivity_ViewBinder implements ViewBinder<CallWayChooseActivity> {
  @Override public Unbinder bind(Finder finder, CallWayChooseActivity target, Object source) {
    return new CallWayChooseActivity_ViewBinding<>(target, finder, source);
  }
}
