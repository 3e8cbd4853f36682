/*
 * Binds the three views of a muted-member row (avatar image, name text and release text) into the
 * holder by id. unbind nulls all three plus the held target, so the binding keeps no reference to
 * them.
 */
package com.sollavio.apple.chat.group.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

public class GroupShutupAdapter$NormalViewHolder_ViewBinding<T extends GroupShutupAdapter.NormalViewHolder> implements Unbinder {
  protected T target;

  public GroupShutupAdapter$NormalViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mHeader = finder.findRequiredViewAsType(source, R.id.group_shutup_item_header, "field 'mHeader'", ImageView.class);
    target.mName = finder.findRequiredViewAsType(source, R.id.group_shutup_item_tv_name, "field 'mName'", TextView.class);
    target.mTvRelease = finder.findRequiredViewAsType(source, R.id.group_shutup_item_release, "field 'mTvRelease'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind may run once; a repeat call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mHeader = null;
    target.mName = null;
    target.mTvRelease = null;

    this.target = null;
  }
}
