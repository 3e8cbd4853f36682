package com.sollavio.apple.chat.common;

/**
 * Group name and notice length limits.
 */
public class Constant {

    /**
     * 群名称 最小长度 2
     */
    public static final int GROUP_NAME_MIN_LENGTH = 2;

    /**
     * 群名称 最大长度 10
     */
    public static final int GROUP_NAME_MAX_LENGTH = 10;

    /**
     * 群名称 emoji最小长度4
     */
    public static final int GROUP_NAME_EMOJI_MIN_LENGTH = 4;

    /**
     * 群公告 最大长度100
     */
    public static final int GROUP_NOTICE_MAX_LENGTH = 100;
}
