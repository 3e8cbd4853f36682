/*
 * Looks up the head bar and the two input fields by id and assigns them to the activity's fields;
 * unbind nulls all three and drops the target.
 */
package com.sollavio.apple.call.activity;

import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.base.ui.widget.HeadBar;

public class ContactCreateActivity_ViewBinding<T extends ContactCreateActivity> implements Unbinder {
  protected T target;

  public ContactCreateActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type.
    target.headBar = finder.findRequiredViewAsType(source, R.id.headBar, "field 'headBar'", HeadBar.class);
    target.etName = finder.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    target.etNumber = finder.findRequiredViewAsType(source, R.id.etNumber, "field 'etNumber'", EditText.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headBar = null;
    target.etName = null;
    target.etNumber = null;

    this.target = null;
  }
}
