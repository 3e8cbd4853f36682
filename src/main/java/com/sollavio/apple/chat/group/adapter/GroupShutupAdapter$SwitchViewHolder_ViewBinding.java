/*
 * Looks up the SettingItemView switch by id and stores it in the holder's mSivSwitch; unbind
 * clears that field and the held target.
 */
package com.sollavio.apple.chat.group.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.apple.ui.view.SettingItemView;

public class GroupShutupAdapter$SwitchViewHolder_ViewBinding<T extends GroupShutupAdapter.SwitchViewHolder> implements Unbinder {
  protected T target;

  public GroupShutupAdapter$SwitchViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mSivSwitch = finder.findRequiredViewAsType(source, R.id.group_shutup_siv_switch, "field 'mSivSwitch'", SettingItemView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSivSwitch = null;

    this.target = null;
  }
}
