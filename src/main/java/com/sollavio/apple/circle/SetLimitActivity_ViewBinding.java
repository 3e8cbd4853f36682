/*
 * Looks up the three switches by id in the source and stores them in the activity's fields. unbind
 * clears them again.
 */
package com.sollavio.apple.circle;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.kyleduo.switchbutton.SwitchButton;

public class SetLimitActivity_ViewBinding<T extends SetLimitActivity> implements Unbinder {
  protected T target;

  public SetLimitActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails if an id is missing or the view is not a SwitchButton. The
    // quoted field name identifies the field in that error.
    target.switchNotLetSee = finder.findRequiredViewAsType(source, R.id.switch_not_let_see, "field 'switchNotLetSee'", SwitchButton.class);
    target.switchNotLetComment = finder.findRequiredViewAsType(source, R.id.switch_not_let_comment, "field 'switchNotLetComment'", SwitchButton.class);
    target.switchDoNotSee = finder.findRequiredViewAsType(source, R.id.switch_do_not_see, "field 'switchDoNotSee'", SwitchButton.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind may run only once. A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.switchNotLetSee = null;
    target.switchNotLetComment = null;
    target.switchDoNotSee = null;

    this.target = null;
  }
}
