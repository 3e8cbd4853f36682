/*
 * Fills BlackListActivity's two view fields from the inflated layout when it is constructed, and
 * nulls them again in unbind.
 */
package com.sollavio.apple.chat.personalcenter;

import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

public class BlackListActivity_ViewBinding<T extends BlackListActivity> implements Unbinder {
  protected T target;

  public BlackListActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type, so the
    // layout must contain both ids.
    target.tvIsNull = finder.findRequiredViewAsType(source, R.id.tv_is_null, "field 'tvIsNull'", TextView.class);
    target.lvBlackList = finder.findRequiredViewAsType(source, R.id.lv_black_list, "field 'lvBlackList'", ListView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // unbind works only once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvIsNull = null;
    target.lvBlackList = null;

    this.target = null;
  }
}
