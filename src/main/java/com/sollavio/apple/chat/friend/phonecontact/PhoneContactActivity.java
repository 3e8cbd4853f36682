/*
 * Shows the device's phone contacts in an alphabetical list, where the user can invite a contact
 * by SMS or send a friend request to a contact who is already registered. Contacts arrive through
 * callBack, are sorted and wrapped as PhoneContactViewModel entries in allContactList, and then
 * queryInstallInfo asks the server which numbers are registered. queryInstallInfo marks each entry
 * as installed or already a friend and only then hands the list to the adapter. The side bar
 * letter search and the adapter both read allContactList, and the main-thread handler carries
 * every UI update back from background work.
 */
package com.sollavio.apple.chat.friend.phonecontact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollavio.apple.R;
import com.sollavio.apple.call.fragment.ContactBookFragment;
import com.sollavio.apple.chat.friend.FriendDataManager;
import com.sollavio.apple.chat.friend.event.FriendRefreshEvent;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.util.PhoneHelper;
import com.sollavio.apple.view.SideBar;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.utils.ThreadManager;
import com.sollavio.base.utils.ToastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PhoneContactActivity extends BaseActivity {
    /**
     * Sorted contacts that back the list. callBack fills it, queryInstallInfo's result sets its
     * flags, and the adapter receives it by reference only after a successful install check.
     */
    private List<PhoneContactViewModel> allContactList = new ArrayList<>();
    private PhoneContactAdapter adapter = new PhoneContactAdapter();

    public static void launch(Context context) {
        Intent intent = new Intent(context, PhoneContactActivity.class);
        context.startActivity(intent);
    }

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.sideBar)
    SideBar sideBar;
    @BindView(R.id.toastView)
    TextView toastView;
    /**
     * The handler is created on the main thread, so posted runnables run there; it is used to
     * return to the UI from the worker pool and from network callbacks.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_contact);
        // Binding must happen before sideBar, recyclerView and toastView are used below, because
        // those fields are null until then.
        ButterKnife.bind(this);
        // The side bar shows the touched letter in toastView while the user drags across it.
        sideBar.setTextView(toastView);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                letter(s);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new PhoneContactAdapter.OnPhoneContactItemClickListener() {
            @Override
            public void onInvite(String phoneNum) {
                // Invite opens the SMS composer for that number with a fixed invitation text,
                // while add sends a friend request.
                doSendSMSTo(phoneNum, "我在使用示例通讯,你也来试试,http://download.example/download.html");
            }

            @Override
            public void onAdd(String phoneNum) {
                applyFriendBean(phoneNum);
            }
        });
        // 加载通讯录信息
        PhoneHelper.getInstance().loadContactV2(context, callBack);
    }

    /**
     * Receives the loaded contacts, rebuilds allContactList from them and then starts the install
     * check.
     */
    private PhoneHelper.CallBack<PhoneHelper.Contact> callBack = new PhoneHelper.CallBack<PhoneHelper.Contact>() {
        @Override
        public void result(List<PhoneHelper.Contact> pdata) {
            // Copying into a fresh list turns a null result into an empty list and leaves the
            // caller's list unsorted.
            List<PhoneHelper.Contact> list = new ArrayList<>();
            if (null != pdata) {
                list.addAll(pdata);
            }
            // Sorting by pinyin keeps each initial letter contiguous, which both the adapter's
            // section headers and the first-match search in letter depend on.
            Collections.sort(list, new ContactBookFragment.PinyinComparator());
            // 刷新界面
            allContactList.clear();
            {
                for (int i = 0; i < list.size(); i++) {
                    PhoneContactViewModel phoneContactViewModel = new PhoneContactViewModel();
                    phoneContactViewModel.contact = list.get(i);
                    allContactList.add(phoneContactViewModel);
                }
            }
            // The adapter is not updated here, so rows appear only after the install check
            // succeeds.
            queryInstallInfo();
        }
    };

    /**
     * Starts an ACTION_SENDTO intent with an smsto: URI so an SMS app opens with the body
     * prefilled. Any exception from starting it, such as no app handling the intent, is swallowed,
     * and a null or empty number does nothing.
     */
    public void doSendSMSTo(String strPhoneNumber, String strSMSBody) {
        if (strPhoneNumber != null && strPhoneNumber.length() > 0 && strSMSBody != null && strPhoneNumber.length() > 0) {
            try {
                Intent Intentsms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + strPhoneNumber));
                Intentsms.putExtra("sms_body", strSMSBody);
                startActivity(Intentsms);
            } catch (Exception ex) {
            }
        }
    }


    private void applyFriendBean(String targetPhoneNum) {
        // Contact book numbers may contain spaces, so they are removed before comparing with the
        // user's own number and sending the request.
        targetPhoneNum = targetPhoneNum.replace(" ", "");
        if (targetPhoneNum != null && targetPhoneNum.equals(UserInfoManger.getUserInfo().mobilePhone)) {
            ToastManager.getInstance().show("不能添加自己");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("friend", targetPhoneNum);
        startLoading();
        // The callback checks isDestroyed first so it never touches the views of a finished
        // activity.
        Api.applyFriend(params, new EntityOb<FriendBean>(this) {
            @Override
            public void onDataDeal(boolean success, int code, FriendBean friendBean, String errorHit) {
                if (PhoneContactActivity.this.isDestroyed()) {
                    return;
                }
                PhoneContactActivity.this.stopLoading();
                PhoneContactActivity.this.showToast(errorHit);
                // The bean is marked as a friend and cached in FriendDataManager only when success
                // is false and a bean came back. A FriendRefreshEvent with null is posted in every
                // case that gets this far.
                if (!success && friendBean != null) {
                    friendBean.isYourFriend = true;
                    adapter.notifyDataSetChanged();
                    FriendDataManager.getInstance().addFriend(friendBean);
                }
                EventBus.getDefault().post(new FriendRefreshEvent(null));
            }
        });
    }

    /**
     * Scrolls to the first contact whose namePinYinFirst equals the touched letter; for example,
     * with entries A, A, B, C and s = "C", the loop stops at index 3. The search runs as a
     * runnable posted to the main thread, the scroll is posted again, and if nothing matches the
     * list does not move.
     */
    private void letter(String s) {
        // 查找首字母与letter相同的第一个位置
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int find = -1;
                for (int i = 0; i < allContactList.size(); i++) {
                    String sort = allContactList.get(i).contact.namePinYinFirst;
                    if (TextUtils.equals(s, sort)) {
                        find = i;
                        break;
                    }
                }
                // 滚动到Find
                if (find != -1) {
                    int finalFind = find;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.getLayoutManager().scrollToPosition(finalFind);
                        }
                    });
                }
            }
        };
        handler.post(runnable);
    }

    @OnClick(value = {R.id.btnBack})
    void onClickBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends every contact number to the server to learn which belong to registered users, then
     * sets the flags on the entries and fills the adapter.
     */
    private void queryInstallInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        if (allContactList != null && allContactList.size() != 0) {
            String phones = "";
            for (int i = 0; i < allContactList.size(); i++) {
                // Spaces are stripped and the numbers are joined with commas, with none after the
                // last; for example, numbers "12 34" and "56" give "1234,56".
                phones += allContactList.get(i).contact.number.replace(" ", "");
                if (i != allContactList.size() - 1) {// 最后一个逗号不加
                    phones = phones += ",";
                }
            }
            params.put("phones", phones);
            // Loading is started on the main thread because the pool thread below must not touch
            // views.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }
                    startLoading();
                }
            });
            // Api.checkInstall is started from a pool thread, and its result is posted back
            // through handler before any list or view is touched.
            ThreadManager.getNormalPool().execute(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }
                    Api.checkInstall(params, new EntityOb<ArrayList<String>>(PhoneContactActivity.this) {
                        @Override
                        public void onDataDeal(boolean success, int code, ArrayList<String> data, String errorHit) {
                            PhoneContactActivity.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (PhoneContactActivity.this.isDestroyed()) {
                                        return;
                                    }
                                    PhoneContactActivity.this.stopLoading();
                                    // Flags are set on every entry whether or not the call
                                    // succeeded: isInstall when the stripped number is in the
                                    // returned list, and isFriend when FriendDataManager already
                                    // has that number.
                                    for (int i = 0; i < allContactList.size(); i++) {
                                        if (data != null && data.contains(allContactList.get(i).contact.number.replace(" ", ""))) {
                                            allContactList.get(i).isInstall = true;
                                        }
                                        if (FriendDataManager.getInstance().getFriendByPhone(allContactList.get(i).contact.number.replace(" ", "")) != null) {
                                            allContactList.get(i).isFriend = true;
                                        }
                                    }
                                    // 刷新界面
                                    if (success) {
                                        // The adapter receives the list only on success; on
                                        // failure the server's message is shown and the adapter
                                        // keeps whatever list it had before.
                                        adapter.setData(allContactList);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        ToastManager.getInstance().show(errorHit);
                                    }
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // With no contacts the user sees only a toast, and no request is sent.
            ToastManager.getInstance().show("暂无手机联系人");
        }
    }
}
