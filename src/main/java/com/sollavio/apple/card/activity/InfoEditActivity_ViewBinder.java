/*
 * Butter Knife hook that binds an InfoEditActivity by creating its InfoEditActivity_ViewBinding
 * from the target, finder and source.
 */
package com.sollavio.apple.card.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class InfoEditActivity_ViewBinder implements ViewBinder<InfoEditActivity> {
  @Override
  public Unbinder bind(Finder finder, InfoEditActivity target, Object source) {
    return new InfoEditActivity_ViewBinding<>(target, finder, source);
  }
}
