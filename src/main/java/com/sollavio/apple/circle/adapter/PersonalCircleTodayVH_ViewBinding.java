/*
 * Finds the day, month and create-button views of a today row by id and assigns them to the
 * holder. Each lookup fails if the id is missing or the view has another type. unbind nulls the
 * three fields and the target, and throws if called twice.
 */
package com.sollavio.apple.circle.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

public class PersonalCircleTodayVH_ViewBinding<T extends PersonalCircleTodayVH> implements Unbinder {
  protected T target;

  public PersonalCircleTodayVH_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.tvDay = finder.findRequiredViewAsType(source, R.id.tv_day, "field 'tvDay'", TextView.class);
    target.tvMonth = finder.findRequiredViewAsType(source, R.id.tv_month, "field 'tvMonth'", TextView.class);
    target.imgCreate = finder.findRequiredViewAsType(source, R.id.img_create, "field 'imgCreate'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvDay = null;
    target.tvMonth = null;
    target.imgCreate = null;

    this.target = null;
  }
}
