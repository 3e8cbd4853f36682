/*
 * Binds PhoneContactActivity's recycler view, SideBar and toast text view into its fields and
 * routes btnBack clicks to onClickBack through a debouncing listener. unbind nulls the fields and
 * detaches the listener.
 */
package com.sollavio.apple.chat.friend.phonecontact;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.apple.view.SideBar;

public class PhoneContactActivity_ViewBinding<T extends PhoneContactActivity> implements Unbinder {
  protected T target;

  private View viewBtnback;

  public PhoneContactActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.sideBar = finder.findRequiredViewAsType(source, R.id.sideBar, "field 'sideBar'", SideBar.class);
    target.toastView = finder.findRequiredViewAsType(source, R.id.toastView, "field 'toastView'", TextView.class);
    // The back button is only a click source: it is looked up but never cast or stored on the
    // target, so viewBtnback is its only reference.
    view = finder.findRequiredView(source, R.id.btnBack, "method 'onClickBack'");
    viewBtnback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // onClickBack takes no argument, so the clicked view p0 is dropped.
        target.onClickBack();
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    // Throws if unbind already ran, since target is cleared on the last line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.sideBar = null;
    target.toastView = null;

    viewBtnback.setOnClickListener(null);
    viewBtnback = null;

    this.target = null;
  }
}
