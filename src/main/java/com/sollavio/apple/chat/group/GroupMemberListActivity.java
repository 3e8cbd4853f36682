/*
 * Shows a group's member list, which is passed in through intent extras rather than fetched, and
 * filters it by nickname as the user types. init reads the extras and shows the full list. A
 * TextWatcher then stores the trimmed query in mSearchWord, runs filter over memberList and hands
 * the result to updateData, which swaps between the list and an empty notice. Tapping a member
 * opens their user info screen with the member's mobile and the group name. The Enter key only
 * hides the keyboard, and shows a hint when the query is empty.
 */
package com.sollavio.apple.chat.group;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.TitleBaseActivity;
import com.sollavio.apple.chat.group.adapter.GroupMemberListAdapter;
import com.sollavio.apple.chat.group.bean.GroupMember;
import com.sollavio.apple.chat.single.ChatUserInfoActivity;
import com.sollavio.base.utils.InputUtil;
import com.sollavio.base.utils.ToastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员展示界面
 */

public class GroupMemberListActivity extends TitleBaseActivity{

    EditText mSearchEt;
    RecyclerView mRv;
    TextView mTvEmpty;

    private String groupId;
    private String groupManagerMobilePhone;
    private String groupName;
    /**
     * The unfiltered member list from the intent; filter reads it but never modifies it.
     */
    private ArrayList<GroupMember> memberList;
    private GroupMemberListAdapter mAdapter;
    /**
     * Latest trimmed query; written by the TextWatcher and read by the Enter handler and
     * updateData.
     */
    private String mSearchWord;

    /**
     * The extra keys must match those read in init. The manager's mobile value travels under the
     * key "group_manager_id".
     */
    public static void launcher(Context context,String groupId,String groupManagerMobilePhone,String groupName,ArrayList<GroupMember> memberList){
        Intent intent = new Intent(context,GroupMemberListActivity.class);
        intent.putExtra("group_id",groupId);
        intent.putExtra("group_manager_id",groupManagerMobilePhone);
        intent.putExtra("group_name",groupName);
        intent.putExtra("group_member_list",memberList);
        context.startActivity(intent);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_member_list;
    }

    @Override
    protected void init() {
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Without an intent all four fields stay null, and the adapter receives a null list.
        if(intent!=null){
            groupId = intent.getStringExtra("group_id");
            groupManagerMobilePhone = intent.getStringExtra("group_manager_id");
            groupName = intent.getStringExtra("group_name");
            memberList = intent.getParcelableArrayListExtra("group_member_list");
        }
        setLeftText("\u7fa4\u6210\u5458");
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GroupMemberListAdapter(this);
        mRv.setAdapter(mAdapter);
        mAdapter.setOnItemClickedListener(new GroupMemberListAdapter.OnItemClickedListener() {
            @Override
            public void onMemberClicked(GroupMember groupMember) {
                ChatUserInfoActivity.startActivity(context,groupMember.mobile,groupName);
            }
        });
        // The initial full list goes straight to the adapter, bypassing updateData, so the empty
        // notice is not toggled on first display.
        mAdapter.setList(memberList,groupManagerMobilePhone);
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is trimmed, so "  ab " searches for "ab" and whitespace-only input
                // counts as empty, which shows the full list.
                mSearchWord = mSearchEt.getText().toString()
                        .trim();
                List<GroupMember> filterList = filter(mSearchWord);
                updateData(filterList);
            }
        });
        mSearchEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode,
                                 KeyEvent event) {
                // Only the key-down of Enter is consumed; returning true keeps the EditText from
                // handling Enter itself. The keyboard is hidden whether or not the query is empty.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (TextUtils.isEmpty(mSearchWord)) {
                        ToastManager.getInstance().show("\u641c\u7d22\u8bcd\u4e0d\u80fd\u4e3a\u7a7a~");
                    }
                    InputUtil.hideSoftInputMethod(GroupMemberListActivity.this);
                    return true;
                }
                return false;
            }

        });
    }

    /**
     * A null or empty memberList yields a new empty list. An empty word returns memberList itself,
     * the same object. Otherwise the match is a case-insensitive substring test on getIMNickname,
     * skipping null members and empty nicknames; for example, word "Li" matches nickname "alice"
     * because "alice" contains "li".
     */
    private ArrayList<GroupMember> filter(String word) {
        ArrayList<GroupMember> filterDateList = new ArrayList<GroupMember>();

        if (null == memberList || memberList.isEmpty()) {
            return filterDateList;
        } else {
            if (TextUtils.isEmpty(word)) {
                return memberList;
            }

            for (GroupMember user : memberList) {
                if (null == user) {
                    continue;
                }

                if (!TextUtils.isEmpty(user.getIMNickname())
                        && user.getIMNickname().toLowerCase()
                        .contains(word.toLowerCase())) {
                    filterDateList.add(user);
                }
            }
        }
        return filterDateList;
    }

    /**
     * A non-empty result shows the list and replaces the adapter data. An empty or null result
     * hides the list without touching the adapter. With a query, the notice formats
     * group_search_hint with the word and renders it as HTML; with no query it shows
     * hint_not_data.
     */
    private void updateData(List<GroupMember> data) {
        if(data!=null && !data.isEmpty()){
            mTvEmpty.setVisibility(View.GONE);
            mRv.setVisibility(View.VISIBLE);
            if(mAdapter!=null){
                mAdapter.setList(data,groupManagerMobilePhone);
            }
        }else {
            mTvEmpty.setVisibility(View.VISIBLE);
            if (isNotEmpty(mSearchWord)) {
                String str = String.format(getString(R.string.group_search_hint), mSearchWord);
                mTvEmpty.setText(Html.fromHtml(str));
            } else {
                mTvEmpty.setText(getString(R.string.hint_not_data));
            }
            mRv.setVisibility(View.GONE);
        }
    }
}
