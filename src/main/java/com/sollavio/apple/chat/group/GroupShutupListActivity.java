/*
 * Shows the group's muted members and lets the user unmute one member or switch the whole group's
 * mute on or off. loadData asks GroupViewModel to query the group, and the LiveData observer set
 * in initViewModel passes the result to updateDatas. updateDatas rebuilds the member, muted and
 * mobile lists and the ifforbidden flag, then refreshView pushes them to the adapter.
 * initViewModel must run before loadData, because loadData uses mGroupViewModel. After a
 * successful groupForbidden call the page posts GroupShutupChange and reloads; after a failed one
 * it redraws the last loaded state.
 */
package com.sollavio.apple.chat.group;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.TitleBaseActivity;
import com.sollavio.apple.chat.group.adapter.GroupShutupAdapter;
import com.sollavio.apple.chat.group.bean.GroupDetail;
import com.sollavio.apple.chat.group.bean.GroupMember;
import com.sollavio.apple.chat.group.event.GroupShutupChange;
import com.sollavio.apple.chat.group.util.GroupReqBuilder;
import com.sollavio.apple.chat.group.util.GroupViewModel;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ViewModelProviders;
import com.sollavio.base.utils.ToastManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GroupShutupListActivity extends TitleBaseActivity {

    @BindView(R.id.hint_tv) TextView mHintTv;
    @BindView(R.id.group_shutup_list_rv) RecyclerView mRv;

    private GroupShutupAdapter mAdapter;
    private GroupViewModel mGroupViewModel;

    // 群成员列表
    private ArrayList<GroupMember> memberList = new ArrayList<>();
    /**
     * Members with forbidden set, leaving out the member whose mobile matches
     * groupManagerMobilePhone.
     */
    private ArrayList<GroupMember> forbiddenMemberList = new ArrayList<>();
    /**
     * Mobiles of every member, manager included; the whole list is sent when the group-wide switch
     * changes.
     */
    private List<String> memberMobileList = new ArrayList<>();

    private String groupId;
    private String groupManagerMobilePhone;
    /**
     * Derived in updateDatas: true when every member except one is muted. The adapter's reported
     * state is compared with it, so an unchanged value sends no request.
     */
    private boolean ifforbidden;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_shutup_list;
    }

    @Override
    protected void init() {
        ButterKnife.bind(this);

        setTitleText("群内禁言");

        Intent intent = getIntent();
        if(intent != null) {
            groupId = intent.getStringExtra("group_id");
        }

        mRv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GroupShutupAdapter(this);
        mRv.setAdapter(mAdapter);
        mAdapter.setOnItemClickedListener(new GroupShutupAdapter.OnItemClickedListener() {
            @Override
            public void onCheckedChanged(boolean ifforbiddenGroup) {
                if(ifforbidden == ifforbiddenGroup){
                    return;
                }

                startLoading();
                Api.groupForbidden(GroupReqBuilder.buildGroupForbiddenParams(groupId, list2String(memberMobileList), ifforbiddenGroup), new EntityOb<Object>(context, bindToLifecycle()){
                    @Override
                    public void onDataDeal(boolean succeed, int code, Object response, String msg) {
                        stopLoading();
                        if(succeed){
                            EventBus.getDefault().post(new GroupShutupChange());
                            loadData();
                        }else {
                            // Resets the adapter to the lists and flag from the last load, which
                            // undoes the change the user made.
                            refreshView();
                            ToastManager.getInstance().show(msg);
                        }
                    }
                });
            }

            @Override
            public void onMemberClicked(final GroupMember groupMember) {
                startLoading();
                // Sends only this member's mobile, with false as the flag. This is the same flag
                // the group switch sets to its new state.
                Api.groupForbidden(GroupReqBuilder.buildGroupForbiddenParams(groupId, groupMember.mobile, false), new EntityOb<Object>(context, bindToLifecycle()){
                    @Override
                    public void onDataDeal(boolean succeed, int code, Object response, String msg) {
                        stopLoading();
                        if(succeed){
                            EventBus.getDefault().post(new GroupShutupChange());
                            loadData();
                        }else {
                            refreshView();
                            ToastManager.getInstance().show(msg);
                        }
                    }
                });
            }
        });
        initViewModel();
        loadData();
    }

    private void initViewModel(){
        mGroupViewModel = ViewModelProviders.of(this).get(GroupViewModel.class);
        // observe(this, ...) ties delivery to this activity's lifecycle, so results reach
        // updateDatas only while the page is active.
        mGroupViewModel.getGroupBasicInfo().observe(this, new Observer<GroupDetail>() {
            @Override
            public void onChanged(GroupDetail groupDetail) {
                updateDatas(groupDetail);
            }
        });
    }

    /**
     * 加载该群成员
     */
    private void loadData(){
        // The result arrives later through the observer set in initViewModel, not as a return
        // value.
        mGroupViewModel.queryGroupBaseInfo(groupId, true);
    }

    private void updateDatas(GroupDetail groupDetail){
        memberList.clear();
        forbiddenMemberList.clear();
        memberMobileList.clear();

        // If the detail or its list is null, the lists stay empty and groupManagerMobilePhone
        // keeps its previous value.
        if(groupDetail != null && groupDetail.listGroup != null){
            memberList.addAll(groupDetail.listGroup);
            groupManagerMobilePhone = groupDetail.groupManagerMobilePhone;
        }

        if(memberList != null && !memberList.isEmpty()) {
            for (GroupMember gm : memberList) {
                if (gm.forbidden && !TextUtils.equals(gm.mobile, groupManagerMobilePhone)) {
                    forbiddenMemberList.add(gm);
                }

                memberMobileList.add(gm.mobile);
            }
        }

        // The muted count must equal the member count minus one, the manager. For example, 5
        // members with 4 non-managers muted gives true, and 3 muted gives false. The zero check
        // stops a group holding only the manager, where 0 equals 1 - 1, from counting as fully
        // muted.
        ifforbidden = ((forbiddenMemberList.size() == 0) ? false : ((memberList.size() - 1) == forbiddenMemberList.size()));

        refreshView();
    }

    private void refreshView(){
        // The hint is shown only when at least one member is muted.
        if(forbiddenMemberList == null || forbiddenMemberList.isEmpty()) {
            mHintTv.setVisibility(View.GONE);
        } else {
            mHintTv.setVisibility(View.VISIBLE);
        }

        mAdapter.setList(forbiddenMemberList, ifforbidden);
    }
}
