/*
 * ButterKnife entry point for MomentsFragment: bind returns a new MomentsFragment_ViewBinding,
 * which fills the fields and also acts as their Unbinder.
 */
package com.sollavio.apple.chat.moments.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MomentsFragment_ViewBinder implements ViewBinder<MomentsFragment> {
  @Override
  public Unbinder bind(Finder finder, MomentsFragment target, Object source) {
    return new MomentsFragment_ViewBinding<>(target, finder, source);
  }
}
