/*
 * Called by ButterKnife.bind for a moments row. Creating the binding assigns every view field at
 * once, and the binding is returned so those fields can be cleared later.
 */
package com.sollavio.apple.circle.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PersonalCircleMomentsVH_ViewBinder implements ViewBinder<PersonalCircleMomentsVH> {

    @Override
    public Unbinder bind(Finder finder, PersonalCircleMomentsVH target, Object source) {
        return new PersonalCircleMomentsVH_ViewBinding<>(target, finder, source);
    }
}
