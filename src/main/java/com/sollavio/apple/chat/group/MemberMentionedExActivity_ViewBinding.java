/*
 * Holds the views bound for MemberMentionedExActivity. The constructor finds the list, side bar,
 * letter popup and search field by id and writes them into the activity's fields. unbind nulls
 * those fields and drops the target.
 */
package com.sollavio.apple.chat.group;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.apple.view.SideBar;

public class MemberMentionedExActivity_ViewBinding<T extends MemberMentionedExActivity> implements Unbinder {
  protected T target;

  public MemberMentionedExActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails when the view is missing or has another type. The quoted text
    // names the field in that error.
    target.mRv = finder.findRequiredViewAsType(source, R.id.group_ex_mention_rv, "field 'mRv'", RecyclerView.class);
    target.mSidrbar = finder.findRequiredViewAsType(source, R.id.group_ex_mention_sidrbar, "field 'mSidrbar'", SideBar.class);
    target.mTvSideDialog = finder.findRequiredViewAsType(source, R.id.group_ex_mention_tv_side_dialog, "field 'mTvSideDialog'", TextView.class);
    target.mSearchEt = finder.findRequiredViewAsType(source, R.id.group_ex_mention_search, "field 'mSearchEt'", EditText.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared the target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRv = null;
    target.mSidrbar = null;
    target.mTvSideDialog = null;
    target.mSearchEt = null;

    this.target = null;
  }
}
