/*
 * Fills GroupSearchActivity's three view fields from its layout by id, and clears them again on
 * unbind.
 */
package com.sollavio.apple.chat.group;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

public class GroupSearchActivity_ViewBinding<T extends GroupSearchActivity> implements Unbinder {
  protected T target;

  public GroupSearchActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required, so a layout that lacks one of these ids, or gives it another view
    // type, fails here rather than leaving a null field.
    target.mEtSearch = finder.findRequiredViewAsType(source, R.id.group_search_et, "field 'mEtSearch'", EditText.class);
    target.mRv = finder.findRequiredViewAsType(source, R.id.group_search_rv, "field 'mRv'", RecyclerView.class);
    target.mTvEmpty = finder.findRequiredViewAsType(source, R.id.group_search_tv_empty_notice, "field 'mTvEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because the first call sets target to null as its last step.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEtSearch = null;
    target.mRv = null;
    target.mTvEmpty = null;

    this.target = null;
  }
}
