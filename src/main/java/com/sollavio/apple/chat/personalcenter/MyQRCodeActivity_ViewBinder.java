/*
 * Gives ButterKnife a MyQRCodeActivity_ViewBinding for the activity, and that binding finds the
 * views and sets the click listener when it is built.
 */
package com.sollavio.apple.chat.personalcenter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MyQRCodeActivity_ViewBinder implements ViewBinder<MyQRCodeActivity> {
  @Override public Unbinder bind(Finder finder, MyQRCodeActivity target, Object source) {
    return new MyQRCodeActivity_ViewBinding<>(target, finder, source);
  }
}
