/*
 * Keeps the signed-in user as one static UserBean, backed by the "Cache_Key_UserInfo" cache entry.
 * getUserInfo loads it lazily from JSON, while setUserInfo and save(UserBean) change it and write
 * it back. logout drops it and overwrites the cache and the saved credentials with empty values.
 */
package com.sollavio.apple.context;

import android.text.TextUtils;

import com.sollavio.apple.PhoneApplication;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.base.utils.CacheUtil;
import com.sollavio.base.utils.JsonUtil;
import com.sollavio.base.utils.PreferencesUtils;

import io.rong.imkit.RongIM;

/**
 * 登录管理器
 */
public class UserInfoManger {

    private static UserBean userInfo;

    /**
     * 是否已登录
     */
    public static boolean isLogin() {
        userInfo = getUserInfo();
        // The user counts as logged in only when both token and id are non-empty. Reading through
        // getUserInfo first means this check never sees a null bean.
        return !TextUtils.isEmpty(userInfo.token) && !TextUtils.isEmpty(userInfo.id);
    }

    /**
     * 获取当前用户
     */
    public static UserBean getUserInfo() {
        if(userInfo == null) {
            synchronized(UserBean.class) {
                if(userInfo == null) {
                    String cacheStr = CacheUtil.getInstance().getString("Cache_Key_UserInfo");
                    // A missing cache entry and JSON that yields null both end up as a fresh
                    // UserBean, so callers always get a non-null object.
                    if (TextUtils.isEmpty(cacheStr)) {
                        userInfo = new UserBean();
                    } else {
                        userInfo = JsonUtil.fromJson(cacheStr, UserBean.class);
                    }
                    //异常情况
                    if (userInfo == null) {
                        userInfo = new UserBean();
                    }
                }
            }
        }
        return userInfo;
    }

    public static void save(){
        // Serializes whatever bean is held at the moment, so call it after changing fields, or the
        // change is not in the cache on the next load.
        CacheUtil.getInstance().put("Cache_Key_UserInfo", JsonUtil.toJSON(userInfo));
    }

    /**
     * 刷新用户信息
     */
    public static synchronized void setUserInfo(UserBean userInfo) {
        UserInfoManger.userInfo = userInfo;
        //saveData
        save();
    }

    /**
     * 退出登录
     */
    public static void logout() {
        // Clearing the field forces the next getUserInfo to reload from the cache, which is then
        // overwritten with an empty bean's JSON.
        userInfo = null;
        RongIM.getInstance().logout();
        //刷新清除
        CacheUtil.getInstance().put("Cache_Key_UserInfo", JsonUtil.toJSON(new UserBean()));
        PreferencesUtils.putString(PhoneApplication.getInstance(), "sp_phone", "");
        PreferencesUtils.putString(PhoneApplication.getInstance(), "sp_password", "");
        PreferencesUtils.putString(PhoneApplication.getInstance(), "sp_userid", "");
        PreferencesUtils.putString(PhoneApplication.getInstance(), "sp_token", "");
        PreferencesUtils.putString(PhoneApplication.getInstance(), "sp_rytoken", "");
    }

    //刷新资料，账户
    public static synchronized void save(UserBean user) {
        // Copies only profile and privacy fields; token, id and mobilePhone are not touched, so a
        // profile update keeps the login state.
        userInfo = getUserInfo();
        userInfo.nickName = user.nickName;
        userInfo.avatar = user.avatar;
        userInfo.remarkName = user.remarkName;
        userInfo.remark = user.remark;
        userInfo.myid = user.myid;
        userInfo.sex = user.sex;
        userInfo.addmeset = user.addmeset;
        userInfo.joingroupset = user.joingroupset;

        userInfo.sign = user.sign;
        userInfo.refreshpyq = user.refreshpyq;
        userInfo.seeintime = user.seeintime;
        userInfo.ifcansee = user.ifcansee;
        //saveData
        save();
    }
}
