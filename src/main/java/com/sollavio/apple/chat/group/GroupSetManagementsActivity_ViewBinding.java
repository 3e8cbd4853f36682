/*
 * Looks up GroupSetManagementsActivity's six bound views by id when constructed, and sets them
 * back to null on unbind.
 */
package com.sollavio.apple.chat.group;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.apple.view.SideBar;

public class GroupSetManagementsActivity_ViewBinding<T extends GroupSetManagementsActivity> implements Unbinder {
  protected T target;

  public GroupSetManagementsActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required. A missing id, or for the typed lookups a view of another class,
    // fails here instead of leaving a null field.
    target.mSearchEt = finder.findRequiredViewAsType(source, R.id.group_set_managements_search, "field 'mSearchEt'", EditText.class);
    target.mRv = finder.findRequiredViewAsType(source, R.id.group_set_managements_rv, "field 'mRv'", RecyclerView.class);
    target.mSidrbar = finder.findRequiredViewAsType(source, R.id.group_set_managements_sidebar, "field 'mSidrbar'", SideBar.class);
    target.mTvSideDialog = finder.findRequiredViewAsType(source, R.id.group_set_managements_tv_side_dialog, "field 'mTvSideDialog'", TextView.class);
    // mContent is declared as a plain View, so this lookup is untyped and accepts any view class.
    target.mContent = finder.findRequiredView(source, R.id.group_set_managements_content, "field 'mContent'");
    target.mTvEmpty = finder.findRequiredViewAsType(source, R.id.tv_empty_notice, "field 'mTvEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one sets target to null as its last step.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSearchEt = null;
    target.mRv = null;
    target.mSidrbar = null;
    target.mTvSideDialog = null;
    target.mContent = null;
    target.mTvEmpty = null;

    this.target = null;
  }
}
