package com.sollavio.apple.chat.friend.vm;

import java.io.Serializable;

/**
 * Row model for the contact list. It is either a real friend or one of the special header rows,
 * which are built by the factories below with friendBean left null.
 */
public class FriendBeanVM implements Serializable, Comparable<FriendBeanVM> {
    public FriendBean friendBean;
    public boolean isGroupChat;
    public boolean isNewFriend;
    public boolean isGroupVerify;
    public int unreadCount;

    /**
     * Header row with no friendBean, so it sorts before friends under compareTo.
     */
    public static FriendBeanVM newGroupChat() {
        FriendBeanVM vm = new FriendBeanVM();
        vm.isGroupChat = true;
        return vm;
    }

    /**
     * unreadCount feeds the badge on the new-friend row.
     */
    public static FriendBeanVM newNewFriend(int unreadCount) {
        FriendBeanVM vm = new FriendBeanVM();
        vm.unreadCount = unreadCount;
        vm.isNewFriend = true;
        return vm;
    }

    public static FriendBeanVM newGroupVerify(int unreadCount) {
        FriendBeanVM vm = new FriendBeanVM();
        vm.isGroupVerify = true;
        vm.unreadCount = unreadCount;
        return vm;
    }

    @Override
    public int compareTo(FriendBeanVM o) {
        // Any row without a friend, or a null argument, reports "less than". The ordering is not
        // symmetric, so two header rows compare -1 both ways.
        if (friendBean == null || o == null || o.friendBean == null) {
            return -1;
        }
        // Throws if namePinyinFirst is null on this bean. It must be filled before sorting.
        return friendBean.namePinyinFirst.compareTo(o.friendBean.namePinyinFirst);
    }
}
