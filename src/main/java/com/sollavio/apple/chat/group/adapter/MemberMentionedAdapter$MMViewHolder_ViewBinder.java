/*
 * Hands ButterKnife a binder for the mention row's holder, creating the binding object that fills
 * and later clears its view fields.
 */
package com.sollavio.apple.chat.group.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MemberMentionedAdapter$MMViewHolder_ViewBinder
    implements ViewBinder<MemberMentionedAdapter.MMViewHolder> {
  @Override
  public Unbinder bind(Finder finder, MemberMentionedAdapter.MMViewHolder target, Object source) {
    return new MemberMentionedAdapter$MMViewHolder_ViewBinding<>(target, finder, source);
  }
}
