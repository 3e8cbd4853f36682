/*
 * Entry point ButterKnife uses to bind a SearchResultAdapter.SearchVH, returning the binding that
 * fills its views and wires the add button.
 */
package com.sollavio.apple.chat.friend.searchadd;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchResultAdapter$SearchVH_ViewBinder implements ViewBinder<SearchResultAdapter.SearchVH> {
  @Override
  public Unbinder bind(Finder finder, SearchResultAdapter.SearchVH target, Object source) {
    return new SearchResultAdapter$SearchVH_ViewBinding<>(target, finder, source);
  }
}
