/*
 * Binds a mention row's section letter, portrait and name views into the holder by id, with the
 * portrait typed as an AsyncImageView. unbind nulls these fields and the kept target.
 */
package com.sollavio.apple.chat.group.adapter;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

import io.rong.imkit.widget.AsyncImageView;

public class MemberMentionedAdapter$MMViewHolder_ViewBinding<T extends MemberMentionedAdapter.MMViewHolder> implements Unbinder {
  protected T target;

  public MemberMentionedAdapter$MMViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.letter = finder.findRequiredViewAsType(source, R.id.letter, "field 'letter'", TextView.class);
    target.portrait = finder.findRequiredViewAsType(source, R.id.rc_user_portrait, "field 'portrait'", AsyncImageView.class);
    target.name = finder.findRequiredViewAsType(source, R.id.rc_user_name, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.letter = null;
    target.portrait = null;
    target.name = null;

    this.target = null;
  }
}
