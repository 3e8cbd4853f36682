/*
 * Creates view model providers backed by the application's AndroidViewModelFactory. The fragment
 * variant uses the host activity, so its view models are shared with that activity and its other
 * fragments.
 */
package com.sollavio.base;

import android.arch.lifecycle.ViewModelProvider;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * 取页面的ViewModelProvider
 */
public class ViewModelProviders {

    public static ViewModelProvider of(FragmentActivity activity) {
        return new ViewModelProvider(activity, ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()));
    }

    public static ViewModelProvider of(Fragment fragment) {
        return of(fragment.requireActivity());
    }
}
