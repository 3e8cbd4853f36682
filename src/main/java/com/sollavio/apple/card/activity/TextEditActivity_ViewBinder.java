/*
 * Butter Knife hook that binds a TextEditActivity by creating its TextEditActivity_ViewBinding
 * from the target, finder and source.
 */
package com.sollavio.apple.card.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TextEditActivity_ViewBinder implements ViewBinder<TextEditActivity> {
  @Override
  public Unbinder bind(Finder finder, TextEditActivity target, Object source) {
    return new TextEditActivity_ViewBinding<>(target, finder, source);
  }
}
