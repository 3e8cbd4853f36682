/*
 * Fills the five view fields of a GSFViewHolder by looking up resource ids in the source, then
 * nulls the same fields again in unbind. The binding keeps the holder as target until unbind,
 * which can succeed only once.
 */
package com.sollavio.apple.chat.group.adapter;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.apple.view.SelectableRoundedImageView;

public class SelectFriendAdapter$GSFViewHolder_ViewBinding<T extends SelectFriendAdapter.GSFViewHolder> implements Unbinder {
  protected T target;

  public SelectFriendAdapter$GSFViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing from the layout or the view has another
    // type, and the quoted field name goes into that error.
    target.mTvChar = finder.findRequiredViewAsType(source, R.id.group_select_item_tv_char, "field 'mTvChar'", TextView.class);
    target.mLlFirstchar = finder.findRequiredViewAsType(source, R.id.group_select_item_ll_firstchar, "field 'mLlFirstchar'", LinearLayout.class);
    target.mCbSelect = finder.findRequiredViewAsType(source, R.id.group_select_cb_select, "field 'mCbSelect'", CheckBox.class);
    target.mIvPortrait = finder.findRequiredViewAsType(source, R.id.group_select_iv_portrait, "field 'mIvPortrait'", SelectableRoundedImageView.class);
    target.mName = finder.findRequiredViewAsType(source, R.id.group_select_tv_friendname, "field 'mName'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The first unbind sets target to null, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvChar = null;
    target.mLlFirstchar = null;
    target.mCbSelect = null;
    target.mIvPortrait = null;
    target.mName = null;

    this.target = null;
  }
}
