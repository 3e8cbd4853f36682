/*
 * Shows a selectable, letter-indexed list of friends or group members for a SelectBaseActivity
 * host. Once its views are bound, it calls the host's onLoadData, so the host decides which load
 * method fills the adapter. Selection changes turn the host's confirm button on or off.
 * getCheckedList reports the chosen ids. Friend lists are requested with the current user's phone
 * and token, sorted by name and then set on the adapter.
 */
package com.sollavio.apple.chat.group;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.chat.group.adapter.SelectFriendAdapter;
import com.sollavio.apple.chat.group.bean.GroupMember;
import com.sollavio.apple.chat.group.util.SortUtill;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.view.SideBar;
import com.sollavio.base.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectCommonFragment extends BaseFragment {

    RecyclerView mRv;
    SideBar mSidrbar;
    TextView mTvSideDialog;
    Unbinder unbinder;

    private SelectFriendAdapter mAdapter;


    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_select_common;
    }

    @Override
    public void initView(View view) {
        unbinder = ButterKnife.bind(this, view);
        mRv.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new SelectFriendAdapter<>(context);
        mRv.setAdapter(mAdapter);
        mAdapter.setOnSelectedListener(new SelectFriendAdapter.OnSelectedListener() {
            @Override
            public void onSelected(int count) {
                // Confirm stays enabled only while at least one item is selected.
                setConfirmEnable(count > 0);
            }
        });

        mSidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (mAdapter != null) {
                    int position = mAdapter.getPositionForName(s);
                    if (position > -1) {
                        mRv.scrollToPosition(position);
                    }
                }
            }
        });
        mSidrbar.setTextView(mTvSideDialog);
        // 列表数据由宿主Activity加载
        if (getActivity() instanceof SelectBaseActivity) {
            ((SelectBaseActivity) getActivity()).onLoadData();
        }
    }

    /**
     * Does nothing when the fragment sits inside any other activity.
     */
    private void setConfirmEnable(boolean enable) {
        if (getActivity() instanceof SelectBaseActivity) {
            ((SelectBaseActivity) getActivity()).setConfirmEnable(enable);
        }
    }

    /**
     * Returns null before initView has created the adapter.
     */
    public ArrayList<String> getCheckedList() {
        if (mAdapter != null) {
            return mAdapter.getSelectedId();
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields together with the fragment's view.
        unbinder.unbind();
    }

    /**
     * 加载好友列表，越过某些特定的人
     *
     * @param exclude 需要排除的手机号
     */
    public void loadFriendExclude(final ArrayList<String> exclude) {
        // The request asks for friends with the added status, identified by the logged-in user's
        // phone and token.
        Map<String, Object> map = new HashMap<>();
        map.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        map.put("token", UserInfoManger.getUserInfo().token);
        map.put("status", FriendBean.HAS_ADD);
        Api.getFriendList(map, new EntityOb<ArrayList<FriendBean>>(getContext(), bindToLifecycle()) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, ArrayList<FriendBean> data, String message) {
                // onDataDeal also runs on failure. If data is null there, listFilter returns an
                // empty list, which then empties the adapter.
                ArrayList<FriendBean> list = listFilter(data, exclude);
                SortUtill.getFriendListOrderByName(list);
                mAdapter.setList(list);
            }
        });
    }

    private ArrayList<FriendBean> listFilter(ArrayList<FriendBean> friendBeans, ArrayList<String> exclude) {
        ArrayList<FriendBean> list = new ArrayList<>();
        if (friendBeans == null || friendBeans.isEmpty() || exclude == null) return list;
        for (FriendBean bean : friendBeans) {
            // Compares phone numbers as text via String.valueOf. With exclude ["123"], a friend
            // whose mobilePhone is "123" is dropped and every other friend is kept.
            if (!exclude.contains(String.valueOf(bean.mobilePhone))) {
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Shows the given members without any request, sorted by name first.
     */
    public void loadGroupMemberExclude(ArrayList<GroupMember> memberList) {
        SortUtill.getGroupMemberListOrderByName(memberList);
        mAdapter.setList(memberList);
    }

    public void loadAllFriend(ArrayList<String> excludeId) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        map.put("token", UserInfoManger.getUserInfo().token);
        map.put("status", FriendBean.HAS_ADD);

        // 以下语句必须在load data之前调用
        mAdapter.setUncheckableIdList(excludeId);
        Api.getFriendList(map, new EntityOb<ArrayList<FriendBean>>(getContext(), bindToLifecycle()) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, ArrayList<FriendBean> data, String message) {
                // All returned friends are listed; excludeId reaches the adapter only through
                // setUncheckableIdList.
                SortUtill.getFriendListOrderByName(data);
                mAdapter.setList(data);
            }
        });
    }
}
