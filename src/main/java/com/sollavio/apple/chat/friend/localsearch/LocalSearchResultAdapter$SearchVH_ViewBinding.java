/*
 * Butter Knife binding for a search result row. The constructor finds the avatar, name and add
 * views in source and assigns them to the holder, routing clicks on the add view to clickAdd
 * through a debounced listener. unbind nulls the fields and removes that listener.
 */
package com.sollavio.apple.chat.friend.localsearch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

public class LocalSearchResultAdapter$SearchVH_ViewBinding<T extends LocalSearchResultAdapter.SearchVH> implements Unbinder {
  protected T target;

  private View tvAddView;

  public LocalSearchResultAdapter$SearchVH_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.imageFriendIcon = finder.findRequiredViewAsType(source, R.id.img_friend_icon, "field 'imageFriendIcon'", ImageView.class);
    target.tvFriendName = finder.findRequiredViewAsType(source, R.id.tv_friend_name, "field 'tvFriendName'", TextView.class);
    // The add view is both a field and a click source, so it is found once and cast separately.
    view = finder.findRequiredView(source, R.id.tv_add, "field 'tvAdd' and method 'clickAdd'");
    target.tvAdd = finder.castView(view, R.id.tv_add, "field 'tvAdd'", TextView.class);
    tvAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickAdd(view);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageFriendIcon = null;
    target.tvFriendName = null;
    target.tvAdd = null;

    tvAddView.setOnClickListener(null);
    tvAddView = null;

    this.target = null;
  }
}
