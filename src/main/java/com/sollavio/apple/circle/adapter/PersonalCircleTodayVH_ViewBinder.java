/*
 * Called by ButterKnife.bind for a today row. It returns a binding that assigns the three view
 * fields at once and can clear them later.
 */
package com.sollavio.apple.circle.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PersonalCircleTodayVH_ViewBinder implements ViewBinder<PersonalCircleTodayVH> {

    @Override
    public Unbinder bind(Finder finder, PersonalCircleTodayVH target, Object source) {
        return new PersonalCircleTodayVH_ViewBinding<>(target, finder, source);
    }
}
