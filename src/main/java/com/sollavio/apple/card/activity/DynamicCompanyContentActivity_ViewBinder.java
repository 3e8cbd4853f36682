/*
 * Generated ButterKnife binder that creates the DynamicCompanyContentActivity view binding for a
 * given target and source.
 */
package com.sollavio.apple.card.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DynamicCompanyContentActivity_ViewBinder implements ViewBinder<DynamicCompanyContentActivity> {
  /**
   * The returned Unbinder is what releases these bindings later.
   */
  @Override public Unbinder bind(Finder finder, DynamicCompanyContentActivity target, Object source) {
    return new DynamicCompanyContentActivity_ViewBinding<>(target, finder, source);
  }
}
