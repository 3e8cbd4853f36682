/*
 * Called by ButterKnife.bind for a year row. It returns the Unbinder built by
 * PersonalCircleYearVH_ViewBinding from the holder and its view source.
 */
package com.sollavio.apple.circle.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PersonalCircleYearVH_ViewBinder implements ViewBinder<PersonalCircleYearVH> {

    @Override
    public Unbinder bind(Finder finder, PersonalCircleYearVH target, Object source) {
        return new PersonalCircleYearVH_ViewBinding<>(target, finder, source);
    }
}
