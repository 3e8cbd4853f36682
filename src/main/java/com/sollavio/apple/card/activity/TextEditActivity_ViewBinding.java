/*
 * Finds the text input, the head bar and the character counter of TextEditActivity by id in the
 * source and assigns them to its fields. unbind clears all three and drops the target, and it can
 * run only once per instance.
 */
package com.sollavio.apple.card.activity;

import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.base.ui.widget.HeadBar;

/**
 * Binds the input, the head bar and the character counter of TextEditActivity (layout activity_info_edit).
 */
public class TextEditActivity_ViewBinding<T extends TextEditActivity> implements Unbinder {
  protected T target;

  public TextEditActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws and names the field if the id etContent, headBar or tvNumber is missing
    // or holds another view type.
    target.etContent = finder.findRequiredViewAsType(source, R.id.etContent, "field 'etContent'", EditText.class);
    target.headBar = finder.findRequiredViewAsType(source, R.id.headBar, "field 'headBar'", HeadBar.class);
    target.tvNumber = finder.findRequiredViewAsType(source, R.id.tvNumber, "field 'tvNumber'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etContent = null;
    target.headBar = null;
    target.tvNumber = null;

    this.target = null;
  }
}
