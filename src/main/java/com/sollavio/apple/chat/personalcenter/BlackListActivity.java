/*
 * Shows the signed-in user's blacklist and lets them open a listed user's profile or remove that
 * user from the list. init must bind the views first, because the ButterKnife binding is what
 * fills tvIsNull and lvBlackList; it then wires the list's click handlers and loads the data
 * through getBlackList. Removal takes two steps: deleteBlack's server call must succeed before
 * RongIM's own blacklist is updated, and only after that is the row dropped from mAdapter. Coming
 * back from the profile screen with action removeFromBlack reloads the whole list from the server.
 */
package com.sollavio.apple.chat.personalcenter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.TitleBaseActivity;
import com.sollavio.apple.chat.personalcenter.adapter.BlackListAdapter;
import com.sollavio.apple.chat.single.ChatUserInfoActivity;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.ui.widget.NoticeDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackListActivity extends TitleBaseActivity {

    /**
     * Empty-state text, filled in by BlackListActivity_ViewBinding during ButterKnife.bind; it is
     * shown when the loaded list is empty or the load fails.
     */
    TextView tvIsNull;
    ListView lvBlackList;
    private BlackListAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_black_list;
    }

    @Override
    protected void init() {
        // Must run before lvBlackList and tvIsNull are used below; until it does, both fields are
        // null.
        ButterKnife.bind(this);
        setTitleText("黑名单");

        mAdapter = new BlackListAdapter(this);
        lvBlackList.setAdapter(mAdapter);
        lvBlackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped user's profile with request code 990, the same code
                // onActivityResult checks before reloading.
                ChatUserInfoActivity.startActivity(BlackListActivity.this, mAdapter.getItem(position).mobilePhone, 990);
            }
        });
        lvBlackList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                NoticeDialog dialog = new NoticeDialog(context);
                dialog.setMessage("确定要从黑名单中移除吗？");
                dialog.setEnterClickListener(new NoticeDialog.ClickListener() {
                    public void click(BaseDialog dialog) {
                        dialog.dismiss();
                        // The position and phone number are taken when the dialog is confirmed,
                        // but the row is removed only after both the server and RongIM report
                        // success.
                        deleteBlack(position, mAdapter.getItem(position).mobilePhone);
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so the plain item click does not also
                // open the profile.
                return true;
            }
        });
        getBlackList();
    }

    /**
     * Removes mobilePhone from the blacklist on the server, then from RongIM, and finally removes
     * the row at position from the adapter; a failure at either stage only shows a toast and
     * leaves the list unchanged.
     */
    private void deleteBlack(final int position, final String mobilePhone) {
        final Map<String, Object> params = new HashMap<String, Object>();
        // Each request carries the current user's phone and token, and the phone of the user to
        // remove goes in blackmobilePhone.
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("blackmobilePhone", mobilePhone);

        Api.deleteBlack(params, new EntityOb<List<UserBean>>(context) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, List<UserBean> t, String message) {
                if (isSuccess) {
                    // RongIM keeps its own blacklist under the same phone number, so it is changed
                    // only after the server has accepted the removal.
                    RongIM.getInstance().removeFromBlacklist(mobilePhone, new RongIMClient.OperationCallback() {
                        public void onSuccess() {
                            showToast("解除黑名单成功");
                            mAdapter.remove(position);
                        }

                        public void onError(RongIMClient.ErrorCode errorCode) {
                            showToast("解除黑名单失败");
                        }
                    });

                } else {
                    showToast(message);
                }
            }
        });
    }

    /**
     * Replaces the adapter's contents with the server's list; a successful response with a null
     * list changes nothing, while a failed request shows the empty-state text but leaves the
     * adapter's old rows in place.
     */
    private void getBlackList() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);

        Api.getBlackList(params, new EntityOb<List<UserBean>>(this) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, List<UserBean> t, String message) {
                if (isSuccess) {
                    if (t != null) {
                        mAdapter.setList(t);
                        if (t.isEmpty()) {
                            tvIsNull.setVisibility(View.VISIBLE);
                        } else {
                            tvIsNull.setVisibility(View.GONE);
                        }
                    }
                } else {
                    tvIsNull.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the 990 request returns RESULT_OK with a non-null Intent whose action
        // extra is removeFromBlack; every other result is ignored.
        if (990 == requestCode && RESULT_OK == resultCode && data != null) {
            String action = data.getStringExtra("action");
            if (TextUtils.equals("removeFromBlack", action)) {
                getBlackList();
            }
        }
    }
}
