/*
 * Shows group invitation records fetched from the server and lets the user approve or ignore each
 * one, delete one by long press, or clear them all. init binds the views through ButterKnife
 * before anything touches mRv or mTvEmpty. It then wires the title bar's right text to clearRecord
 * and the adapter callbacks to the approve and delete paths, and finally calls loadData. Server
 * replies arrive through EntityOb callbacks: successful approvals reload the whole list from the
 * server, while a deletion or a clear updates the adapter locally. refreshUI keeps the empty
 * notice, the list visibility and the clear button's enabled state in step with the data just
 * shown.
 */
package com.sollavio.apple.chat.group;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.TitleBaseActivity;
import com.sollavio.apple.chat.group.adapter.GroupInviteAdapter;
import com.sollavio.apple.chat.group.bean.GroupInviteInfo;
import com.sollavio.apple.chat.group.dialog.HintDialog;
import com.sollavio.apple.chat.group.util.GroupReqBuilder;
import com.sollavio.apple.chat.group.util.IMGroupManager;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.utils.ToastManager;

import io.rong.imkit.utilities.OptionsPopupDialog;

import java.util.List;

/**
 * 群邀请界面
 */

public class GroupInviteActivity extends TitleBaseActivity{

    /**
     * Assigned by GroupInviteActivity_ViewBinding during ButterKnife.bind in init; null before
     * that call and after unbind.
     */
    RecyclerView mRv;
    TextView mTvEmpty;


    /**
     * Holds the displayed invitations; removeItem returns the remaining list, which deleteInvite
     * passes to refreshUI.
     */
    private GroupInviteAdapter mAdapter;
    /**
     * Created once in init and reused for every clear-all confirmation.
     */
    private HintDialog mHintDialog;

    /**
     * An Application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is added; Android
     * refuses to start an activity from a non-activity context without it.
     */
    public static void launcher(Context context) {
        Intent intent = new Intent(context,GroupInviteActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_invite;
    }

    @Override
    protected void init() {
        ButterKnife.bind(this);
        mHintDialog = new HintDialog(this);
        setTitleText("\u7fa4\u9a8c\u8bc1");
        setRightText("\u6e05\u7a7a");
        // The clear button starts disabled and is enabled only when loadData or a later refresh
        // finds at least one record.
        setConfirmEnable(false);
        // A disabled view does not deliver clicks, so clearRecord cannot run while the list is
        // empty.
        getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               clearRecord();
            }
        });
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GroupInviteAdapter(this);
        mRv.setAdapter(mAdapter);
        mAdapter.setOnItemClickedListener(new GroupInviteAdapter.OnItemClickedListener() {
            @Override
            public void onItemLongClicked(GroupInviteInfo bean,int position) {
                deleteInvite(bean,position);
            }

            @Override
            public void onAddOrIgnoreClicked(boolean isAdd,GroupInviteInfo bean) {
                // The record's status chooses the endpoint: "20" goes to approveGroupInvited and
                // "10" goes to approveInvite. Any other status ignores the tap.
                if(TextUtils.equals(bean.status,"20")){
                    approveGroupInvited(bean, isAdd);
                }else if(TextUtils.equals(bean.status,"10")){
                    approveInvite(bean, isAdd);
                }
            }
        });
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 打开群验证即清除群邀请未读数
        IMGroupManager.getInstance().clearGroupInviteUnreadCount();
    }

    /**
     * Shows the loading state and requests the invitation list. On success the adapter's list is
     * replaced, even with null, and refreshUI updates the empty state. On failure the server
     * message is toasted and the previous list stays on screen.
     */
    private void loadData() {
        startLoading();
        Api.getInviteInfo(GroupReqBuilder.buildGetInviteInfoParams(), new EntityOb<List<GroupInviteInfo>>(this,
                bindToLifecycle()){
            @Override
            public void onDataDeal(boolean isSuccess, int code, List<GroupInviteInfo> data, String message) {
                stopLoading();
                if (isSuccess) {
                      mAdapter.setList(data);
                      refreshUI(data);
                } else {
                    ToastManager.getInstance().show(message);
                }
            }
        });
    }

    /**
     * Null and empty are treated alike. Both show the empty notice, hide the list and disable the
     * clear button, so the buttons stay consistent after a clear, which passes null.
     */
    private void refreshUI(List<GroupInviteInfo> data) {
        if(data == null || data.isEmpty()){
            mTvEmpty.setVisibility(View.VISIBLE);
            mRv.setVisibility(View.GONE);
            setConfirmEnable(false);
        }else {
            mTvEmpty.setVisibility(View.GONE);
            mRv.setVisibility(View.VISIBLE);
            setConfirmEnable(true);
        }
    }

    /**
     * Returns without effect if the title bar has no right text view. Enabling also restores the
     * fixed dark text colour, and disabling greys the text so the state is visible.
     */
    public void setConfirmEnable(boolean isEnable){
        if(getTvRight() == null) {
            return;
        }
        if(isEnable){
            getTvRight().setEnabled(true);
            getTvRight().setTextColor(Color.parseColor("#333333"));
        }else{
            getTvRight().setEnabled(false);
            getTvRight().setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
    }

    /**
     * Sends the record id and the approve flag. On success the whole list is reloaded, so the
     * record's new state comes from the server. If the reply carries data, its string form is
     * toasted.
     */
    private void approveInvite(GroupInviteInfo bean,boolean approve) {
        Api.approveInvite(GroupReqBuilder.buildApproveInviteParams(bean.id,approve), new EntityOb<Object>(this,bindToLifecycle()){
            @Override
            public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                if (isSuccess) {
                    loadData();
                    if(data!=null){
                        ToastManager.getInstance().show(data.toString());
                    }
                } else {
                    ToastManager.getInstance().show(message);
                }
            }
        });
    }

    /**
     * Builds the same id and approve parameters as approveInvite but posts them to a different
     * endpoint. Success and failure are handled in the same way.
     */
    private void approveGroupInvited(GroupInviteInfo bean,boolean approve) {
        Api.approveGroupInvited(GroupReqBuilder.buildApproveInviteParams(bean.id,approve), new EntityOb<Object>(this,bindToLifecycle()){
            @Override
            public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                if (isSuccess) {
                    loadData();
                    if(data!=null){
                        ToastManager.getInstance().show(data.toString());
                    }
                } else {
                    ToastManager.getInstance().show(message);
                }
            }
        });
    }

    private void deleteInvite(GroupInviteInfo bean,int position) {
        String titles[] = {"\u5220\u9664\u8be5\u8bb0\u5f55"};// titles（item目录）即您需要在item显示的内容
        // The popup has a single option, so the clicked index i is not examined; any choice
        // deletes the record.
        OptionsPopupDialog.newInstance(context, titles).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
            @Override
            public void onOptionsItemClicked(int i) {
                startLoading();
                Api.deleteGroupInvite(GroupReqBuilder.buildDeleteGroupInviteParams(bean.id), new EntityOb<Object>(context,bindToLifecycle()){
                    @Override
                    public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                        stopLoading();
                        if (isSuccess) {
                              // Removes the row at the position captured when the long press
                              // happened. For example, deleting the only record returns an empty
                              // list, so refreshUI shows the empty notice and disables clear.
                              List<GroupInviteInfo>  list = mAdapter.removeItem(position);
                              refreshUI(list);
                        } else {
                            ToastManager.getInstance().show(message);
                        }
                    }
                });
            }
        }).show();
    }


    /**
     * Asks for confirmation first. The request starts only from the positive button, and on
     * success the adapter is emptied locally rather than reloaded.
     */
    private void clearRecord() {
        mHintDialog.setContent(R.string.group_confirm_clearAll).setPositiveButton(R.string.common_confirm,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoading();
                Api.clearAllGroupInvite(GroupReqBuilder.buildClearGroupInviteParams(), new EntityOb<Object>(context,bindToLifecycle()){
                    @Override
                    public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                        stopLoading();
                        if (isSuccess) {
                            mAdapter.setList(null);
                            refreshUI(null);
                        } else {
                            ToastManager.getInstance().show(message);
                        }
                    }
                });
                // The dialog is dismissed right after the request is sent, without waiting for the
                // server's reply.
                mHintDialog.dismiss();
            }
        }).show();
    }
}
