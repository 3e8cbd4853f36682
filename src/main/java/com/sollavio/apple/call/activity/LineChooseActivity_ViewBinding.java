/*
 * Binds the activity's head bar and radio group container by view id when constructed, and clears
 * both fields on unbind. findRequiredViewAsType needs each view to exist with the expected type.
 */
package com.sollavio.apple.call.activity;

import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.base.ui.widget.HeadBar;

public class LineChooseActivity_ViewBinding<T extends LineChooseActivity> implements Unbinder {
  protected T target;

  public LineChooseActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.headBar = finder.findRequiredViewAsType(source, R.id.headBar, "field 'headBar'", HeadBar.class);
    target.rgContainer = finder.findRequiredViewAsType(source, R.id.rgContainer, "field 'rgContainer'", RadioGroup.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind always throws, because the first unbind sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headBar = null;
    target.rgContainer = null;

    this.target = null;
  }
}
