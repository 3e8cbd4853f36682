/*
 * Fills a search-result row's icon, name and add-button fields from its item view, and makes taps
 * on the add button call clickAdd through a debounced listener. unbind nulls these fields, removes
 * that listener, and throws if called twice.
 */
package com.sollavio.apple.chat.friend.searchadd;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

public class SearchResultAdapter$SearchVH_ViewBinding<T extends SearchResultAdapter.SearchVH> implements Unbinder {
  protected T target;

  private View tvAddView;

  public SearchResultAdapter$SearchVH_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.imageFriendIcon = finder.findRequiredViewAsType(source, R.id.img_friend_icon, "field 'imageFriendIcon'", ImageView.class);
    target.tvFriendName = finder.findRequiredViewAsType(source, R.id.tv_friend_name, "field 'tvFriendName'", TextView.class);
    View view;
    view = finder.findRequiredView(source, R.id.tv_add, "field 'tvAdd' and method 'clickAdd'");
    target.tvAdd = finder.castView(view, R.id.tv_add, "field 'tvAdd'", TextView.class);
    tvAddView = view;
    // This listener lasts only until the adapter's onBindViewHolder sets its own listener on the
    // same button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAdd(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageFriendIcon = null;
    target.tvFriendName = null;
    target.tvAdd = null;

    // tvAddView is kept so the listener can still be removed after target.tvAdd has been nulled.
    tvAddView.setOnClickListener(null);
    tvAddView = null;

    this.target = null;
  }
}
