/*
 * Binds GroupValidateActivity's two indicator images into its fields and attaches debouncing click
 * listeners to two separate rows, open-validate and allow-everyone. Both rows call
 * target.onViewClicked with the clicked view. The rows have no target fields and are kept only
 * privately so unbind can detach their listeners.
 */
package com.sollavio.apple.chat.group;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

public class GroupValidateActivity_ViewBinding<T extends GroupValidateActivity> implements Unbinder {
  protected T target;

  private View viewGroupvOpenValidate;
  private View viewGroupvAllowEveryone;

  public GroupValidateActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The images are only bound; clicks go to the groupv_open_validate and groupv_allow_everyone
    // rows, whose ids differ from these images.
    target.mIvValidate = finder.findRequiredViewAsType(source, R.id.groupv_iv_open_validate, "field 'mIvValidate'", ImageView.class);
    target.mIvEveryone = finder.findRequiredViewAsType(source, R.id.groupv_iv_allow_everyone, "field 'mIvEveryone'", ImageView.class);
    view = finder.findRequiredView(source, R.id.groupv_open_validate, "method 'onViewClicked'");
    viewGroupvOpenValidate = view;
    // Both rows share one handler, which receives the row itself and so can use its id to tell
    // them apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.groupv_allow_everyone, "method 'onViewClicked'");
    viewGroupvAllowEveryone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    // Throws if unbind is called again, since target is set to null at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvValidate = null;
    target.mIvEveryone = null;

    // Removing the listeners drops their captured reference to target.
    viewGroupvOpenValidate.setOnClickListener(null);
    viewGroupvOpenValidate = null;
    viewGroupvAllowEveryone.setOnClickListener(null);
    viewGroupvAllowEveryone = null;

    this.target = null;
  }
}
