/*
 * Binds CreateGroupActivity's group-name editor and portrait image into its fields and routes
 * confirm-button clicks to onViewClicked through a debouncing listener. unbind nulls the fields
 * and removes the listener.
 */
package com.sollavio.apple.chat.group;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.apple.ui.widget.ClearWriteEditText;

public class CreateGroupActivity_ViewBinding<T extends CreateGroupActivity> implements Unbinder {
  protected T target;

  private View viewCreateGroupBtnConfirm;

  public CreateGroupActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.groupNameEt = finder.findRequiredViewAsType(source, R.id.create_group_et_name, "field 'groupNameEt'", ClearWriteEditText.class);
    target.groupPortraitIv = finder.findRequiredViewAsType(source, R.id.create_group_tv_portrait, "field 'groupPortraitIv'", ImageView.class);
    // The confirm button has no field on the target, so viewCreateGroupBtnConfirm is the only
    // reference kept, and it is kept so unbind can detach the listener.
    view = finder.findRequiredView(source, R.id.create_group_btn_confirm, "method 'onViewClicked'");
    viewCreateGroupBtnConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The clicked view is passed on, so the handler can tell its click sources apart by the
        // view.
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, because target is nulled at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.groupNameEt = null;
    target.groupPortraitIv = null;

    viewCreateGroupBtnConfirm.setOnClickListener(null);
    viewCreateGroupBtnConfirm = null;

    this.target = null;
  }
}
