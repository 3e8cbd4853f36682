/*
 * Looks up the views of a ChatUserInfoActivity layout through a Finder, stores them in the
 * target's fields, and routes clicks on ten of them to target.onViewClicked(View). The constructor
 * does all lookups in one pass. It also keeps each clickable view in a private field, so unbind
 * can detach the listeners after it has nulled the target's fields. unbind clears both sets of
 * references and may run only once per binding. The layout must contain every listed id, or
 * construction fails.
 */
package com.sollavio.apple.chat.single;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.apple.view.SelectableRoundedImageView;

public class ChatUserInfoActivity_ViewBinding<T extends ChatUserInfoActivity> implements Unbinder {
  /**
   * The activity being bound. It is nulled at the end of unbind, which marks the binding as
   * cleared.
   */
  protected T target;

  /**
   * Private copies of each clickable view, held so unbind can remove their listeners independently
   * of the target's fields.
   */
  private View viewProfileIvDetailUserPortrait;

  private View viewProfileTvDetailPhone;

  private View viewProfileBtnDetailStartChat;

  private View viewProfileBtnDetailStartVoice;

  private View viewProfileBtnDetailStartVideo;

  private View viewProfileBtnDetailAddFriend;

  private View viewVAlias;

  private View viewVTag;

  private View viewVLimit;

  private View viewTitlebarRightIv;

  public ChatUserInfoActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception that quotes this description if the id is absent.
    // castView then checks that the view has the field's type.
    view = finder.findRequiredView(source, R.id.profile_iv_detail_user_portrait, "field 'userPortraitIv' and method 'onViewClicked'");
    target.userPortraitIv = finder.castView(view, R.id.profile_iv_detail_user_portrait, "field 'userPortraitIv'", SelectableRoundedImageView.class);
    viewProfileIvDetailUserPortrait = view;
    // Every listener forwards the clicked view to the same onViewClicked, so the activity tells
    // the rows apart by the view it receives. DebouncingOnClickListener drops a repeat click that
    // arrives before the previous one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Display-only views are found and typed in one step with findRequiredViewAsType and get no
    // listener.
    target.userDisplayNameTv = finder.findRequiredViewAsType(source, R.id.profile_tv_detail_display_name, "field 'userDisplayNameTv'", TextView.class);
    view = finder.findRequiredView(source, R.id.profile_tv_detail_phone, "field 'phoneTv' and method 'onViewClicked'");
    target.phoneTv = finder.castView(view, R.id.profile_tv_detail_phone, "field 'phoneTv'", TextView.class);
    viewProfileTvDetailPhone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.userIDTv = finder.findRequiredViewAsType(source, R.id.profile_tv_detail_myid, "field 'userIDTv'", TextView.class);
    target.profileSivDetailAlias = finder.findRequiredViewAsType(source, R.id.profile_siv_detail_alias, "field 'profileSivDetailAlias'", TextView.class);
    target.profileSivDetailSign = finder.findRequiredViewAsType(source, R.id.profile_siv_detail_sign, "field 'profileSivDetailSign'", TextView.class);
    view = finder.findRequiredView(source, R.id.profile_btn_detail_start_chat, "field 'profileBtnDetailStartChat' and method 'onViewClicked'");
    target.profileBtnDetailStartChat = finder.castView(view, R.id.profile_btn_detail_start_chat, "field 'profileBtnDetailStartChat'", LinearLayout.class);
    viewProfileBtnDetailStartChat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.profile_btn_detail_start_voice, "field 'profileBtnDetailStartVoice' and method 'onViewClicked'");
    target.profileBtnDetailStartVoice = finder.castView(view, R.id.profile_btn_detail_start_voice, "field 'profileBtnDetailStartVoice'", LinearLayout.class);
    viewProfileBtnDetailStartVoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.profile_btn_detail_start_video, "field 'profileBtnDetailStartVideo' and method 'onViewClicked'");
    target.profileBtnDetailStartVideo = finder.castView(view, R.id.profile_btn_detail_start_video, "field 'profileBtnDetailStartVideo'", LinearLayout.class);
    viewProfileBtnDetailStartVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.chatGroupLl = finder.findRequiredViewAsType(source, R.id.profile_ll_detail_chat_button_group, "field 'chatGroupLl'", LinearLayout.class);
    target.vTip = finder.findRequiredViewAsType(source, R.id.vTip, "field 'vTip'", LinearLayout.class);
    view = finder.findRequiredView(source, R.id.profile_btn_detail_add_friend, "field 'addFriendBtn' and method 'onViewClicked'");
    target.addFriendBtn = finder.castView(view, R.id.profile_btn_detail_add_friend, "field 'addFriendBtn'", LinearLayout.class);
    viewProfileBtnDetailAddFriend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.profileTvDetailNickName = finder.findRequiredViewAsType(source, R.id.profile_tv_detail_nick_name, "field 'profileTvDetailNickName'", TextView.class);
    view = finder.findRequiredView(source, R.id.vAlias, "field 'vAlias' and method 'onViewClicked'");
    // vAlias, vTag and vLimit are stored as plain View, so no cast is needed.
    target.vAlias = view;
    viewVAlias = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.vTag, "field 'vTag' and method 'onViewClicked'");
    target.vTag = view;
    viewVTag = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTag = finder.findRequiredViewAsType(source, R.id.tvTag, "field 'tvTag'", TextView.class);
    // vSign is looked up as a plain View and gets no listener.
    target.vSign = finder.findRequiredView(source, R.id.vSign, "field 'vSign'");
    view = finder.findRequiredView(source, R.id.vLimit, "field 'vLimit' and method 'onViewClicked'");
    target.vLimit = view;
    viewVLimit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.layoutMomentsImg = finder.findRequiredViewAsType(source, R.id.layout_moments_img, "field 'layoutMomentsImg'", LinearLayout.class);
    target.layoutMoments = finder.findRequiredViewAsType(source, R.id.layout_moments, "field 'layoutMoments'", LinearLayout.class);
    // The title-bar icon has no target field. It is bound only for its click and is reachable
    // solely through viewTitlebarRightIv.
    view = finder.findRequiredView(source, R.id.titlebar_right_iv, "method 'onViewClicked'");
    viewTitlebarRightIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind, or any call after the target was cleared, throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the target's fields drops its view references. The private copies below are still
    // set, which is why the listeners can be removed afterwards.
    target.userPortraitIv = null;
    target.userDisplayNameTv = null;
    target.phoneTv = null;
    target.userIDTv = null;
    target.profileSivDetailAlias = null;
    target.profileSivDetailSign = null;
    target.profileBtnDetailStartChat = null;
    target.profileBtnDetailStartVoice = null;
    target.profileBtnDetailStartVideo = null;
    target.chatGroupLl = null;
    target.vTip = null;
    target.addFriendBtn = null;
    target.profileTvDetailNickName = null;
    target.vAlias = null;
    target.vTag = null;
    target.tvTag = null;
    target.vSign = null;
    target.vLimit = null;
    target.layoutMomentsImg = null;
    target.layoutMoments = null;

    // Each listener is removed before its reference is dropped, so the views no longer reach the
    // target through their click handlers.
    viewProfileIvDetailUserPortrait.setOnClickListener(null);
    viewProfileIvDetailUserPortrait = null;
    viewProfileTvDetailPhone.setOnClickListener(null);
    viewProfileTvDetailPhone = null;
    viewProfileBtnDetailStartChat.setOnClickListener(null);
    viewProfileBtnDetailStartChat = null;
    viewProfileBtnDetailStartVoice.setOnClickListener(null);
    viewProfileBtnDetailStartVoice = null;
    viewProfileBtnDetailStartVideo.setOnClickListener(null);
    viewProfileBtnDetailStartVideo = null;
    viewProfileBtnDetailAddFriend.setOnClickListener(null);
    viewProfileBtnDetailAddFriend = null;
    viewVAlias.setOnClickListener(null);
    viewVAlias = null;
    viewVTag.setOnClickListener(null);
    viewVTag = null;
    viewVLimit.setOnClickListener(null);
    viewVLimit = null;
    viewTitlebarRightIv.setOnClickListener(null);
    viewTitlebarRightIv = null;

    // Cleared last. Its null value is what the check at the top of unbind tests on a later call.
    this.target = null;
  }
}
