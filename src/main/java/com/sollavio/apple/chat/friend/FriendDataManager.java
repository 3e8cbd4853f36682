/*
 * Keeps the signed-in user's friend list in memory as raw beans and as a sorted list of view
 * models that also holds header entries. refresh() loads the list from the server and hands it to
 * setFriendList(), which builds the view models on a pool thread and calls back on the main
 * thread. Adding, deleting and updating a friend also run on the pool thread; each change resorts
 * the list, saves it as JSON under "rong_friend" in preferences and posts an EventBus event.
 * getFriendByPhone() reads that saved JSON when the in-memory list is empty.
 */
package com.sollavio.apple.chat.friend;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sollavio.apple.PhoneApplication;
import com.sollavio.apple.chat.friend.event.FriendAddEvent;
import com.sollavio.apple.chat.friend.event.FriendDelEvent;
import com.sollavio.apple.chat.friend.event.FriendUpdateEvent;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.chat.friend.vm.FriendBeanVM;
import com.sollavio.apple.chat.group.util.IMGroupManager;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.utils.PreferencesUtils;
import com.sollavio.base.utils.StringUtil;
import com.sollavio.base.utils.ThreadManager;
import com.github.promeg.pinyinhelper.Pinyin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 *<pre>
 *     desc   : 好友数据处理
 *</pre>
 */
public class FriendDataManager {

    /**
     * Raw friend beans, replaced wholesale by setFriendList() and edited in place by add, delete
     * and update.
     */
    private List<FriendBean> friendList = new ArrayList<>();
    /**
     * Public and read directly by refresh()'s callback; it is replaced by setFriendList() and by
     * the cache load in getFriendByPhone().
     */
    public ArrayList<FriendBeanVM> friendBeanVMList = new ArrayList<>();
    /**
     * Tied to the main looper so that setFriendList()'s final callback runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private FriendDataManager() {
    }

    /**
     * Holder class: the instance is created only when getInstance() first touches it, and class
     * initialization makes that creation happen once.
     */
    private static final class Holder {
        private static FriendDataManager instance = new FriendDataManager();
    }

    public static FriendDataManager getInstance() {
        return Holder.instance;
    }

    public void refresh() {
        // Without a logged-in user and a non-empty phone number no request is sent and the lists
        // stay as they are.
        if (UserInfoManger.getUserInfo() == null
                || UserInfoManger.getUserInfo().mobilePhone == null
                || UserInfoManger.getUserInfo().mobilePhone.length() == 0) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        // Asks the server only for friends whose status is HAS_ADD.
        params.put("status", FriendBean.HAS_ADD);
        Api.getFriendList(params, new EntityOb<ArrayList<FriendBean>>(PhoneApplication.getInstance()) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, ArrayList<FriendBean> data, String message) {
                // A failed refresh keeps the list already shown; with nothing shown yet, the header
                // entries are still built.
                if (!isSuccess && !FriendDataManager.getInstance().friendBeanVMList.isEmpty()) {
                    return;
                }
                // On a failed request with an empty list, data is passed on as received, so the
                // header entries are still built.
                FriendDataManager.getInstance().setFriendList(data, new OnVMListCallback() {
                    @Override
                    public void onVMPrepared() {
                        // 更新缓存
                        List<FriendBeanVM> friendBeanVMList = FriendDataManager.getInstance().friendBeanVMList;
                        // The prepared view-model list, header entries included, is saved so
                        // getFriendByPhone() can work before the next refresh.
                        PreferencesUtils.putString(PhoneApplication.getInstance(), "rong_friend", new Gson().toJson(friendBeanVMList));
                        EventBus.getDefault().post(new FriendUpdateEvent());
                    }
                });
            }
        });
    }

    /**
     * @param mobilePhone 通过电话号码判断好友关系
     */
    public FriendBean getFriendByPhone(String mobilePhone) {
        // When nothing is in memory, the list saved by refresh, add, delete or update is read back
        // from preferences.
        if (friendBeanVMList == null || friendBeanVMList.size() == 0) {
            String json = PreferencesUtils.getString(PhoneApplication.getInstance(), "rong_friend");
            if (json != null && json.length() > 0) {
                try {
                    Type listType = new TypeToken<ArrayList<FriendBeanVM>>() {
                    }.getType();
                    // A parse failure is swallowed and the list is left as it was.
                    friendBeanVMList = new Gson().fromJson(json, listType);
                } catch (Exception e) {
                }
            }
        }
        // The cache load above happens even for an empty phone, which then returns null.
        if (mobilePhone == null || mobilePhone.length() == 0) {
            return null;
        }
        // Linear scan returning the first view model whose bean has an exactly equal phone number;
        // header entries without a bean are skipped.
        for (int i = 0; i < friendBeanVMList.size(); i++) {
            if (friendBeanVMList.get(i).friendBean != null
                    && mobilePhone.equals(friendBeanVMList.get(i).friendBean.mobilePhone)) {
                return friendBeanVMList.get(i).friendBean;
            }
        }
        return null;
    }

    /*******************************  增删改  ***********************************/
    // 增加好友，
    public void addFriend(final FriendBean addBean) {
        // Both lists are changed on a pool thread, and the event is posted from that thread.
        ThreadManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                if (friendList == null) {
                    friendList = new ArrayList<>();
                }
                friendList.add(addBean);
                // The first letter of the pinyin of the sort name is taken and upper-cased, e.g.
                // pinyin starting with "z" gives "Z".
                String pinyin = Pinyin.toPinyin(addBean.getSortName(), "");
                if (!TextUtils.isEmpty(pinyin)) {
                    addBean.namePinyinFirst = pinyin.substring(0, 1).toUpperCase();
                }
                // Anything that is not a single letter A to Z, e.g. a name starting with "8", is
                // grouped under "#".
                if(addBean.namePinyinFirst.matches("[A-Z]")){
                    addBean.namePinyinFirst = addBean.namePinyinFirst.toUpperCase();// 转成大写
                }else{
                    addBean.namePinyinFirst = "#";
                }
                // 构建vm
                FriendBeanVM vm = new FriendBeanVM();
                vm.friendBean = addBean;
                // Appended at the end; resort() then moves it into its letter group and resets the
                // header flags.
                friendBeanVMList.add(vm);
                resort();
                PreferencesUtils.putString(PhoneApplication.getInstance(), "rong_friend", new Gson().toJson(friendBeanVMList));
                EventBus.getDefault().post(new FriendAddEvent());
            }
        });
    }

    // 删除好友
    public void delFriendList(final String userId) {
        if (userId == null) {
            return;
        }
        ThreadManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                if (friendList != null) {
                    for (int i = 0; i < friendList.size(); i++) {
                        // The given id is matched against mobilePhone, and only the first match in
                        // each list is removed.
                        if (friendList.get(i).mobilePhone.equals(userId)) {
                            friendList.remove(i);
                            break;
                        }
                    }
                }
                if (friendBeanVMList != null) {
                    for (int i = 0; i < friendBeanVMList.size(); i++) {
                        if (friendBeanVMList.get(i).friendBean != null
                                && friendBeanVMList.get(i).friendBean.mobilePhone.equals(userId)) {
                            friendBeanVMList.remove(i);
                            break;
                        }
                    }
                }
                // Resorting recomputes showWord, so the entry after a removed first-of-letter
                // friend becomes the new letter header.
                resort();
                // 更新缓存
                PreferencesUtils.putString(PhoneApplication.getInstance(), "rong_friend", new Gson().toJson(friendBeanVMList));
                EventBus.getDefault().post(new FriendDelEvent());
            }
        });
    }

    // 更新好友
    public void updateFriendList(final FriendBean updateBean) {
        if (updateBean == null) {
            return;
        }
        ThreadManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                // The IM library's cached name and avatar for this user are refreshed before the
                // local lists.
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(updateBean.getIMId(), updateBean.getIMName(),
                        Uri.parse(updateBean.getIMAvatar())));
                if (friendList != null) {
                    for (int i = 0; i < friendList.size(); i++) {
                        if (StringUtil.equal(friendList.get(i).mobilePhone, updateBean.mobilePhone)) {
                            // Fields are copied into the existing bean instead of replacing it;
                            // since setFriendList() puts the same bean objects into both lists,
                            // the same object may receive the copy twice.
                            friendList.get(i).copy(updateBean);
                            break;
                        }
                    }
                }
                if (friendBeanVMList != null) {
                    for (int i = 0; i < friendBeanVMList.size(); i++) {
                        if (friendBeanVMList.get(i).friendBean != null
                                && StringUtil.equal(friendBeanVMList.get(i).friendBean.mobilePhone, updateBean.mobilePhone)) {
                            friendBeanVMList.get(i).friendBean.copy(updateBean);
                            break;
                        }
                    }
                }
                resort();
                // 更新缓存
                PreferencesUtils.putString(PhoneApplication.getInstance(), "rong_friend", new Gson().toJson(friendBeanVMList));
                EventBus.getDefault().post(new FriendUpdateEvent());
            }
        });
    }


    // 排序
    private void resort() {
        // Orders by first letter; when either side has no bean or no letter the pair compares as
        // equal, and because Collections.sort is stable such ties keep their current order.
        Collections.sort(friendBeanVMList, new Comparator<FriendBeanVM>() {
            @Override
            public int compare(FriendBeanVM o1, FriendBeanVM o2) {
                if (o1.friendBean != null && o2.friendBean != null) {
                    if (o1.friendBean.namePinyinFirst != null && o2.friendBean.namePinyinFirst != null) {
                        return o1.friendBean.namePinyinFirst.compareTo(o2.friendBean.namePinyinFirst);
                    }
                    return 0;
                }
                return 0;
            }
        });
        // Marks the first entry of each letter run: letters A, A, B give showWord true, false,
        // true; entries without a letter are left untouched and do not reset the run.
        String currentWord = "";
        for (int i = 0; i < friendBeanVMList.size(); i++) {
            if (friendBeanVMList.get(i) != null && friendBeanVMList.get(i).friendBean != null
                    && friendBeanVMList.get(i).friendBean.namePinyinFirst != null) {
                if (friendBeanVMList.get(i).friendBean.namePinyinFirst.equals(currentWord)) {
                    friendBeanVMList.get(i).friendBean.showWord = false;
                } else {
                    friendBeanVMList.get(i).friendBean.showWord = true;
                    currentWord = friendBeanVMList.get(i).friendBean.namePinyinFirst;
                }
            }
        }
    }

    // 设置好友列表，初始化使用
    public void setFriendList(final ArrayList<FriendBean> friendList, final OnVMListCallback onVMListCallback) {
        // The raw list is swapped in immediately on the caller's thread, before the view models
        // are built.
        this.friendList = friendList;
        // 如果好友为空，直接回调
        if ((friendList == null || friendList.isEmpty()) && onVMListCallback != null) {
            onVMListCallback.onVMPrepared();
        }
        // 在子线程中全部创建出来，再回调
        ThreadManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                // Built in a local list and assigned to the shared field only when complete.
                ArrayList<FriendBeanVM> tempVMList = new ArrayList<>();
                if (friendList != null) {
                    for (int i = 0; i < friendList.size(); i++) {
                        // 拼音
                        String pinyin = Pinyin.toPinyin(friendList.get(i).getSortName(), "");
                        if (!TextUtils.isEmpty(pinyin)) {
                            friendList.get(i).namePinyinFirst = pinyin.substring(0, 1).toUpperCase();
                        }
                        if(friendList.get(i).namePinyinFirst.matches("[A-Z]")){
                            friendList.get(i).namePinyinFirst = friendList.get(i).namePinyinFirst.toUpperCase();// 转成大写
                        }else{
                            friendList.get(i).namePinyinFirst = "#";
                        }
                        // 构建vm
                        FriendBeanVM vm = new FriendBeanVM();
                        vm.friendBean = friendList.get(i);
                        tempVMList.add(vm);
                        // Each friend's IM name and avatar are pushed into the IM library's user
                        // cache while the list is built.
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(vm.friendBean.getIMId(), vm.friendBean.getIMName(),
                                Uri.parse(vm.friendBean.getIMAvatar())));
                    }
                }
                // 头部条目按显示顺序的反顺序插入
                tempVMList.add(0, FriendBeanVM.newGroupChat());

                int friendApplyCount = NewFriendApplyCountManager.getInstance().getCount();
                // Every header goes in at index 0, so the last inserted ends up first: group
                // verify, then new friend, then group chat, then the friends.
                tempVMList.add(0, FriendBeanVM.newNewFriend(friendApplyCount));

                int groupCount = IMGroupManager.getInstance().getGroupInviteUnreadCount();
                // The unread counts are read once here, so the header entries show the counts as
                // of this build.
                tempVMList.add(0, FriendBeanVM.newGroupVerify(groupCount));

                // 排序，赋值！
                friendBeanVMList = tempVMList;
                // Resorting the whole list also sets the showWord flags for the new friends.
                resort();

                // 调到主线程
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed; the list is built and sorted all the same.
                        if (onVMListCallback != null) {
                            onVMListCallback.onVMPrepared();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fired once the view-model list is ready.
     */
    public interface OnVMListCallback {
        void onVMPrepared();
    }
}
