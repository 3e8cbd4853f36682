/*
 * Lets ButterKnife bind a LineChooseActivity by creating a LineChooseActivity_ViewBinding for the
 * given source.
 */
package com.sollavio.apple.call.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LineChooseActivity_ViewBinder implements ViewBinder<LineChooseActivity> {
  @Override public Unbinder bind(Finder finder, LineChooseActivity target, Object source) {
    return new LineChooseActivity_ViewBinding<>(target, finder, source);
  }
}
