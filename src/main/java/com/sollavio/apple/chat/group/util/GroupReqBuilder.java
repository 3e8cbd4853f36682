/*
 * Builds the request-parameter maps for the group API calls. Every builder starts a fresh HashMap
 * holding the signed-in user's mobilePhone and token, read from UserInfoManger at call time.
 * Group-scoped builders start from buildBasicParams, which also adds groupId, and then put one or
 * two fields of their own. Booleans are sent as 1 or 0 rather than true or false. Each call
 * returns a new map, so callers may add to it without affecting other requests.
 */
package com.sollavio.apple.chat.group.util;

import com.sollavio.apple.context.UserInfoManger;

import java.util.HashMap;
import java.util.Map;

public class GroupReqBuilder {
    /**
     * Shared base for every builder that acts on one group. groupId is stored exactly as given,
     * null included, since HashMap accepts null values.
     */
    public static Map<String, Object> buildBasicParams(String groupId) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        map.put("token", UserInfoManger.getUserInfo().token);
        map.put("groupId", groupId);
        return map;
    }

    // 验证群设置
    public static Map<String, Object> buildGroupValidateParams(String groupId, boolean ifvalidate) {
        Map<String, Object> map = buildBasicParams(groupId);
        // Example: ifvalidate true puts "ifvalidate"=1 and false puts 0; the trouble, top and
        // forbidden builders below encode their flags the same way.
        map.put("ifvalidate", ifvalidate ? 1 : 0);
        return map;
    }

    // 免打扰设置
    public static Map<String, Object> buildGroupTroubleParams(String groupId, boolean iftrouble) {
        Map<String, Object> map = buildBasicParams(groupId);
        map.put("iftrouble", iftrouble ? 1 : 0);
        return map;
    }

    //onTop设置
    public static Map<String, Object> buildGroupOnTopParams(String groupId, boolean iffront) {
        Map<String, Object> map = buildBasicParams(groupId);
        map.put("iffront", iffront ? 1 : 0);
        return map;
    }

    // 禁言设置
    public static Map<String, Object> buildGroupForbiddenParams(String groupId, String listUser, boolean ifforbidden) {
        Map<String, Object> map = buildBasicParams(groupId);
        // listUser is passed through untouched, so any joining or format of several users is left
        // to the caller.
        map.put("ifforbidden", ifforbidden ? 1 : 0);
        map.put("listUser", listUser);
        return map;
    }

    // 设置管理员
    public static Map<String, Object> buildUpdateGroupManagerParams(String groupId,
                                                                    String mobilePhone) {
        Map<String, Object> map = buildBasicParams(groupId);
        // The target manager goes under its own key because "mobilePhone" already holds the
        // caller's phone from the base map, and a second put would overwrite it.
        map.put("group_manager_mobilePhone", mobilePhone);
        return map;
    }

    //群管理发出邀请
    public static Map<String, Object> buildTryToInviteParams(String groupId, String listUser) {
        Map<String, Object> map = buildBasicParams(groupId);
        // The same kind of user string is sent here under "userList", not the "listUser" key that
        // the forbidden and create builders use.
        map.put("userList", listUser);
        return map;
    }

    //群邀请处理
    public static Map<String, Object> buildApproveInviteParams(int inviteId, boolean approve) {
        // An invite is identified by inviteId alone, so this map carries credentials but no
        // groupId.
        Map<String, Object> map = new HashMap<>();
        map.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        map.put("token", UserInfoManger.getUserInfo().token);
        map.put("inviteId", inviteId);
        map.put("approve", approve ? 1 : 0);
        return map;
    }

    //获取邀请信息
    public static Map<String, Object> buildGetInviteInfoParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        map.put("token", UserInfoManger.getUserInfo().token);
        return map;
    }

    // 请出成员
    public static Map<String, Object> buildGroupKickOutParams(String groupId, String listUser) {
        Map<String, Object> map = buildBasicParams(groupId);
        // The caller's user string goes under "kickOutUserId".
        map.put("kickOutUserId", listUser);
        return map;
    }

    // 更新群名
    public static Map<String, Object> buildUpdateGroupNameParams(String id, String newName) {
        // The id argument becomes the groupId field; only the new name is added.
        Map<String, Object> map = buildBasicParams(id);
        map.put("groupName", newName);
        return map;
    }

    // 更新群昵称
    public static Map<String, Object> buildUpdateGroupNicknameParams(String id, String newNickname) {
        Map<String, Object> map = buildBasicParams(id);
        map.put("nickname", newNickname);
        return map;
    }


    // 更新群公告
    public static Map<String, Object> buildUpdateGroupNoticeParams(String id, String notice) {
        Map<String, Object> map = buildBasicParams(id);
        map.put("announcement", notice);
        return map;
    }

    // 创建邀请群
    public static Map<String, Object> buildCreateGroupParams(String groupName, String listUser) {
        // No groupId is sent because the group does not exist yet; the initial members travel in
        // listUser.
        Map<String, Object> map = new HashMap<>();
        map.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        map.put("token", UserInfoManger.getUserInfo().token);
        map.put("groupName", groupName);
        map.put("listUser", listUser);
        return map;
    }

    //  我的群列表
    public static Map<String, Object> buildListGroupParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        map.put("token", UserInfoManger.getUserInfo().token);
        return map;
    }

    //  搜索群
    public static Map<String, Object> buildSearchGroupParams(String keyWord) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        map.put("token", UserInfoManger.getUserInfo().token);
        map.put("keyWords", keyWord);
        // Paging is fixed at page 0 with a size of 1000, so one search asks for up to 1000 matches
        // and there is no way to request later pages.
        map.put("pageNo", 0);
        map.put("pageSize", 1000);
        return map;
    }


    // 标记群邀请
    public static Map<String, Object> buildGroupSideMarkParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        map.put("token", UserInfoManger.getUserInfo().token);
        return map;
    }

    // 标记群邀请已读
    public static Map<String, Object> buildGroupMarkReadedParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        map.put("token", UserInfoManger.getUserInfo().token);
        // readed is always 1, so this builder can only mark invites as read, never as unread.
        map.put("readed", 1);
        return map;
    }

    // 删除存储的群邀请
    public static Map<String, Object> buildDeleteGroupInviteParams(int inviteId) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        map.put("token", UserInfoManger.getUserInfo().token);
        map.put("inviteId", inviteId);
        return map;
    }

    // 清除所有存储的群邀请
    public static Map<String, Object> buildClearGroupInviteParams() {
        // Carries only credentials, like the list and mark builders; which invites are cleared is
        // decided by the endpoint the map is sent to.
        Map<String, Object> map = new HashMap<>();
        map.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        map.put("token", UserInfoManger.getUserInfo().token);
        return map;
    }
}
