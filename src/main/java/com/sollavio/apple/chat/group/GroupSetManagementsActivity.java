/*
 * Picks one member from a list handed in by the caller and makes them the group's manager on the
 * server. The list from the launch intent is passed to SortUtill and shown in the adapter. The
 * search box narrows it through filter, which rebuilds the shown list on each edit, and the side
 * bar scrolls to the first name for a touched letter. Choosing a member opens a confirm dialog.
 * Only a successful updateGroupManager reply returns that member's mobile to the caller and closes
 * the page. groupId and filteredMemberList are read once in init and used by every later step.
 */
package com.sollavio.apple.chat.group;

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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.TitleBaseActivity;
import com.sollavio.apple.chat.group.adapter.GroupManagerAdapter;
import com.sollavio.apple.chat.group.bean.GroupMember;
import com.sollavio.apple.chat.group.dialog.HintDialog;
import com.sollavio.apple.chat.group.util.GroupReqBuilder;
import com.sollavio.apple.chat.group.util.SortUtill;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.view.SideBar;
import com.sollavio.base.utils.InputUtil;
import com.sollavio.base.utils.ToastManager;

import java.util.ArrayList;
import java.util.List;

public class GroupSetManagementsActivity extends TitleBaseActivity {

    @BindView(R.id.group_set_managements_search) EditText mSearchEt;
    @BindView(R.id.group_set_managements_rv) RecyclerView mRv;
    @BindView(R.id.group_set_managements_sidebar) SideBar mSidrbar;
    @BindView(R.id.group_set_managements_tv_side_dialog) TextView mTvSideDialog;
    @BindView(R.id.group_set_managements_content) View mContent;
    @BindView(R.id.tv_empty_notice)
    TextView mTvEmpty;

    private GroupManagerAdapter mAdapter;
    /**
     * Source list from the intent. filter reads it on every edit and never changes it, and an
     * empty search word hands back this same object.
     */
    private ArrayList<GroupMember> filteredMemberList;
    private HintDialog mHintDialog;
    private String groupId;

    private String mSearchWord;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_set_managements;
    }

    @Override
    protected void init() {
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if(intent != null) {
            groupId = intent.getStringExtra("group_id");
            // Both extras stay null if the intent lacks them; filter treats a null list as having
            // no members.
            filteredMemberList = intent.getParcelableArrayListExtra("group_member_filtered_list");
        }

        setLeftText("选择新群主");

        mHintDialog = new HintDialog(this);
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GroupManagerAdapter(this);
        mRv.setAdapter(mAdapter);
        mAdapter.setOnGroupManagerListener(new GroupManagerAdapter.OnGroupManagerListener() {
            @Override
            public void onSelected(int selectedCount, List<GroupMember> selectedList) {
                // Only a non-zero selection opens the dialog, and showConfirmDialog then uses the
                // first selected member only.
                if(selectedCount > 0) {
                    showConfirmDialog(selectedList);
                }
            }
        });

        mSidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // A position of -1 means no shown member matches the touched letter, so the list
                // does not scroll.
                int position = mAdapter.getPositionForName(s);
                if (position > -1) {
                    mRv.scrollToPosition(position);
                }
            }
        });

        mSidrbar.setTextView(mTvSideDialog);
        // The call's return value is not used; the same list object is handed to the adapter on
        // the next line.
        SortUtill.getGroupMemberListOrderByName(filteredMemberList);
        mAdapter.setList(filteredMemberList);

        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // mSearchWord is stored before filtering so that updateData can put it in the
                // empty hint.
                mSearchWord = mSearchEt.getText().toString().trim();

                List<GroupMember> filter = filter(mSearchWord);
                updateData(filter);
            }
        });

        mSearchEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only warns on an empty word and hides the keyboard, since filtering
                // already ran on each edit. Returning true consumes the key-down event.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(TextUtils.isEmpty(mSearchWord)) {
                        ToastManager.getInstance().show("搜索词不能为空~");
                    }
                    InputUtil.hideSoftInputMethod(GroupSetManagementsActivity.this);

                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Returns a new empty list when there is no source, and the source itself for an empty word.
     * Otherwise it returns a new list of members whose IM nickname contains the word, ignoring
     * case: "an" keeps "Ann" and "Dan" but not "Bob". Members that are null or have no nickname
     * are skipped.
     */
    private ArrayList<GroupMember> filter(String mSearchWord) {
        ArrayList<GroupMember> list = new ArrayList<>();

        if(filteredMemberList == null || filteredMemberList.isEmpty()) {
            return list;
        }

        if(TextUtils.isEmpty(mSearchWord)) {
            return filteredMemberList;
        }

        for(GroupMember groupMember : filteredMemberList) {
            if(groupMember == null || TextUtils.isEmpty(groupMember.getIMNickname())) {
                continue;
            }

            if (groupMember.getIMNickname().toLowerCase().contains(mSearchWord
                    .toLowerCase())) {
                list.add(groupMember);
            }
        }

        return list;
    }

    private void showConfirmDialog(List<GroupMember> selectedList){
        // Only the first selected member is offered. The dialog text is the resource string
        // formatted with that member's nickname, then parsed as HTML.
        final GroupMember member = selectedList.get(0);
        CharSequence msg = getString(R.string.group_manager_transfer_group_owner_dialog_content, member.getIMNickname());
        mHintDialog.setContent(Html.fromHtml((String) msg))
                .setPositiveButton(R.string.common_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new manager is named by member.mobile. Nothing changes locally until
                        // the server reports success.
                        Api.updateGroupManager(GroupReqBuilder.buildUpdateGroupManagerParams(groupId, member.mobile), new EntityOb<Object>(GroupSetManagementsActivity.this.context, bindToLifecycle()){
                            @Override
                            public void onDataDeal(boolean succeed, int code, Object response, String msg) {
                                if(succeed){
                                    // The page's own launch intent is reused as the result. The
                                    // caller therefore gets back group_id and the member list
                                    // extra along with group_manager_id.
                                    Intent intent = getIntent();
                                    intent.putExtra("group_manager_id", member.mobile);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }else {
                                    ToastManager.getInstance().show(msg);
                                }
                            }
                        });
                    }
                }).show();
    }

    private void updateData(List<GroupMember> members) {
        // A null or empty result hides mContent and shows the notice. The notice is the search
        // hint with the word, or hint_not_data when isNotEmpty rejects mSearchWord.
        if(members == null || members.isEmpty()) {
            mTvEmpty.setVisibility(View.VISIBLE);

            if(isNotEmpty(mSearchWord)) {
                String msg = String.format(getString(R.string.group_search_hint), mSearchWord);
                mTvEmpty.setText(Html.fromHtml(msg));
            } else {
                mTvEmpty.setText(getString(R.string.hint_not_data));
            }

            mContent.setVisibility(View.GONE);
            return;
        }

        mTvEmpty.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);

        if(mAdapter != null) {
            mAdapter.setList(members);
        }
    }
}
