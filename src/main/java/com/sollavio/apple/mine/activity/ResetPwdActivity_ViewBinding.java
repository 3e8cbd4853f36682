/*
 * Looks up the five views of ResetPwdActivity by id, assigns them to its fields, and clears them
 * again on unbind.
 */
package com.sollavio.apple.mine.activity;

import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

public class ResetPwdActivity_ViewBinding<T extends ResetPwdActivity> implements Unbinder {
  protected T target;

  /**
   * Every lookup is required; the description string names the field in the error if a view is
   * missing or has the wrong type.
   */
  public ResetPwdActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mToolbar = finder.findRequiredViewAsType(source, R.id.reset_paswd_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mCommitBtn = finder.findRequiredView(source, R.id.commit_button, "field 'mCommitBtn'");
    target.mOldPwd = finder.findRequiredViewAsType(source, R.id.oldPwdEdit, "field 'mOldPwd'", EditText.class);
    target.mNewPwd = finder.findRequiredViewAsType(source, R.id.newPwdEdit, "field 'mNewPwd'", EditText.class);
    target.mNewPwd2 = finder.findRequiredViewAsType(source, R.id.newPwdEdit2, "field 'mNewPwd2'", EditText.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because the first call sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mCommitBtn = null;
    target.mOldPwd = null;
    target.mNewPwd = null;
    target.mNewPwd2 = null;

    this.target = null;
  }
}
