/*
 * Holds the preference keys, the SIP server host, the call-mode choices and the relative paths of
 * the app's HTTP endpoints. Each URL getter builds a full endpoint address on every call by asking
 * ZXTApplication for the currently selected server and appending one of the path constants.
 * Nothing is cached, so a change of the selected server shows up in the next URL built.
 */
package com.garsaria;

import com.garsaria.application.ZXTApplication;

public class Constant
{
	/** 不再提醒 */
	public static final String NOT_ALERT_AGAIN = "not_alert_again";
	/** SIP服务器地址 */
	public static final String SIP_HOST = "203.0.113.10";
	/** 融云token */
	public static final String RONG_YUN_TOKEN = "yongyuntoken";
	/** 回拨或者直拨 */
	public static final String CALL_WAY = "callway";
	
	/** 线路类型 */
	public static final String LINE_INFO = "lineInfo";
	/** 服务器内容 */
	public static final String SERVER_INFO = "serverInfo";
	/** 拨打手机号码 */
	public static final String PHONENUM = "phonenum";
	/** 不提示是否更新新版本 */
	public static final String NOUPGRADE_VER = "noupgradever";
	/** 存放于sd上根目录 */
	public static final String SAVE_FOLDER = "/gdzxt";

	/** 拨打电话的方式 */
	public enum CallWaySelect {
		/**
		 * Three ways a call can be placed: by callback, by direct dial, or by asking each time.
		 */
		CALLBACK, CALLDIRECT, ALWAYSSELECT
	}

	/* http协议 */
	public static final String HTTP = "http://";
	/** 服务器地址 */
	public static final String NORTH_HOST = "http://callhost.example/";
	/** 服务器地址 */
	public static final String SH_HOST = "http://callhost.example/";
	/** 验证码 */
	public static final String GET_VALIDATE_CODE = "appservice/user/validateCode";
	/** 注册验证码 */
	public static final String REGISTER_VALIDATE_CODE = "appservice/user/registerValidateCode";
	/** 注册 */
	public static final String REGISTER = "appservice/user/register";
	/** 用户登陆 */
	public static final String LOGIN = "appservice/user/login";
	/** 找回密码 */
	public static final String FIND = "appservice/user/find";
	/** 充值 */
	public static final String RECHARGE = "appservice/card/recharge";
	/** 线路 */
	public static final String GD_LINE = "appservice/service/callers";
	/** 升级 */
	public static final String UPGRADE = "appservice/service/update";
	/** 退出登陆 */
	public static final String LOGUOUT = "appservice/user/logout";
	/** 用户余额 */
	public static final String USERLEFT = "appservice/card/balance";
	/** 用户呼叫 */
	public static final String USERCALL = "appservice/user/call";
	/** 广告 */
	public static final String ADVERTISEMENT = "appservice/service/advertisement";
	/** 服务器列表地址 */
	public static final String SERVERLIST = "appservice/server/list";
	/** 重置密码 */
	public static final String RESET_PWD = "appservice/user/resetPassword";
	/** 添加好友 */
	public static final String ADD_FRIEND = "appservice/friend/add";
	/** 好友列表 */
	public static final String FRIEND_LIST = "appservice/friend/list";
	/** 查询好友 */
	public static final String FRIEND_SERACH = "appservice/friend/search";
	/** 修改昵称 */
	public static final String UPDATA_NICK = "appservice/user/update";
	/** 直拨 */
	public static final String DIRECT_CALL = "appservice/user/directCall";
	/** 删除好友 */
	public static final String DELETE_FRIEND = "appservice/friend/delete";
	/** 备注好友 */
	public static final String REMARK_NAME = "appservice/user/remark";
	/** 检查手机号是否已注册 */
	public static final String CHECK_MOBILE = "appservice/friend/check";

	/**
	 * Every getter below follows this pattern: the selected server string plus a relative path
	 * with no leading slash. The server value must therefore end in a slash; for example, a server
	 * ending in "/" joined with LOGIN yields ".../appservice/user/login", while a server without
	 * the trailing slash would run the host straight into "appservice".
	 */
	public static String getValidateCodeUrl() {
		// Read on each call rather than stored, so the result follows whichever server is selected
		// at that moment.
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + GET_VALIDATE_CODE;
		return urlStr;
	}

	public static String getRegisterValidateCodeUrl() {
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + REGISTER_VALIDATE_CODE;
		return urlStr;
	}

	public static String getRegisterUrl() {
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + REGISTER;
		return urlStr;
	}

	public static String getLoginUrl() {
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + LOGIN;
		return urlStr;
	}

	public static String getFindUrl() {
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + FIND;
		return urlStr;
	}

	public static String getRechargeUrl() {
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + RECHARGE;
		return urlStr;
	}

	public static String getUpgradeUrl() {
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + UPGRADE;
		return urlStr;
	}

	public static String getLogoutUrl() {
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + LOGUOUT;
		return urlStr;
	}

	public static String getUserleftUrl() {
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + USERLEFT;
		return urlStr;
	}

	public static String getUsercallUrl() {
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + USERCALL;
		return urlStr;
	}

	public static String getAdvertisementUrl() {
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + ADVERTISEMENT;
		return urlStr;
	}

	public static String getServerlistUrl() {
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + SERVERLIST;
		return urlStr;
	}

	public static String getResetPwdUrl() {
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + RESET_PWD;
		return urlStr;
	}

	/**
	 * Unlike its siblings this builder has no "get" prefix, but it works the same way, with
	 * ADD_FRIEND as the path.
	 */
	public static String addFriendUrl() {
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + ADD_FRIEND;
		return urlStr;
	}

	public static String getFriendListUrl() {
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + FRIEND_LIST;
		return urlStr;
	}

	public static String getFriendSearchUrl() {
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + FRIEND_SERACH;
		return urlStr;
	}

	public static String getUpdataNickNameUrl() {
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + UPDATA_NICK;
		return urlStr;
	}

	public static String getDirectCallUrl() {
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + DIRECT_CALL;
		return urlStr;
	}

	public static String getDeleteFriendUrl() {
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + DELETE_FRIEND;
		return urlStr;
	}

	public static String getRemarkFriendUrl() {
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + REMARK_NAME;
		return urlStr;
	}

	public static String getCheckMobileUrl() {
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + CHECK_MOBILE;
		return urlStr;
	}

	/**
	 * Builds the URL for the line (callers) list, using the GD_LINE path.
	 */
	public static String getGDLineUrl() {
		String serVal = ZXTApplication.getInstance().getSelectServer();
		String urlStr = serVal + GD_LINE;
		return urlStr;
	}
}
