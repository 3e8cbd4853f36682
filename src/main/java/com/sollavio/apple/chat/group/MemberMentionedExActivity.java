/*
 * Lets the user pick a group member to @-mention in a chat, hands that member to
 * RongMentionManager, and closes. On init it reads the group id and wires the adapter, the side
 * letter bar and the search box. It subscribes to GroupViewModel's member list and then asks the
 * view model to query the group. Each delivered list has the current user removed, is sorted by
 * name and is kept in memberList. The search filter reads memberList, and an empty search restores
 * the full list.
 */
package com.sollavio.apple.chat.group;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.TitleBaseActivity;
import com.sollavio.apple.chat.group.adapter.MemberMentionedAdapter;
import com.sollavio.apple.chat.group.bean.GroupMember;
import com.sollavio.apple.chat.group.util.GroupViewModel;
import com.sollavio.apple.chat.group.util.SortUtill;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.view.SideBar;
import com.sollavio.base.ViewModelProviders;

import io.rong.imkit.mention.RongMentionManager;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

/**
 * 功能：针对项目中的群成员信息构建的mention activity
 **/

public class MemberMentionedExActivity extends TitleBaseActivity {

    RecyclerView mRv;
    SideBar mSidrbar;
    TextView mTvSideDialog;
    EditText mSearchEt;
    /**
     * Member list from the last view-model update. It is null until the first update arrives, and
     * every search filters it.
     */
    private ArrayList<GroupMember> memberList;
    private MemberMentionedAdapter mAdapter;
    private String groupId;
    private GroupViewModel mGroupViewModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_ex_mention_members;
    }

    @Override
    protected void init() {
        ButterKnife.bind(this);
        setTitleText("选择联系人");

        Intent intent = getIntent();
        if (intent != null) {
            groupId = intent.getStringExtra("group_id");
        }

        mRv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MemberMentionedAdapter(this);
        mRv.setAdapter(mAdapter);
        mAdapter.setOnItemClickedListener(new MemberMentionedAdapter.OnItemClickedListener() {
            @Override
            public void onMemberClicked(GroupMember member) {
                setMentionMember(member);
            }
        });
        mSidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (mAdapter != null) {
                    // The adapter returns -1 when no row matches the touched letter; in that case
                    // the list does not scroll.
                    int position = mAdapter.getPositionForName(s);
                    if (position > -1) {
                        mRv.scrollToPosition(position);
                    }
                }
            }
        });
        mSidrbar.setTextView(mTvSideDialog);

        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 目前只是做的本地（列表中的）搜索
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the trimmed field text instead of s, so input made only of spaces counts
                // as empty and shows the whole list.
                String word = mSearchEt.getText().toString().trim();
                if (TextUtils.isEmpty(word)) {
                    mAdapter.setList(memberList);
                } else {
                    mAdapter.setList(filter(word));
                }
            }
        });
        // The observer is registered before loadData starts the query, so showView receives the
        // list the query posts.
        initViewModel();
        loadData();
    }

    private void initViewModel() {
        mGroupViewModel = ViewModelProviders.of(this).get(GroupViewModel.class);
        mGroupViewModel.getGroupMemberList().observe(this, new Observer<ArrayList<GroupMember>>() {
            @Override
            public void onChanged(ArrayList<GroupMember> groupMembers) {
                showView(groupMembers);
            }
        });
    }

    private void loadData() {
        mGroupViewModel.queryGroupBaseInfo(groupId, true);
    }

    private void showView(ArrayList<GroupMember> groupMembers) {
        if (groupMembers == null) return;
        memberList = groupMembers;

        //避免@自己
        for (int i = 0; i < memberList.size(); i++) {
            // Matches the logged-in user by mobile number. Only the first match is removed, and
            // break stops the loop right after the index shift that remove causes.
            if (TextUtils.equals(UserInfoManger.getUserInfo().mobilePhone, memberList.get(i).mobile)) {
                memberList.remove(i);
                break;
            }
        }

        SortUtill.getGroupMemberListOrderByName(memberList);
        mAdapter.setList(memberList);
    }

    /**
     * Case-insensitive substring match on the IM nickname, so the word "an" matches the nickname
     * "Anna". Members with a null or empty nickname never match. Before any data arrives, the
     * result is an empty list.
     */
    private ArrayList<GroupMember> filter(String word) {
        ArrayList<GroupMember> list = new ArrayList<>();
        if (memberList == null || memberList.isEmpty()) return list;
        for (GroupMember member : memberList) {
            if (member != null
                    && !TextUtils.isEmpty(member.getIMNickname())
                    && member.getIMNickname().toLowerCase().contains(word.toLowerCase())) {
                list.add(member);
            }
        }
        return list;
    }

    public void setMentionMember(GroupMember member) {
        // The member's mobile number becomes the IM user id, and the avatar string is passed
        // through Uri.parse.
        UserInfo userInfo = new UserInfo(member.mobile, member.getIMNickname(), Uri.parse(member.avatar));
        RongMentionManager.getInstance().mentionMember(userInfo);
        // Closes straight after handing over the member.
        finish();
    }
}
