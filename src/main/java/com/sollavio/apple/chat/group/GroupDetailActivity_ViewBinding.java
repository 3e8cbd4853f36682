/*
 * Wires GroupDetailActivity's settings screen. Two switch rows (disturb, on top) and the member
 * grid are bound as fields only. Nine rows are bound as fields and also get a debouncing click
 * listener, and a see-all-members view gets only a listener. All ten listeners call the same
 * target.onViewClicked with the clicked view, so the activity has to tell them apart by the view.
 * unbind nulls the target's fields, then removes each listener, then clears target; a second
 * unbind throws.
 */
package com.sollavio.apple.chat.group;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.apple.ui.view.SettingItemView;
import com.sollavio.apple.ui.widget.WrapHeightGridView;

public class GroupDetailActivity_ViewBinding<T extends GroupDetailActivity> implements Unbinder {
  protected T target;

  /**
   * One private reference per clickable view. unbind uses it to remove the listener after the
   * target's own field is gone; the see-all view has no target field, so this is its only
   * reference.
   */
  private View mCleanMsgView;
  private View mGroupnameView;
  private View mNicknameView;
  private View mNoticeView;
  private View mShutupView;
  private View mValidateView;
  private View mTransferView;
  private View mDissolutionView;
  private View mQuitView;
  private View viewGroupDetailSeeAllMember;

  public GroupDetailActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The disturb and on-top rows get no click listener here; they are only stored on the target.
    target.mDisturb = finder.findRequiredViewAsType(source, R.id.group_detail_siv_disturb, "field 'mDisturb'", SettingItemView.class);
    target.mOnTop = finder.findRequiredViewAsType(source, R.id.group_detail_siv_on_top, "field 'mOnTop'", SettingItemView.class);
    // The description string names the field and the method so that the error raised for a missing
    // id points at them.
    view = finder.findRequiredView(source, R.id.group_detail_siv_clean_message, "field 'mCleanMsg' and method 'onViewClicked'");
    // castView checks that the found view is a SettingItemView; the same view object is also kept
    // as mCleanMsgView for unbind.
    target.mCleanMsg = finder.castView(view, R.id.group_detail_siv_clean_message, "field 'mCleanMsg'", SettingItemView.class);
    mCleanMsgView = view;
    // The debouncing listener lets quick repeated taps reach the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // Every clickable row on this screen ends up in this one handler.
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.group_detail_siv_groupname, "field 'mGroupname' and method 'onViewClicked'");
    target.mGroupname = finder.castView(view, R.id.group_detail_siv_groupname, "field 'mGroupname'", SettingItemView.class);
    mGroupnameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.group_detail_siv_nickname, "field 'mNickname' and method 'onViewClicked'");
    target.mNickname = finder.castView(view, R.id.group_detail_siv_nickname, "field 'mNickname'", SettingItemView.class);
    mNicknameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.group_detail_siv_notice, "field 'mNotice' and method 'onViewClicked'");
    target.mNotice = finder.castView(view, R.id.group_detail_siv_notice, "field 'mNotice'", SettingItemView.class);
    mNoticeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The id group_detail_siv_remove_shutup is bound to the field mShutup.
    view = finder.findRequiredView(source, R.id.group_detail_siv_remove_shutup, "field 'mShutup' and method 'onViewClicked'");
    target.mShutup = finder.castView(view, R.id.group_detail_siv_remove_shutup, "field 'mShutup'", SettingItemView.class);
    mShutupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.group_detail_siv_group_validate, "field 'mValidate' and method 'onViewClicked'");
    target.mValidate = finder.castView(view, R.id.group_detail_siv_group_validate, "field 'mValidate'", SettingItemView.class);
    mValidateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.group_detail_siv_transfer, "field 'mTransfer' and method 'onViewClicked'");
    target.mTransfer = finder.castView(view, R.id.group_detail_siv_transfer, "field 'mTransfer'", SettingItemView.class);
    mTransferView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.group_detail_siv_dissolution, "field 'mDissolution' and method 'onViewClicked'");
    target.mDissolution = finder.castView(view, R.id.group_detail_siv_dissolution, "field 'mDissolution'", SettingItemView.class);
    mDissolutionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // mQuit is cast to TextView, unlike the SettingItemView rows above.
    view = finder.findRequiredView(source, R.id.group_detail_quit, "field 'mQuit' and method 'onViewClicked'");
    target.mQuit = finder.castView(view, R.id.group_detail_quit, "field 'mQuit'", TextView.class);
    mQuitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The member grid is bound without a listener.
    target.mGroupMemberGv = finder.findRequiredViewAsType(source, R.id.group_detail_gv_members, "field 'mGroupMemberGv'", WrapHeightGridView.class);
    // This view binds only a method, so it is never cast and never stored on the target.
    view = finder.findRequiredView(source, R.id.group_detail_see_all_member, "method 'onViewClicked'");
    viewGroupDetailSeeAllMember = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    // Throws if the bindings were already cleared by an earlier unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDisturb = null;
    target.mOnTop = null;
    target.mCleanMsg = null;
    target.mGroupname = null;
    target.mNickname = null;
    target.mNotice = null;
    target.mShutup = null;
    target.mValidate = null;
    target.mTransfer = null;
    target.mDissolution = null;
    target.mQuit = null;
    target.mGroupMemberGv = null;

    // Each anonymous listener captures target, so removing them stops the views from holding the
    // activity after unbind.
    mCleanMsgView.setOnClickListener(null);
    mCleanMsgView = null;
    mGroupnameView.setOnClickListener(null);
    mGroupnameView = null;
    mNicknameView.setOnClickListener(null);
    mNicknameView = null;
    mNoticeView.setOnClickListener(null);
    mNoticeView = null;
    mShutupView.setOnClickListener(null);
    mShutupView = null;
    mValidateView.setOnClickListener(null);
    mValidateView = null;
    mTransferView.setOnClickListener(null);
    mTransferView = null;
    mDissolutionView.setOnClickListener(null);
    mDissolutionView = null;
    mQuitView.setOnClickListener(null);
    mQuitView = null;
    viewGroupDetailSeeAllMember.setOnClickListener(null);
    viewGroupDetailSeeAllMember = null;

    // Cleared last, so a later unbind hits the guard above.
    this.target = null;
  }
}
