/*
 * Finds the activity's four annotated views in the given source and casts each to its declared
 * type. It also attaches debounced click listeners that call onClickSearch and onClickBack. The
 * views holding listeners are kept so unbind can detach them, and unbind clears every field and
 * may run only once.
 */
package com.sollavio.apple.chat.friend.searchadd;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

public class FriendSearchAddActivity_ViewBinding<T extends FriendSearchAddActivity> implements Unbinder {
  protected T target;

  private View tvSearchView;

  private View imgBackView;

  public FriendSearchAddActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    View view;
    // tv_search is both a field and a click target, so it is found once, then cast and kept for
    // unbinding.
    view = finder.findRequiredView(source, R.id.tv_search, "field 'tvSearch' and method 'onClickSearch'");
    target.tvSearch = finder.castView(view, R.id.tv_search, "field 'tvSearch'", TextView.class);
    tvSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearch();
      }
    });
    target.edtSearch = finder.findRequiredViewAsType(source, R.id.edt_search, "field 'edtSearch'", EditText.class);
    target.friendRecyclerView = finder.findRequiredViewAsType(source, R.id.friend_recycler, "field 'friendRecyclerView'", RecyclerView.class);
    // img_back has no field; its view is kept only so its listener can be removed later.
    view = finder.findRequiredView(source, R.id.img_back, "method 'onClickBack'");
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.tvSearch = null;
    target.edtSearch = null;
    target.friendRecyclerView = null;

    tvSearchView.setOnClickListener(null);
    tvSearchView = null;
    imgBackView.setOnClickListener(null);
    imgBackView = null;

    this.target = null;
  }
}
