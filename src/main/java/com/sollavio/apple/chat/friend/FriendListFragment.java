/*
 * Contacts tab: shows a snapshot of FriendDataManager's list through FriendListAdapter and keeps
 * it current. initView registers for EventBus and group-invite unread updates, sets up the list,
 * the search entry and the letter side bar, then loads; onDestroyView undoes both registrations.
 * Friend add, delete and update events reload a fresh copy, a refresh event only asks the manager
 * to refresh, and unread changes or onResume rewrite header counts in place. Tapping a header
 * opens its screen; tapping a friend opens the user info screen for that friend's mobile phone.
 */
package com.sollavio.apple.chat.friend;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.friend.event.ApplyCountChangeEvent;
import com.sollavio.apple.chat.friend.event.FriendAddEvent;
import com.sollavio.apple.chat.friend.event.FriendDelEvent;
import com.sollavio.apple.chat.friend.event.FriendRefreshEvent;
import com.sollavio.apple.chat.friend.event.FriendUpdateEvent;
import com.sollavio.apple.chat.friend.localsearch.FriendLocalSearchActivity;
import com.sollavio.apple.chat.friend.newfriend.NewFriendActivity;
import com.sollavio.apple.chat.friend.vm.FriendBeanVM;
import com.sollavio.apple.chat.group.GroupInviteActivity;
import com.sollavio.apple.chat.group.GroupSearchActivity;
import com.sollavio.apple.chat.group.observer.IGroupInviteUnReadObserver;
import com.sollavio.apple.chat.group.util.IMGroupManager;
import com.sollavio.apple.chat.single.ChatUserInfoActivity;
import com.sollavio.apple.view.SideBar;
import com.sollavio.base.ui.fragment.BaseFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通讯录：显示FriendDataManager的friendBeanVMList（群验证、新的朋友、群聊，再是好友），
 * 好友数据变化时重新加载，未读数变化或重新显示时更新角标
 */
public class FriendListFragment extends BaseFragment implements IGroupInviteUnReadObserver {

    private LinearLayoutManager mLayoutManager;
    private FriendListAdapter mAdapter;
    /**
     * Main-thread handler that onCountChanged uses to move work off the observer's calling thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_friend_list;
    }

    @Override
    public void initView(View view) {
        // Both registrations made here are removed in onDestroyView, so each view creation is
        // paired with one removal.
        EventBus.getDefault().register(this);
        IMGroupManager.getInstance().addGroupInviteUnReadObserver(this);
        RecyclerView rv = view.findViewById(R.id.friend_list_rv);
        mLayoutManager = new LinearLayoutManager(context);
        rv.setLayoutManager(mLayoutManager);
        mAdapter = new FriendListAdapter();
        mAdapter.setOnItemClickListener(new FriendListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(FriendBeanVM vm) {
                // Header flags are tested before friendBean, in the same order the adapter uses to
                // pick the row label.
                if (vm.isGroupVerify) {
                    GroupInviteActivity.launcher(context);
                } else if (vm.isNewFriend) {
                    NewFriendActivity.launch(context);
                } else if (vm.isGroupChat) {
                    GroupSearchActivity.launcher(context);
                } else if (vm.friendBean != null) {
                    ChatUserInfoActivity.startActivity(context, vm.friendBean.mobilePhone);
                }
            }
        });
        rv.setAdapter(mAdapter);
        view.findViewById(R.id.friend_list_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goActivity(FriendLocalSearchActivity.class);
            }
        });
        SideBar sideBar = view.findViewById(R.id.friend_list_sidebar);
        sideBar.setTextView((TextView) view.findViewById(R.id.friend_list_side_dialog));
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int position = mAdapter.getPositionForLetter(s);
                // -1 means no friend has that initial, and the list stays where it is; a found
                // position is scrolled to the top with offset 0.
                if (position > -1) {
                    mLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        loadList();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBadges();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        IMGroupManager.getInstance().removeGroupInviteUnReadObserver(this);
    }

    /**
     * 取好友列表的副本：FriendDataManager在子线程里修改它
     */
    private void loadList() {
        mAdapter.setList(new ArrayList<>(FriendDataManager.getInstance().friendBeanVMList));
        // refreshBadges runs after setList because it writes counts into the header entries of the
        // new copy.
        refreshBadges();
    }

    /**
     * 头部条目的未读数取自各自的计数
     */
    private void refreshBadges() {
        // The ArrayList copy is shallow, so these writes also change the VM objects held in
        // FriendDataManager's list. Friend rows are left alone, and the adapter never shows their
        // count.
        for (FriendBeanVM vm : mAdapter.getList()) {
            if (vm.isGroupVerify) {
                vm.unreadCount = IMGroupManager.getInstance().getGroupInviteUnreadCount();
            } else if (vm.isNewFriend) {
                vm.unreadCount = NewFriendApplyCountManager.getInstance().getCount();
            }
        }
        // Full redraw, since any header row may have changed.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCountChanged(int count) {
        // 计数可能在收消息的线程里变化，回到主线程更新
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshBadges();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendUpdateEvent event) {
        loadList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendAddEvent event) {
        loadList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendDelEvent event) {
        loadList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendRefreshEvent event) {
        // This only triggers the manager; the list here is reloaded only by the add, delete and
        // update events.
        FriendDataManager.getInstance().refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ApplyCountChangeEvent event) {
        // An apply count change only rewrites the badges, without reloading the list.
        refreshBadges();
    }
}
