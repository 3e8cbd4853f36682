/*
 * Builds the ButterKnife view binding for PersonCenterFragment when ButterKnife.bind is called on
 * it.
 */
package com.sollavio.apple.mine.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PersonCenterFragment_ViewBinder implements ViewBinder<PersonCenterFragment> {
  @Override
  public Unbinder bind(Finder finder, PersonCenterFragment target, Object source) {
    return new PersonCenterFragment_ViewBinding<>(target, finder, source);
  }
}
