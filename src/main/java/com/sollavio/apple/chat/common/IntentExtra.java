/*
 * Collects fixed string keys as public constants, so that code writing a value and code reading it
 * refer to the same literal instead of repeating it; any mismatch in spelling would make a lookup
 * come back empty.
 */
package com.sollavio.apple.chat.common;

public class IntentExtra {

    /**
     * 群ID
     */
    public static final String GROUP_ID = "group_id";
    /**
     * 群成员过滤的数据
     */
    public static final String GROUP_MEMBER_FILTERED_LIST = "group_member_filtered_list";
    /**
     * 群成员列表
     */
    public static final String GROUP_MEMBER_LIST = "group_member_list";

    /**
     * 群管理员 id
     */
    public static final String GROUP_MANAGER_ID = "group_manager_id";

    /**
     * 群名
     */
    public static final String GROUP_NAME = "group_name";

    /**
     * 群公告 进入编辑页
     */
    public static final String STR_GROUP_NOTICE = "group_notice";

    /**
     * 收到的群邀请请求列表
     */
    public static final String GROUP_VALIDATE = "group_validate";

    /**
     * 删除/转发  消息列表
     */
    public static final String FORWARD_MESSAGE_LIST = "forward_message_list";

    public static final String LIST_CAN_NOT_CHECK_ID_LIST = "list_can_not_check_id_list";

    public static final String LIST_STR_ID_LIST = "id_list";
    /**
     * Unlike the other keys, this value repeats its own constant name in upper case.
     */
    public static final String EXTRA_KEY_QRCODE = "EXTRA_KEY_QRCODE";
}
