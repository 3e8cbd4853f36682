/*
 * Gives ButterKnife a binding for BannerManagerActivity by constructing
 * BannerManagerActivity_ViewBinding from the target, finder and source.
 */
package com.sollavio.apple.card.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BannerManagerActivity_ViewBinder implements ViewBinder<BannerManagerActivity> {
  @Override
  public Unbinder bind(Finder finder, BannerManagerActivity target, Object source) {
    return new BannerManagerActivity_ViewBinding<>(target, finder, source);
  }
}
