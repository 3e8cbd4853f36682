/*
 * Fills ChangePasswordActivity's three password fields and routes clicks on the confirm button to
 * onViewClicked; unbind reverses both.
 */
package com.sollavio.apple.mine.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

public class ChangePasswordActivity_ViewBinding<T extends ChangePasswordActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener, which captures target.
   */
  private View viewChangePasswordOk;

  public ChangePasswordActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mOldPwdEt = finder.findRequiredViewAsType(source, R.id.old_password, "field 'mOldPwdEt'", EditText.class);
    target.mNewPwdEt = finder.findRequiredViewAsType(source, R.id.new_password, "field 'mNewPwdEt'", EditText.class);
    target.mNewPwdEt2 = finder.findRequiredViewAsType(source, R.id.new_password2, "field 'mNewPwdEt2'", EditText.class);
    View view = finder.findRequiredView(source, R.id.change_password_ok, "method 'onViewClicked'");
    viewChangePasswordOk = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been posted
    // through, so a double tap does not send two reset requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second unbind, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mOldPwdEt = null;
    target.mNewPwdEt = null;
    target.mNewPwdEt2 = null;

    viewChangePasswordOk.setOnClickListener(null);
    viewChangePasswordOk = null;

    this.target = null;
  }
}
