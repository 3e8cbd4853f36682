/*
 * ButterKnife entry point for SelectCommonFragment: bind creates a
 * SelectCommonFragment_ViewBinding and returns it as the Unbinder.
 */
package com.sollavio.apple.chat.group;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SelectCommonFragment_ViewBinder implements ViewBinder<SelectCommonFragment> {
  @Override
  public Unbinder bind(Finder finder, SelectCommonFragment target, Object source) {
    return new SelectCommonFragment_ViewBinding<>(target, finder, source);
  }
}
