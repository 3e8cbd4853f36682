/*
 * Shows the contacts segment layout, and a tap anywhere on its root view opens
 * RYFriendConversationActivity.
 */
package com.garsaria.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garsaria.R;
import com.garsaria.view.rongyun.RYFriendConversationActivity;

public class SegmentFriendsFragment extends Fragment{
	private LinearLayout mLinearLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup parent = (ViewGroup)inflater.inflate(R.layout.ry_segment_contacts_layout, container, false);
		mLinearLayout = (LinearLayout) parent.findViewById(R.id.root_view);
		mLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Built from getActivity(), so this only works while the fragment is attached.
				Intent singleChart = new Intent(getActivity(), RYFriendConversationActivity.class);
				getActivity().startActivity(singleChart);
			}
		});
		return parent;
	}
}
