/*
 * Customises the IM kit's sub-conversation list: when the fragment has a uri, it hides the search
 * view and right button, wires back navigation and sets a title chosen by the uri's "type" query
 * parameter.
 */
package com.sollavio.apple.chat;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.normetix.utils.Log;

import io.rong.imkit.fragment.SubConversationListFragment;

public class SubConversationListFragmentEx extends SubConversationListFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("TAG", "MessageListFragment    onViewCreated");
        Uri uri = getUri();
        // Without a uri the layout is left as the base class built it, with no title or back
        // handling.
        if (uri == null) {
            return;
        }
        String type = uri.getQueryParameter("type");
        view.findViewById(R.id.rc_search).setVisibility(View.GONE);
        TextView tv_title =(TextView) view.findViewById(R.id.tv_title);
        ImageButton mBtnBack = (ImageButton) view.findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment's own back handling runs first, then the hosting activity's.
                onBackPressed();
                getActivity().onBackPressed();
            }
        });
        ImageButton mBtnRight = (ImageButton) view.findViewById(R.id.btn_right);
        mBtnRight.setVisibility(View.GONE);

        // A missing type gets its own fixed title; unrecognised values fall back to a generic one.
        if (type == null) {
            tv_title.setText("微聊消息");
        } else {
            if (type.equals("group")) {
                tv_title.setText("群组");
            } else if (type.equals("private")) {
                tv_title.setText("聚合单聊");
            } else if (type.equals("discussion")) {
                tv_title.setText("讨论组");
            } else if (type.equals("system")) {
                tv_title.setText("系统消息");
            } else {
                tv_title.setText("聚合");
            }
        }
    }
}
