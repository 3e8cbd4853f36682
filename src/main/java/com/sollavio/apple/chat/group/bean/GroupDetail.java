/*
 * Group data together with the group's member list.
 */
package com.sollavio.apple.chat.group.bean;

import java.util.ArrayList;

public class GroupDetail extends GroupInfo {

    // 群成员
    public ArrayList<GroupMember> listGroup;

}
