/*
 * A list row for one group member, used for member lists that can be selected. onFinishInflate
 * finds the child views once. After that, setData fills an optional first-letter header, the name
 * and the avatar, and setChecked and setCheckVisibility control the selection checkbox. The row
 * must be inflated from XML before any of these setters run.
 */
package com.sollavio.apple.chat.group.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.group.bean.GroupMember;
import com.sollavio.apple.ui.view.UserInfoItemView;
import com.sollavio.base.utils.ImageLoader;

public class GroupManagerItemView extends LinearLayout {

    TextView mTvChar;

    LinearLayout mLlFirstchar;

    UserInfoItemView mUserItemView;

    CheckBox mCbSelect;

    public GroupManagerItemView(Context context) {
        super(context);
    }

    public GroupManagerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupManagerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvChar = (TextView) findViewById(R.id.gm_item_tv_char);
        mLlFirstchar = (LinearLayout) findViewById(R.id.gm_item_ll_firstchar);
        mUserItemView = (UserInfoItemView) findViewById(R.id.gm_item_uiv_member);
        mCbSelect = (CheckBox) findViewById(R.id.gm_item_cb_select);
    }

    /**
     * When isFirst is true, the header shows namePinyinFirst. Otherwise the header is set to GONE,
     * so it takes no space in the row. A null member returns early and leaves the previous
     * contents in place.
     */
    public void setData(GroupMember groupMember, boolean isFirst) {
        if (groupMember == null) {
            return;
        }
        if (isFirst) {
            mLlFirstchar.setVisibility(VISIBLE);
            mTvChar.setText(groupMember.namePinyinFirst);
        } else {
            mLlFirstchar.setVisibility(GONE);
        }
        mUserItemView.setName(groupMember.getIMNickname());
        // The avatar goes into the header image of UserInfoItemView, with rc_default_portrait
        // passed as the default drawable.
        ImageLoader.getInstance().load(getContext(), mUserItemView.getHeaderImageView(), groupMember.avatar, R.drawable.rc_default_portrait);
    }

    public void setChecked(boolean bCheck) {
        mCbSelect.setChecked(bCheck);
    }

    public void setCheckVisibility(int visibility) {
        mCbSelect.setVisibility(visibility);
    }
}
