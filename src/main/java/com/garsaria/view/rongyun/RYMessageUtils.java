/*
 * Static flags saying whether a chat list or chat screen is between resume and stop.
 */
package com.garsaria.view.rongyun;

public class RYMessageUtils {

	public static boolean isMessageListResume = false;

	public static boolean isMessageChatResume = false;

	public static boolean isResume() {
		return isMessageListResume || isMessageChatResume;
	}

}
