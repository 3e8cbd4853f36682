/*
 * Lets ButterKnife bind a CallRecordActivity by creating a CallRecordActivity_ViewBinding that
 * fills its view fields from the given source.
 */
package com.sollavio.apple.call.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CallRecordActivity_ViewBinder implements ViewBinder<CallRecordActivity> {
  @Override public Unbinder bind(Finder finder, CallRecordActivity target, Object source) {
    return new CallRecordActivity_ViewBinding<>(target, finder, source);
  }
}
