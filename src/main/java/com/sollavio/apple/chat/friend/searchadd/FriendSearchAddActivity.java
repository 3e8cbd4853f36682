/*
 * Screen that finds one user by the text typed in the search box and sends that user a friend
 * request. A search turns the returned UserBean into a FriendBean. The bean is marked as a friend
 * when the local friend cache already holds its phone number, and is then handed to
 * SearchResultAdapter as a one-row list. The adapter's listener routes taps back here. Adding
 * either opens a dialog for a verification message or applies at once, and tapping an added row
 * opens that user's info screen. Every request carries the signed-in user's phone and token, and
 * each apply reply re-runs the search so the row reflects the new state.
 */
package com.sollavio.apple.chat.friend.searchadd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.friend.FriendDataManager;
import com.sollavio.apple.chat.friend.event.FriendRefreshEvent;
import com.sollavio.apple.chat.friend.vm.ApplyBean;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.chat.group.dialog.SimpleInputDialog;
import com.sollavio.apple.chat.single.ChatUserInfoActivity;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.utils.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FriendSearchAddActivity extends BaseActivity {

    /**
     * Starts this screen from any Context without extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, FriendSearchAddActivity.class);
        context.startActivity(intent);
    }

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.edt_search)
    EditText edtSearch;
    @BindView(R.id.friend_recycler)
    RecyclerView friendRecyclerView;

    /**
     * Created once in onCreate and reused by every search, each of which replaces its contents.
     */
    private SearchResultAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_chat_friend_search);
        ButterKnife.bind(this);
        tvTitle.setText("添加好友");
        // Puts the cursor after any text already in the box; an empty box is left alone.
        if (edtSearch.getText() != null && edtSearch.getText().length() > 0) {
            edtSearch.setSelection(edtSearch.getText().length());
        }
        adapter = new SearchResultAdapter();
        adapter.setOnSearchActionListener(new SearchResultAdapter.OnSearchActionListener() {
            @Override
            public void onAdd(FriendBean bean) {
                // A user whose addmeset is 0 gets a dialog that requires a verification message;
                // any other value sends the request at once with an empty message.
                if (bean.addmeset == 0) {
                    showAddFriendDialog(bean);
                } else {
                    applyFriendBean(bean, "");
                }
            }

            @Override
            public void onItemClick(FriendBean bean) {
                // Opens the user's info screen by phone number; the adapter only wires this for
                // rows shown as already added.
                ChatUserInfoActivity.startActivity(FriendSearchAddActivity.this,bean.mobilePhone);
            }
        });
        friendRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        friendRecyclerView.setAdapter(adapter);

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key runs the same search as the button; returning false
                // leaves the event unconsumed so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onClickSearch();
                }
                return false;
            }
        });
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Whatever values a caller passes, including the base class, this forces 0 and 0, so this
        // screen opens and closes without transition animations.
        super.overridePendingTransition(0, 0);
    }

    @OnClick(R.id.img_back)
    void onClickBack() {
        finish();
    }

    @OnClick(R.id.tv_search)
    void onClickSearch() {
        // Empty input only shows a prompt and sends nothing; otherwise the raw, untrimmed text is
        // sent under the key id.
        if (edtSearch.getText() != null && edtSearch.getText().length() > 0) {
            Map<String, Object> params = new HashMap<>();
            params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
            params.put("token", UserInfoManger.getUserInfo().token);
            params.put("id", edtSearch.getText().toString());
            startLoading();
            Api.searchOneFriend(params, new EntityOb<UserBean>(this) {
                @Override
                public void onDataDeal(boolean isSuccess, int code, UserBean userBean, String message) {
                    // The spinner is stopped only while the activity is alive, but the result
                    // handling below runs either way.
                    if (!isDestroyed()) stopLoading();
                    if (isSuccess) {
                        // A successful reply with no user is reported as no such user.
                        if (userBean == null) {
                            ToastManager.getInstance().show("该用户不存在");
                            return;
                        }
                        FriendBean bean = new FriendBean();
                        // An unparsable id or status is swallowed and leaves that field at its
                        // default, so one bad value never aborts showing the result.
                        try {
                            bean.id = Long.parseLong(userBean.id);
                        } catch (Exception e) {
                        }
                        bean.mobilePhone = userBean.mobilePhone;
                        try {
                            bean.status = Integer.parseInt(userBean.status);
                        } catch (Exception e) {
                        }
                        bean.nickName = userBean.nickName;
                        bean.token = userBean.token;
                        bean.remark = userBean.remark;
                        bean.avatar = userBean.avatar;
                        bean.version = userBean.version;
                        bean.message = userBean.message;
                        bean.sign = userBean.sign;
                        bean.sex = userBean.sex;
                        bean.joingroupset = userBean.joingroupset;
                        bean.addmeset = userBean.addmeset;
                        bean.myid = userBean.myid;
                        bean.friendstatus = userBean.friendstatus;
                        // isYourFriend comes only from the local friend cache, looked up by phone
                        // number, not from the server reply.
                        if (FriendDataManager.getInstance().getFriendByPhone(bean.mobilePhone) != null) {
                            bean.isYourFriend = true;
                        }
                        // Each search replaces whatever was shown with this one-element list.
                        ArrayList<FriendBean> dataList = new ArrayList<>();
                        dataList.add(bean);
                        adapter.setFriendBean(dataList);
                    } else {
                        ToastManager.getInstance().show("搜索失败，" + message);
                    }
                }
            });
        } else {
            ToastManager.getInstance().show("请输入搜索内容");
        }
    }

    /**
     * Empty input shows a prompt, sends nothing and returns false; otherwise the typed text
     * becomes the request message and true is returned.
     */
    private void showAddFriendDialog(FriendBean bean) {
        SimpleInputDialog dialog = new SimpleInputDialog(this);
        dialog.setInputHint(getString(R.string.profile_add_friend_hint));
        dialog.setPositiveButton("确认", new SimpleInputDialog.InputDialogListener() {
            @Override
            public boolean onConfirmClicked(EditText input) {
                String inviteMsg = input.getText().toString();
                if (TextUtils.isEmpty(inviteMsg)) {
                    ToastManager.getInstance().show("请输入验证信息");
                    return false;
                }
                applyFriendBean(bean, inviteMsg);
                return true;
            }
        });
        dialog.show();
    }

    /**
     * Sends an add request using the nickname as remark and, on success, posts the returned apply
     * list in a FriendRefreshEvent.
     */
    @Deprecated
    private void addFriendBean(FriendBean bean, String addMessage) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("friend", bean.mobilePhone);
        params.put("remark", bean.nickName);
        params.put("message", addMessage);
        startLoading();
        Api.addFriend(params, new EntityOb<ArrayList<ApplyBean>>(this) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, ArrayList<ApplyBean> dataList, String message) {
                if (isDestroyed()) return;
                stopLoading();
                if (isSuccess) {
                    ToastManager.getInstance().show("添加成功");
                    EventBus.getDefault().post(new FriendRefreshEvent(dataList));
                } else {
                    ToastManager.getInstance().show("操作失败，" + message);
                }
            }
        });
    }

    private void applyFriendBean(FriendBean bean, String addMsg) {
        // The user's own phone number is refused before any request is made; the adapter also
        // hides the button on that row.
        if (bean.mobilePhone != null && bean.mobilePhone.equals(UserInfoManger.getUserInfo().mobilePhone)) {
            ToastManager.getInstance().show("不能添加自己");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("friend", bean.mobilePhone);
        params.put("message", addMsg);
        startLoading();
        Api.applyFriend(params, new EntityOb<FriendBean>(this) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, FriendBean friendBean, String message) {
                // Once the activity is destroyed the reply is dropped entirely, spinner included.
                if (isDestroyed()) return;
                stopLoading();
                showToast(message);
                // Re-searching reads whatever text is in the box now; if the user cleared it, this
                // only shows the empty-input prompt instead of refreshing the row.
                onClickSearch();
                // A failed reply that still carries a FriendBean flags that returned bean, not the
                // one shown, and stores it in the friend cache; the shown row changes when the
                // re-search above finds it in the cache.
                if (!isSuccess && friendBean != null) {
                    friendBean.isYourFriend = true;
                    adapter.notifyDataSetChanged();
                    FriendDataManager.getInstance().addFriend(friendBean);
                }
                // A refresh event with null data is posted only for users added without the dialog
                // (addmeset not 0), whether or not the request succeeded.
                if (bean.addmeset != 0) {
                    EventBus.getDefault().post(new FriendRefreshEvent(null));
                }
            }
        });
    }
}
