/*
 * Fills PersonalCenterFragment's four bound view fields from the source by id and clears them on
 * unbind. The stored target shows whether the bindings are still live.
 */
package com.sollavio.apple.chat.personalcenter;

import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;
import com.sollavio.apple.view.SelectableRoundedImageView;

public class PersonalCenterFragment_ViewBinding<T extends PersonalCenterFragment> implements Unbinder {
  protected T target;

  /**
   * Each lookup is required, so a missing id or a wrong view type fails here, with the field name
   * in the message.
   */
  public PersonalCenterFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mLvSetting = finder.findRequiredViewAsType(source, R.id.lv_setting, "field 'mLvSetting'", ListView.class);
    target.mHeadIcon = finder.findRequiredViewAsType(source, R.id.head_icon, "field 'mHeadIcon'", SelectableRoundedImageView.class);
    target.mLlHead = finder.findRequiredViewAsType(source, R.id.ll_head, "field 'mLlHead'", LinearLayout.class);
    target.layoutCircleSecret = finder.findRequiredViewAsType(source, R.id.layout_circle_secret, "field 'layoutCircleSecret'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one nulls the target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLvSetting = null;
    target.mHeadIcon = null;
    target.mLlHead = null;
    target.layoutCircleSecret = null;

    this.target = null;
  }
}
