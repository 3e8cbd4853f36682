/*
 * Binds the four views of one invite row into a GIViewHolder and later releases them. The
 * constructor looks up each view by id and type and assigns it to the holder's field. unbind nulls
 * those fields and forgets the target, so it can run only once.
 */
package com.sollavio.apple.chat.group.adapter;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.apple.ui.widget.SelectableRoundedImageView;

public class GroupInviteAdapter$GIViewHolder_ViewBinding<T extends GroupInviteAdapter.GIViewHolder> implements Unbinder {
  protected T target;

  public GroupInviteAdapter$GIViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the quoted field if the id is missing or
    // the view has another type.
    target.mAvater = finder.findRequiredViewAsType(source, R.id.group_invite_avater, "field 'mAvater'", SelectableRoundedImageView.class);
    target.mName = finder.findRequiredViewAsType(source, R.id.group_invite_name, "field 'mName'", TextView.class);
    target.tvIgnore = finder.findRequiredViewAsType(source, R.id.tv_ignore, "field 'tvIgnore'", TextView.class);
    target.tvAdd = finder.findRequiredViewAsType(source, R.id.tv_add, "field 'tvAdd'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAvater = null;
    target.mName = null;
    target.tvIgnore = null;
    target.tvAdd = null;

    this.target = null;
  }
}
