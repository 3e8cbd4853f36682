/*
 * Binds a NormalWebViewActivity by returning a new NormalWebViewActivity_ViewBinding built from
 * the target, finder and source as its Unbinder.
 */
package com.sollavio.apple.businesscircle;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NormalWebViewActivity_ViewBinder implements ViewBinder<NormalWebViewActivity> {
  @Override
  public Unbinder bind(Finder finder, NormalWebViewActivity target, Object source) {
    return new NormalWebViewActivity_ViewBinding<>(target, finder, source);
  }
}
