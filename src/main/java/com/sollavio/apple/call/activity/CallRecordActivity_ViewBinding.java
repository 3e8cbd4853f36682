/*
 * Looks up the head bar and list views by id and stores them in the activity's fields; unbind
 * clears those fields and the stored target.
 */
package com.sollavio.apple.call.activity;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.base.ui.widget.HeadBar;

public class CallRecordActivity_ViewBinding<T extends CallRecordActivity> implements Unbinder {
  protected T target;

  public CallRecordActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type.
    target.headBar = finder.findRequiredViewAsType(source, R.id.headBar, "field 'headBar'", HeadBar.class);
    target.recycler = finder.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headBar = null;
    target.recycler = null;

    this.target = null;
  }
}
