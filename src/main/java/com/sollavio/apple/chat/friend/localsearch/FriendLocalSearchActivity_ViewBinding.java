/*
 * Butter Knife binding for FriendLocalSearchActivity. The constructor finds each required view in
 * source, assigns it to the activity's field and installs debounced click listeners that call
 * onClick and onClickBack. unbind undoes all of it and may run only once.
 */
package com.sollavio.apple.chat.friend.localsearch;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.sollavio.apple.R;

public class FriendLocalSearchActivity_ViewBinding<T extends FriendLocalSearchActivity> implements Unbinder {
	/**
	 * Set to null by unbind, which is how a second unbind call is detected.
	 */
	protected T target;

	/**
	 * Click views are kept so unbind can remove their listeners.
	 */
	private View tvSearchView;
	private View imgBackView;

	public FriendLocalSearchActivity_ViewBinding(final T target, Finder finder, Object source) {
		this.target = target;

		View view;
		// Fails with the given description if the layout lacks this view.
		view = finder.findRequiredView(source, R.id.tv_search, "field 'tvSearch' and method 'onClick'");
		target.tvSearch = finder.castView(view, R.id.tv_search, "field 'tvSearch'", TextView.class);
		tvSearchView = view;
		// DebouncingOnClickListener suppresses rapid repeated clicks before calling the activity.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onClick();
			}
		});
		target.edtSearch = finder.findRequiredViewAsType(source, R.id.edt_search, "field 'edtSearch'", EditText.class);
		target.friendRecyclerView = finder.findRequiredViewAsType(source, R.id.friend_recycler, "field 'friendRecyclerView'", RecyclerView.class);
		target.progressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
		// The back arrow has no field; it is looked up only to attach the click handler.
		view = finder.findRequiredView(source, R.id.img_back, "method 'onClickBack'");
		imgBackView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.onClickBack();
			}
		});
	}

	@Override
	public void unbind() {
		T target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.tvSearch = null;
		target.edtSearch = null;
		target.friendRecyclerView = null;
		target.progressBar = null;

		// Clearing the listeners drops their references to the activity.
		tvSearchView.setOnClickListener(null);
		tvSearchView = null;
		imgBackView.setOnClickListener(null);
		imgBackView = null;

		this.target = null;
	}
}
