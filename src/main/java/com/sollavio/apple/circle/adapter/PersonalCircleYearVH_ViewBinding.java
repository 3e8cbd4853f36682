/*
 * ButterKnife binding for PersonalCircleYearVH: the constructor looks up tvYear in source and
 * stores it on the holder, and unbind clears that field and the target, so a second unbind throws.
 */
package com.sollavio.apple.circle.adapter;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

/**
 * The year layout must contain tvYear, or binding throws when the holder is created.
 */
public class PersonalCircleYearVH_ViewBinding<T extends PersonalCircleYearVH> implements Unbinder {
  protected T target;

  public PersonalCircleYearVH_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.tvYear = finder.findRequiredViewAsType(source, R.id.tvYear, "field 'tvYear'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvYear = null;

    this.target = null;
  }
}
