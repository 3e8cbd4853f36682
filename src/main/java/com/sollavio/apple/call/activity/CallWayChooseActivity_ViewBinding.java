/*
 * Looks up the head bar and radio group by id and assigns them to the activity's fields; unbind
 * clears them and drops the target.
 */
package com.sollavio.apple.call.activity;

import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.base.ui.widget.HeadBar;

public class CallWayChooseActivity_ViewBinding<T extends CallWayChooseActivity> implements Unbinder {
  protected T target;

  public CallWayChooseActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type.
    target.headBar = finder.findRequiredViewAsType(source, R.id.headBar, "field 'headBar'", HeadBar.class);
    target.rgContainer = finder.findRequiredViewAsType(source, R.id.rgContainer, "field 'rgContainer'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headBar = null;
    target.rgContainer = null;

    this.target = null;
  }
}
