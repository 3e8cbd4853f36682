/*
 * Butter Knife entry point for search result rows: bind builds a
 * LocalSearchResultAdapter$SearchVH_ViewBinding that fills the holder's fields and wires its add
 * button.
 */
package com.sollavio.apple.chat.friend.localsearch;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LocalSearchResultAdapter$SearchVH_ViewBinder implements ViewBinder<LocalSearchResultAdapter.SearchVH> {
  @Override
  public Unbinder bind(Finder finder, LocalSearchResultAdapter.SearchVH target, Object source) {
    return new LocalSearchResultAdapter$SearchVH_ViewBinding<>(target, finder, source);
  }
}
