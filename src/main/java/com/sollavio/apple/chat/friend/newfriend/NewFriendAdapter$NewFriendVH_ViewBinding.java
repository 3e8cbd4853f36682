/*
 * Fills each annotated view field of a NewFriendVH from source when constructed, and sets them
 * back to null on unbind so the holder stops referencing those views.
 */
package com.sollavio.apple.chat.friend.newfriend;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

public class NewFriendAdapter$NewFriendVH_ViewBinding<T extends NewFriendAdapter.NewFriendVH> implements Unbinder {
  protected T target;

  public NewFriendAdapter$NewFriendVH_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required, and the quoted field name labels the error when the id is missing
    // or the view is of another type.
    target.imageFriendIcon = finder.findRequiredViewAsType(source, R.id.img_friend_icon, "field 'imageFriendIcon'", ImageView.class);
    target.tvFriendName = finder.findRequiredViewAsType(source, R.id.tv_friend_name, "field 'tvFriendName'", TextView.class);
    target.tvFriendMsg = finder.findRequiredViewAsType(source, R.id.tv_friend_msg, "field 'tvFriendMsg'", TextView.class);
    target.tvIgnore = finder.findRequiredViewAsType(source, R.id.tv_ignore, "field 'tvIgnore'", TextView.class);
    target.tvAdd = finder.findRequiredViewAsType(source, R.id.tv_add, "field 'tvAdd'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Because target is cleared at the end, a second unbind call fails here instead of silently
    // repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageFriendIcon = null;
    target.tvFriendName = null;
    target.tvFriendMsg = null;
    target.tvIgnore = null;
    target.tvAdd = null;

    this.target = null;
  }
}
