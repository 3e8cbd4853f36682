/*
 * ButterKnife entry point for MemberMentionedExActivity: bind creates the matching
 * MemberMentionedExActivity_ViewBinding and returns it as the Unbinder.
 */
package com.sollavio.apple.chat.group;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MemberMentionedExActivity_ViewBinder implements ViewBinder<MemberMentionedExActivity> {
  @Override
  public Unbinder bind(Finder finder, MemberMentionedExActivity target, Object source) {
    return new MemberMentionedExActivity_ViewBinding<>(target, finder, source);
  }
}
