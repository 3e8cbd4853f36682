/*
 * Shows the signed-in user's friend applications in a list and lets the user accept or ignore each
 * one. onCreate connects a NewFriendAdapter to the recycler view, routes its three row callbacks
 * to agreeApplyFriend, ignoreFriend or the applicant's profile screen, and then calls
 * loadDataList. Each server call sends the current user's mobilePhone and token and wraps the
 * request in startLoading and stopLoading. Each callback returns early if the activity was
 * destroyed before the reply came. Both actions end by calling loadDataList again, so a row's new
 * status comes from the server rather than from a local edit.
 */
package com.sollavio.apple.chat.friend.newfriend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.friend.NewFriendApplyCountManager;
import com.sollavio.apple.chat.friend.event.FriendRefreshEvent;
import com.sollavio.apple.chat.friend.vm.ApplyBean;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.chat.single.ChatUserInfoActivity;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.utils.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class NewFriendActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.bind in onCreate and null before that call.
     */
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    /**
     * Created once in onCreate; each non-empty successful reply to loadDataList replaces its list.
     */
    private NewFriendAdapter adapter;

    /**
     * Starts this screen with an intent that carries no extras, because the list is fetched in
     * onCreate and not passed in.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, NewFriendActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        // Must run before recyclerView is used below, because the field is still null until
        // binding.
        ButterKnife.bind(this);
        adapter = new NewFriendAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnActionListener(new NewFriendAdapter.OnActionListener() {
            @Override
            public void onAdd(ApplyBean bean) {
                //同意好友申请
                agreeApplyFriend(bean);
            }

            @Override
            public void onAgreeItemClick(ApplyBean bean) {
                // Opens the applicant's profile by mobilePhone; the adapter sets this row click
                // only for HAS_ADD rows.
                ChatUserInfoActivity.startActivity(NewFriendActivity.this, bean.mobilePhone);
            }

            @Override
            public void onIgnore(ApplyBean bean) {
                //忽略好友
                ignoreFriend(bean);
            }
        });
        loadDataList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the foreground, so the shared application count
        // is cleared whenever the user is looking at the list.
        NewFriendApplyCountManager.getInstance().clear();
    }

    private void loadDataList() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        startLoading();
        Api.getApplyList(params, new EntityOb<ArrayList<ApplyBean>>(this) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, ArrayList<ApplyBean> dataList, String message) {
                // A reply can arrive after the activity is gone, and returning here keeps the
                // adapter and loading view of a dead screen untouched; stopLoading is skipped as
                // well in that case.
                if (isDestroyed()) {
                    return;
                }
                stopLoading();
                if (isSuccess) {
                    if (dataList == null || dataList.isEmpty()) {
                        ToastManager.getInstance().show("暂无申请记录");
                        // Empties the list the adapter already holds, so rows from an earlier load
                        // disappear.
                        adapter.clearAndNotify();
                    } else {
                        //状态为10和30的记录不展示
                        Iterator<ApplyBean> iterator = dataList.iterator();
                        // Removing through the iterator avoids a ConcurrentModificationException.
                        // For example, statuses [SEND_APPLY, RECV_APPLY, HAS_DEL, HAS_ADD] leave
                        // [RECV_APPLY, HAS_ADD] to be shown.
                        while (iterator.hasNext()) {
                            ApplyBean bean = iterator.next();
                            if (bean.status == FriendBean.SEND_APPLY || bean.status == FriendBean.HAS_DEL) {
                                iterator.remove();
                            }
                        }
                        // The adapter keeps this same list object, not a copy.
                        adapter.setData(dataList);
                    }
                } else {
                    // On failure the rows from the previous load stay on screen.
                    ToastManager.getInstance().show("查询申请记录失败");
                }
            }
        });
    }

    /**
     * Closes the screen only when the view is the back image; any other view id does nothing.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            finish();
        }
    }

    /**
     * Asks the server to ignore the applicant identified by the friend parameter, then reloads
     * whatever the result so the row shows its current status.
     */
    private void ignoreFriend(ApplyBean bean) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("friend", bean.mobilePhone);
        startLoading();
        Api.ignoreFriend(params, new EntityOb<ArrayList<ApplyBean>>(this) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, ArrayList<ApplyBean> beans, String message) {
                if (isDestroyed()) {
                    return;
                }
                stopLoading();
                if (isSuccess) {
                    ToastManager.getInstance().show("已忽略");
                } else {
                    ToastManager.getInstance().show("操作失败，" + message);
                }
                loadDataList();
            }
        });
    }

    /**
     * 同意好友申请
     */
    private void agreeApplyFriend(ApplyBean bean) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("friend", bean.mobilePhone);
        // The applicant's nickname is sent as the remark for the new contact.
        params.put("remark", bean.nickName);
        startLoading();
        Api.addFriend(params, new EntityOb<ArrayList<ApplyBean>>(this) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, ArrayList<ApplyBean> clients, String message) {
                if (isDestroyed()) {
                    return;
                }
                stopLoading();
                if (isSuccess) {
                    // The event carries the list returned by addFriend unchanged, so whoever
                    // receives the event gets exactly what the server sent.
                    ToastManager.getInstance().show("添加成功");
                    //刷新好友列表
                    EventBus.getDefault().post(new FriendRefreshEvent(clients));
                } else {
                    ToastManager.getInstance().show("操作失败，" + message);
                }
                // Reloads after success or failure, so an accepted row switches to its added state
                // from server data.
                loadDataList();
            }
        });
    }
}
