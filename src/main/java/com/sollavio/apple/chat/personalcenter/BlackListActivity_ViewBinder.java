/*
 * Gives ButterKnife a BlackListActivity_ViewBinding for the activity, and that binding looks up
 * the views as soon as it is built.
 */
package com.sollavio.apple.chat.personalcenter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BlackListActivity_ViewBinder implements ViewBinder<BlackListActivity> {
  @Override public Unbinder bind(Finder finder, BlackListActivity target, Object source) {
    return new BlackListActivity_ViewBinding<>(target, finder, source);
  }
}
