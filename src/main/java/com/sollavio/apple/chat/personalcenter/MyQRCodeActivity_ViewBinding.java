/*
 * Binds MyQRCodeActivity's views from the layout and sends clicks on the save text to
 * onViewClicked, and unbind undoes both. The save view is also kept in profileTvQrSavePhoneView so
 * that its listener can be removed later, even though the activity's own field has been cleared by
 * then.
 */
package com.sollavio.apple.chat.personalcenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

public class MyQRCodeActivity_ViewBinding<T extends MyQRCodeActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the click listener; clearing target's field alone would leave
   * the listener on the view.
   */
  private View profileTvQrSavePhoneView;

  public MyQRCodeActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.profileIvCardInfoPortrait = finder.findRequiredViewAsType(source, R.id.profile_iv_card_info_portrait, "field 'profileIvCardInfoPortrait'", ImageView.class);
    target.profileTvQrInfoMain = finder.findRequiredViewAsType(source, R.id.profile_tv_qr_info_main, "field 'profileTvQrInfoMain'", TextView.class);
    target.profileTvQrInfoSub = finder.findRequiredViewAsType(source, R.id.profile_tv_qr_info_sub, "field 'profileTvQrInfoSub'", TextView.class);
    target.profileRlQrCardInfoContainer = finder.findRequiredViewAsType(source, R.id.profile_rl_qr_card_info_container, "field 'profileRlQrCardInfoContainer'", RelativeLayout.class);
    target.profileIvQrCode = finder.findRequiredViewAsType(source, R.id.profile_iv_qr_code, "field 'profileIvQrCode'", ImageView.class);
    target.profileTvQrCardInfoDescribe = finder.findRequiredViewAsType(source, R.id.profile_tv_qr_card_info_describe, "field 'profileTvQrCardInfoDescribe'", TextView.class);
    target.profileLlQrCardContainer = finder.findRequiredViewAsType(source, R.id.profile_ll_qr_card_container, "field 'profileLlQrCardContainer'", LinearLayout.class);
    View view;
    // findRequiredView and castView are used here instead of findRequiredViewAsType because the
    // plain View is also needed to attach the listener.
    view = finder.findRequiredView(source, R.id.profile_tv_qr_save_phone, "field 'profileTvQrSavePhone' and method 'onViewClicked'");
    target.profileTvQrSavePhone = finder.castView(view, R.id.profile_tv_qr_save_phone, "field 'profileTvQrSavePhone'", TextView.class);
    profileTvQrSavePhoneView = view;
    // DebouncingOnClickListener ignores a repeated click that arrives right after the first one,
    // so a quick double tap on save does not start two saves.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The listener holds the final constructor parameter, not this.target, so it would still
        // reach the activity after unbind if the listener were left attached.
        target.onViewClicked(p0);
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.profileIvCardInfoPortrait = null;
    target.profileTvQrInfoMain = null;
    target.profileTvQrInfoSub = null;
    target.profileRlQrCardInfoContainer = null;
    target.profileIvQrCode = null;
    target.profileTvQrCardInfoDescribe = null;
    target.profileLlQrCardContainer = null;
    target.profileTvQrSavePhone = null;

    // Detaching the listener stops later clicks from calling onViewClicked on an unbound activity.
    profileTvQrSavePhoneView.setOnClickListener(null);
    profileTvQrSavePhoneView = null;

    this.target = null;
  }
}
