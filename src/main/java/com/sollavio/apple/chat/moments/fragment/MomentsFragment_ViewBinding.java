/*
 * Fills the four view fields of MomentsFragment from source in the constructor and sets them back
 * to null in unbind. Each field is required, so a layout without one of these ids fails while
 * binding, and the error message names the field. unbind works once; it clears target, so a second
 * call throws.
 */
package com.sollavio.apple.chat.moments.fragment;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

public class MomentsFragment_ViewBinding<T extends MomentsFragment> implements Unbinder {
  protected T target;

  public MomentsFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredView throws if the id is missing from source, using the field description in the
    // message.
    target.layout_circle = finder.findRequiredView(source, R.id.layout_circle, "field 'layout_circle'");
    target.layout_scan = finder.findRequiredView(source, R.id.layout_scan, "field 'layout_scan'");
    target.layout_live = finder.findRequiredView(source, R.id.layout_live, "field 'layout_live'");
    target.tvCircleCount = finder.findRequiredViewAsType(source, R.id.tvCircleCount, "field 'tvCircleCount'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layout_circle = null;
    target.layout_scan = null;
    target.layout_live = null;
    // Once tvCircleCount is null, refreshCircleBadge does nothing because of its null check.
    target.tvCircleCount = null;

    this.target = null;
  }
}
