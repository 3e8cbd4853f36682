/*
 * Binds a PersonCenterFragment's views and click handlers from a source view and undoes that in
 * unbind. The constructor looks up each required id, assigns typed views to the fragment's fields
 * and routes six clickable areas to its onViewClicked. It keeps its own references to those areas
 * so unbind can detach the listeners and clear every field. unbind works once; a second call
 * throws.
 */
package com.sollavio.apple.mine.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.apple.view.DBannerView;
import com.sollavio.apple.view.SelectableRoundedImageView;

/**
 * The type parameter lets the same binding serve subclasses of the fragment.
 */
public class PersonCenterFragment_ViewBinding<T extends PersonCenterFragment> implements Unbinder {
  /**
   * Held until unbind and null afterwards; unbind uses that null to detect a repeated call.
   */
  protected T target;
  /**
   * These view references exist only so unbind can remove each area's click listener.
   */
  private View llHeadView;
  private View llCircleView;
  private View btnLogoutView;
  private View llQueryView;
  private View llSettingView;
  private View llNoticeView;

  public PersonCenterFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Required lookups: Finder fails with the quoted description if the id is missing or the view
    // is of another type.
    target.tvNotice = finder.findRequiredViewAsType(source, R.id.tvNotice, "field 'tvNotice'", TextView.class);
    target.headIcon = finder.findRequiredViewAsType(source, R.id.headIcon, "field 'headIcon'", SelectableRoundedImageView.class);
    target.mBannerView = finder.findRequiredViewAsType(source, R.id.banner, "field 'mBannerView'", DBannerView.class);
    target.accountName = finder.findRequiredViewAsType(source, R.id.account_name, "field 'accountName'", TextView.class);
    target.accountNum = finder.findRequiredViewAsType(source, R.id.account_phone_num, "field 'accountNum'", TextView.class);
    view = finder.findRequiredView(source, R.id.ll_head, "method 'onViewClicked'");
    llHeadView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread re-enables them, so a
    // quick double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All six areas call the same handler with the clicked view, so the fragment tells them
        // apart by its id.
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_circle, "method 'onViewClicked'");
    llCircleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_logout, "method 'onViewClicked'");
    btnLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_query, "method 'onViewClicked'");
    llQueryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_setting, "method 'onViewClicked'");
    llSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // ll_notice is both a field and a click target, so it is stored on the fragment as well as
    // here.
    view = finder.findRequiredView(source, R.id.ll_notice, "field 'll_notice' and method 'onViewClicked'");
    target.ll_notice = view;
    llNoticeView = view;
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
    // Guards against unbinding twice, since target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fragment's fields means the fragment no longer holds views of this layout.
    target.tvNotice = null;
    target.headIcon = null;
    target.mBannerView = null;
    target.accountName = null;
    target.accountNum = null;
    target.ll_notice = null;

    // Removing the listeners breaks the link from the views back to the fragment through the
    // anonymous listeners.
    llHeadView.setOnClickListener(null);
    llHeadView = null;
    llCircleView.setOnClickListener(null);
    llCircleView = null;
    btnLogoutView.setOnClickListener(null);
    btnLogoutView = null;
    llQueryView.setOnClickListener(null);
    llQueryView = null;
    llSettingView.setOnClickListener(null);
    llSettingView = null;
    llNoticeView.setOnClickListener(null);
    llNoticeView = null;

    // Cleared last, so a later unbind hits the check above.
    this.target = null;
  }
}
