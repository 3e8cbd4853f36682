/*
 * ButterKnife entry point for AboutMeActivity: bind only constructs AboutMeActivity_ViewBinding,
 * which does the lookups and serves as the Unbinder.
 */
package com.sollavio.apple.mine.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AboutMeActivity_ViewBinder implements ViewBinder<AboutMeActivity> {
  @Override
  public Unbinder bind(Finder finder, AboutMeActivity target, Object source) {
    return new AboutMeActivity_ViewBinding<>(target, finder, source);
  }
}
