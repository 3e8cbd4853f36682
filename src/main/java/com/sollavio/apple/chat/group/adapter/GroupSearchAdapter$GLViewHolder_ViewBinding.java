/*
 * Looks up the search row's UserInfoItemView by id and stores it in the holder's mainView; unbind
 * clears that field and the kept target so the binding no longer refers to the view.
 */
package com.sollavio.apple.chat.group.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.apple.ui.view.UserInfoItemView;

public class GroupSearchAdapter$GLViewHolder_ViewBinding<T extends GroupSearchAdapter.GLViewHolder> implements Unbinder {
  protected T target;

  public GroupSearchAdapter$GLViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mainView = finder.findRequiredViewAsType(source, R.id.group_search_item_main, "field 'mainView'", UserInfoItemView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mainView = null;

    this.target = null;
  }
}
