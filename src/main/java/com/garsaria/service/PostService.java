/*
 * Wraps the app's account, friend, billing and configuration requests in static calls. Each call
 * builds a form parameter list, posts it through URLConnUtils.doPost to an endpoint taken from
 * Constant, and turns the reply into a Result. Every reply is parsed by toJson as one object: its
 * boolean "flag" decides success and its "statusmsg" string is copied into the Result. When flag
 * is true, some calls also read "data" into a UserBean, UserLeft, UpgradeInfo, ServerInfo or
 * string list. Exceptions raised while parsing are caught and printed, so the call still returns
 * its Result, possibly only partly filled. The friend-list calls read the logged-in user from
 * ZXTApplication to drop that user's own entry, and the class keeps no state of its own.
 */
package com.garsaria.service;

import android.text.TextUtils;
import android.util.Log;

import com.garsaria.Constant;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.Result;
import com.garsaria.bean.ServerInfo;
import com.garsaria.bean.UpgradeInfo;
import com.garsaria.bean.UserBean;
import com.garsaria.bean.UserLeft;
import com.sollavio.apple.call.DebugLog;
import com.garsaria.util.URLConnUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static request methods and one constant; nothing is instantiated or cached between
 * calls, so each method can be called on its own from any caller that supplies the parameters.
 */
public class PostService {
    /**
     * Tag passed to DebugLog and Log in the calls below that trace their requests, so their output
     * can be filtered together.
     */
    private static final String LOGTAG = "PostService";

    /**
     * 注册
     */
    public static Result register(String phonenum, String password) {
        // Posts the phone number and password to the register URL. statusmsg is copied first, so
        // it reaches the caller even when flag is false. Success is set to true only after every
        // field of data has been read. A missing key such as rongyunToken throws, is caught and
        // printed, and leaves success not set to true and data empty, while statusmsg stays
        // filled.
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        URLConnUtils.addParam(postParams, "mobilePhone", phonenum);
        URLConnUtils.addParam(postParams, "password", password);

        String res = URLConnUtils.doPost(Constant.getRegisterUrl(), postParams);

        Result result = new Result();

        try {
            JSONObject result_obj = toJson(res);
            result.setStatusmsg(result_obj.getString("statusmsg"));
            if (result_obj.getBoolean("flag")) {
                JSONObject data = result_obj.getJSONObject("data");

                UserBean details = new UserBean();
                // The numeric id is read with getInt and turned into a string by concatenation, so
                // 42 becomes "42". A value that cannot be read as an int makes getInt throw, and
                // the remaining fields are skipped.
                details.setId(data.getInt("id") + "");
                details.setMobilePhone(data.getString("mobilePhone"));
                details.setChatUsername(data.getString("chatUsername"));
                details.setChatPassword(data.getString("chatPassword"));
                details.setToken(data.getString("token"));
                details.setRongyunToken(data.getString("rongyunToken"));

                result.setSuccess(true);
                result.setData(details);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Asks the validate-code URL to send a code for the given phone number. Only flag and
     * statusmsg are read, and data is set to null explicitly on success. registerSmsCode is the
     * call that posts such a code back as validateCode.
     */
    public static Result getSmsCode(String phonenum) {
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        URLConnUtils.addParam(postParams, "mobilePhone", phonenum);

        String res = URLConnUtils.doPost(Constant.getValidateCodeUrl(), postParams);

        Result result = new Result();

        try {
            JSONObject result_obj = toJson(res);
            result.setStatusmsg(result_obj.getString("statusmsg"));
            if (result_obj.getBoolean("flag")) {
                result.setSuccess(true);
                result.setData(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 短信注册
     */
    public static Result registerSmsCode(String phonenum, String smsCode, String password) {
        // Uses the same reply handling as register but posts validateCode along with the phone
        // number and password to a different URL. All six user fields, rongyunToken included, must
        // be present in data for success to be set.
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        URLConnUtils.addParam(postParams, "mobilePhone", phonenum);
        URLConnUtils.addParam(postParams, "validateCode", smsCode);
        URLConnUtils.addParam(postParams, "password", password);

        String res = URLConnUtils.doPost(Constant.getRegisterValidateCodeUrl(), postParams);

        Result result = new Result();

        try {
            JSONObject result_obj = toJson(res);
            result.setStatusmsg(result_obj.getString("statusmsg"));
            if (result_obj.getBoolean("flag")) {
                JSONObject data = result_obj.getJSONObject("data");

                UserBean details = new UserBean();
                details.setId(data.getInt("id") + "");
                details.setMobilePhone(data.getString("mobilePhone"));
                details.setChatUsername(data.getString("chatUsername"));
                details.setChatPassword(data.getString("chatPassword"));
                details.setToken(data.getString("token"));
                details.setRongyunToken(data.getString("rongyunToken"));

                result.setSuccess(true);
                result.setData(details);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 找回密码
     */
    public static Result find(String phonenum) {
        // Posts only the phone number. Success comes from flag alone and no data is read, so the
        // caller gets just the success state and the status text.
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        URLConnUtils.addParam(postParams, "mobilePhone", phonenum);

        String res = URLConnUtils.doPost(Constant.getFindUrl(), postParams);

        Result result = new Result();

        try {
            JSONObject result_obj = toJson(res);
            result.setStatusmsg(result_obj.getString("statusmsg"));
            if (result_obj.getBoolean("flag")) {
                result.setSuccess(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 登录
     */
    public static Result login(String phonenum, String password) {
        // Parses the same user fields as register, except that rongyunToken is optional here. All
        // other keys in data are still required before success is set.
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        URLConnUtils.addParam(postParams, "mobilePhone", phonenum);
        URLConnUtils.addParam(postParams, "password", password);

        String res = URLConnUtils.doPost(Constant.getLoginUrl(), postParams);

        Result result = new Result();

        try {
            JSONObject result_obj = toJson(res);
            result.setStatusmsg(result_obj.getString("statusmsg"));
            if (result_obj.getBoolean("flag")) {
                JSONObject data = result_obj.getJSONObject("data");

                UserBean details = new UserBean();
                details.setId(data.getInt("id") + "");
                details.setMobilePhone(data.getString("mobilePhone"));
                details.setChatUsername(data.getString("chatUsername"));
                details.setChatPassword(data.getString("chatPassword"));
                details.setToken(data.getString("token"));
                // The check looks at the raw reply text rather than at data, so the word appearing
                // anywhere in the reply leads to getString on data. If the word appears elsewhere
                // but data lacks the key, getString throws and success is not set. When the word
                // is absent, rongyunToken is simply left unset on the bean.
                if (res.contains("rongyunToken")) {
                    details.setRongyunToken(data.getString("rongyunToken"));
                }

                result.setSuccess(true);
                result.setData(details);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 充值
     */
    public static Result recharge(String phonenum, String cardNo, String password, String token) {
        // Posts the card number and card password with the user's phone and token. flag is copied
        // straight into success before statusmsg is read, so a reply with flag but no statusmsg
        // still reports its flag.
        Result result = new Result();
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        URLConnUtils.addParam(postParams, "mobilePhone", phonenum);
        URLConnUtils.addParam(postParams, "cardNo", cardNo);
        URLConnUtils.addParam(postParams, "password", password);
        URLConnUtils.addParam(postParams, "token", token);
        
        DebugLog.i(LOGTAG, "recharge");

        String res = URLConnUtils.doPost(Constant.getRechargeUrl(), postParams);

        try {
            JSONObject result_obj = toJson(res);
            result.setSuccess(result_obj.getBoolean("flag"));
            result.setStatusmsg(result_obj.getString("statusmsg"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Asks the upgrade URL whether a newer android build exists for the given version. success and
     * data start as false and null, so an exception anywhere in parsing leaves a plain failure.
     */
    public static Result upgrade(String versionStr) {
        Result result = new Result();
        result.setSuccess(false);
        result.setData(null);

        // A null or empty versionStr is sent as "1.0". For example, "" posts version=1.0 and "2.3"
        // posts version=2.3; the platform field is always "android".
        String versionStrTemp = "1.0";
        if (!TextUtils.isEmpty(versionStr)) {
            versionStrTemp = versionStr;
        }
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        URLConnUtils.addParam(postParams, "version", versionStrTemp);
        URLConnUtils.addParam(postParams, "platform", "android");

        String res = URLConnUtils.doPost(Constant.getUpgradeUrl(), postParams);

        try {
            JSONObject obj = toJson(res);
            // The boxed Boolean is unboxed in the if below. getBoolean returns a primitive, so it
            // is never null here.
            Boolean isSuccess = false;
            isSuccess = obj.getBoolean("flag");
            if (isSuccess) {
                UpgradeInfo upgradeDetailInfo = new UpgradeInfo();
                // On this endpoint data is a plain string holding the download URL, and version
                // sits at the top level beside flag, not inside data.
                String upgradeUrl = obj.getString("data");
                upgradeDetailInfo.setUpgradeUrl(upgradeUrl);

                String newVersion = obj.getString("version");
                upgradeDetailInfo.setUpgradeVersion(newVersion);
                result.setData(upgradeDetailInfo);
            }

            // success is written only after data is built. A reply with flag true but no version
            // throws before this line, so success stays false and data stays null.
            result.setSuccess(isSuccess);
            result.setStatusmsg(obj.getString("statusmsg"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts the phone number and token to the logout URL. success mirrors flag and starts false in
     * case flag cannot be read.
     */
    public static Result logout(String phonenum, String token) {
        Result result = new Result();
        result.setSuccess(false);

        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        URLConnUtils.addParam(postParams, "mobilePhone", phonenum);
        URLConnUtils.addParam(postParams, "token", token);
        
        DebugLog.i(LOGTAG, "logout");

        String res = URLConnUtils.doPost(Constant.getLogoutUrl(), postParams);

        try {
            JSONObject result_obj = toJson(res);
            result.setSuccess(result_obj.getBoolean("flag"));
            result.setStatusmsg(result_obj.getString("statusmsg"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches the user's remaining balance. Only when flag is true is data read into a UserLeft
     * holding the type, the number and a display string. statusmsg is read in every case that gets
     * past the flag check.
     */
    public static Result userleft(String phonenum, String token) {
        Result result = new Result();
        result.setSuccess(false);

        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        URLConnUtils.addParam(postParams, "mobilePhone", phonenum);
        URLConnUtils.addParam(postParams, "token", token);
        
        DebugLog.i(LOGTAG, "userleft");

        String res = URLConnUtils.doPost(Constant.getUserleftUrl(), postParams);

        try {
            JSONObject result_obj = toJson(res);
            if (result_obj.getBoolean("flag")) {
                JSONObject data = result_obj.getJSONObject("data");

                UserLeft details = new UserLeft();

                // the field holding the remaining amount depends on the type
                int userLeftTypeVal = data.getInt("type");
                // Stays 0 for a type outside 0 to 2. In that case no display string is set, but
                // the type, the 0 value and success are still stored.
                int userLeftVal = 0;
                // Types 0 and 2 give minutes and type 1 gives days, with the unit appended in
                // Chinese. For example, type 1 with day 30 stores 30 and "30天", and type 2 with
                // minute 45 stores 45 and "45分钟". Type 0 reads initMinute rather than minute.
                switch (userLeftTypeVal) {
                    case 0:
                        userLeftVal = data.getInt("initMinute");
                        details.setUserLeftLeftValStr((userLeftVal + "分钟"));
                        break;
                    case 1:
                        userLeftVal = data.getInt("day");
                        details.setUserLeftLeftValStr((userLeftVal + "天"));
                        break;
                    case 2:
                        userLeftVal = data.getInt("minute");
                        details.setUserLeftLeftValStr((userLeftVal + "分钟"));
                        break;
                    default:
                        break;
                }

                details.setUserLeftType(userLeftTypeVal);
                details.setUserLeftLeftVal(userLeftVal);

                result.setData(details);
                result.setSuccess(true);
            }
            // statusmsg is read last. If it is missing, the data and success already set above
            // stay in place while the exception is printed.
            result.setStatusmsg(result_obj.getString("statusmsg"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts the call request: the account phone, the local and friend numbers, the token and the
     * chosen server value. Only flag and statusmsg come back, and success starts false.
     */
    public static Result usercall(String phonenum, String local, String remote, String token,
                                  String ser) {
        Result result = new Result();
        result.setSuccess(false);

        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        URLConnUtils.addParam(postParams, "mobilePhone", phonenum);
        URLConnUtils.addParam(postParams, "localMobilePhone", local);
        URLConnUtils.addParam(postParams, "friendMobilePhone", remote);
        URLConnUtils.addParam(postParams, "token", token);
        URLConnUtils.addParam(postParams, "server", ser);
        
        DebugLog.i(LOGTAG, "usercall");

        String res = URLConnUtils.doPost(Constant.getUsercallUrl(), postParams);

        try {
            JSONObject result_obj = toJson(res);
            result.setSuccess(result_obj.getBoolean("flag"));
            result.setStatusmsg(result_obj.getString("statusmsg"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts with no parameters. When flag is true, data must be an array whose items are read as
     * strings into a list in reply order, so two entries give a list of size two.
     */
    public static Result getAdvertisement() {
        Result result = new Result();
        result.setSuccess(false);

        // A null parameter list is handed to doPost here, since this request sends no fields.
        String res = URLConnUtils.doPost(Constant.getAdvertisementUrl(), null);

        try {
            JSONObject result_obj = toJson(res);
            boolean flag = result_obj.getBoolean("flag");
            if (flag) {
                JSONArray data = result_obj.getJSONArray("data");
                int length = data.length();
                ArrayList<String> advUrls = new ArrayList<String>(length);
                for (int i = 0; i < length; i++) {
                    String advUrl = data.getString(i);
                    advUrls.add(advUrl);
                }

                result.setData(advUrls);
            }
            // setData happens before setSuccess, so a failed array read jumps to the handler and
            // leaves success false and data unset.
            result.setSuccess(flag);
            result.setStatusmsg(result_obj.getString("statusmsg"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads data as an array of objects, each of which needs name, value and usable. One entry
     * missing a key aborts the whole list, keeping success false and data unset.
     */
    public static Result getServerList() {
        Result result = new Result();
        result.setSuccess(false);

        String res = URLConnUtils.doPost(Constant.getServerlistUrl(), null);
        try {
            JSONObject result_obj = toJson(res);
            boolean flag = result_obj.getBoolean("flag");
            if (flag) {
                JSONArray data = result_obj.getJSONArray("data");
                int length = data.length();
                // Sized from the array length, so the list ends with exactly one ServerInfo per
                // entry, in reply order.
                ArrayList<ServerInfo> serverInfo = new ArrayList<ServerInfo>(length);
                for (int i = 0; i < length; i++) {
                    JSONObject data_o = data.getJSONObject(i);
                    ServerInfo serverDetailInfo = new ServerInfo();
                    String nameV = data_o.getString("name");
                    serverDetailInfo.setServerName(nameV);

                    String valueV = data_o.getString("value");
                    serverDetailInfo.setServerVal(valueV);

                    Boolean usableV = data_o.getBoolean("usable");
                    serverDetailInfo.setServerUsable(usableV);

                    serverInfo.add(serverDetailInfo);
                }

                result.setData(serverInfo);
            }
            result.setSuccess(flag);
            result.setStatusmsg(result_obj.getString("statusmsg"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts the old password as password and the new one as newPassword, together with the token.
     * data is read as a string even when flag is false. Because success and statusmsg are set
     * first, a reply without data keeps them, and only data is left unset.
     */
    public static Result resetPassword(String phone, String accessToken, String oldPwd, String newPwd) {
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        URLConnUtils.addParam(postParams, "mobilePhone", phone);
        URLConnUtils.addParam(postParams, "token", accessToken);
        URLConnUtils.addParam(postParams, "password", oldPwd);
        URLConnUtils.addParam(postParams, "newPassword", newPwd);
        
        DebugLog.i(LOGTAG, "resetPassword");

        String res = URLConnUtils.doPost(Constant.getResetPwdUrl(), postParams);

        Result result = new Result();

        try {
            JSONObject result_obj = toJson(res);
            boolean flag = result_obj.getBoolean("flag");
            result.setSuccess(flag);
            result.setStatusmsg(result_obj.getString("statusmsg"));
            result.setData(result_obj.getString("data"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Fetches the friend list. success and statusmsg are set before the array is parsed, so a
     * missing key in any entry can leave success true with no data at all.
     */
    public static Result getFriends(String phonenum, String token) {
        DebugLog.i(LOGTAG, "getFriends:" + phonenum);
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        URLConnUtils.addParam(postParams, "mobilePhone", phonenum);
        URLConnUtils.addParam(postParams, "token", token);
        String res = URLConnUtils.doPost(Constant.getFriendListUrl(), postParams);

        Result result = new Result();
        // Filled only with entries other than the current user, so it can be empty even when
        // success is true.
        List<UserBean> list = new ArrayList<UserBean>();

        try {
            JSONObject result_obj = toJson(res);
            boolean flag = result_obj.getBoolean("flag");
            result.setStatusmsg(result_obj.getString("statusmsg"));
            result.setSuccess(flag);
            if (flag) {
                JSONArray data = result_obj.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject tmpObj = data.getJSONObject(i);

                    UserBean details = new UserBean();
                    String mobileTmp = tmpObj.getString("mobilePhone");
                    // Here id is the entry's phone number, unlike register and addFriend, which
                    // store the numeric id.
                    details.setId(tmpObj.getString("mobilePhone"));

                    // The current user is looked up once per entry. With no logged-in user the
                    // comparison string is empty, so only an entry with an empty phone number
                    // would be dropped.
                    UserBean theUser = ZXTApplication.getInstance().getUserBean();
                    String mobileCurUser = "";
                    if (theUser != null) {
                        mobileCurUser = theUser.getMobilePhone();
                    }
                    // 好友列表中的 不包含自己
                    if (!mobileCurUser.equals(mobileTmp)) {
                        details.setMobilePhone(tmpObj.getString("mobilePhone"));
                        details.setChatUsername(tmpObj.getString("chatUsername"));
                        details.setChatPassword(tmpObj.getString("chatPassword"));
                        details.setToken(tmpObj.getString("token"));
                        details.setRongyunToken(tmpObj.getString("rongyunToken"));
                        details.setNickName(tmpObj.getString("nickName"));
                        // Each kept entry must also carry nickName and remark; a missing one
                        // throws and abandons the rest of the list.
                        details.setRemarkName(tmpObj.getString("remark"));

                        list.add(details);
                    }
                }

                result.setData(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 搜索朋友
     */
    public static Result searchFriends(String phonenum, String token, String name) {
        // Posts the search text as name and parses the matches like getFriends, again dropping the
        // current user, but reads no remark.
        DebugLog.i(LOGTAG, "searchFriends:" + phonenum);
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        URLConnUtils.addParam(postParams, "mobilePhone", phonenum);
        URLConnUtils.addParam(postParams, "token", token);
        URLConnUtils.addParam(postParams, "name", name);
        String res = URLConnUtils.doPost(Constant.getFriendSearchUrl(), postParams);

        Result result = new Result();
        List<UserBean> list = new ArrayList<UserBean>();

        try {
            JSONObject result_obj = toJson(res);
            boolean flag = result_obj.getBoolean("flag");
            result.setSuccess(flag);
            result.setStatusmsg(result_obj.getString("statusmsg"));
            if (flag) {
                JSONArray data = result_obj.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject tmpObj = data.getJSONObject(i);

                    UserBean details = new UserBean();
                    // id is set before the filter, so beans for the current user get an id too,
                    // but they are never added to the list.
                    details.setId(tmpObj.getString("mobilePhone"));

                    String mobileTmp = tmpObj.getString("mobilePhone");
                    UserBean theUser = ZXTApplication.getInstance().getUserBean();
                    String mobileCurUser = "";
                    if (theUser != null) {
                        mobileCurUser = theUser.getMobilePhone();
                    }
                    // 好友列表中的 不包含自己
                    if (!mobileCurUser.equals(mobileTmp)) {
                        details.setMobilePhone(mobileTmp);
                        details.setChatUsername(tmpObj.getString("chatUsername"));
                        details.setChatPassword(tmpObj.getString("chatPassword"));
                        details.setToken(tmpObj.getString("token"));
                        details.setRongyunToken(tmpObj.getString("rongyunToken"));
                        details.setNickName(tmpObj.getString("nickName"));

                        list.add(details);
                    }
                }

                result.setData(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 添加好友
     */
    public static Result addFriend(String phonenum, String token, String friend) {
        // Posts the friend to add. When flag is true, data is an array of user objects parsed with
        // the numeric id and without nickName or remark. The current user is not filtered out
        // here.
        DebugLog.i(LOGTAG, "addFriend:" + phonenum);
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        URLConnUtils.addParam(postParams, "mobilePhone", phonenum);
        URLConnUtils.addParam(postParams, "token", token);
        URLConnUtils.addParam(postParams, "friend", friend);
        String res = URLConnUtils.doPost(Constant.addFriendUrl(), postParams);

        Result result = new Result();
        List<UserBean> list = new ArrayList<UserBean>();
        try {
            JSONObject result_obj = toJson(res);
            result.setSuccess(result_obj.getBoolean("flag"));
            result.setStatusmsg(result_obj.getString("statusmsg"));

            if (result_obj.getBoolean("flag")) {
                JSONArray data = result_obj.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject tmpObj = data.getJSONObject(i);
                    UserBean details = new UserBean();
                    details.setId(tmpObj.getInt("id") + "");
                    details.setMobilePhone(tmpObj.getString("mobilePhone"));
                    details.setChatUsername(tmpObj.getString("chatUsername"));
                    details.setChatPassword(tmpObj.getString("chatPassword"));
                    details.setToken(tmpObj.getString("token"));
                    details.setRongyunToken(tmpObj.getString("rongyunToken"));
                    list.add(details);
                }
                result.setData(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除好友
     */
    public static Result deleteFriend(String phonenum, String token, String friend) {
        // Posts the friend to remove. When flag is true, data is an array like the getFriends
        // reply, filtered the same way, but no id is set on the beans.
        DebugLog.i(LOGTAG, "deleteFriend:" + phonenum);
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        URLConnUtils.addParam(postParams, "mobilePhone", phonenum);
        URLConnUtils.addParam(postParams, "token", token);
        URLConnUtils.addParam(postParams, "friend", friend);
        String res = URLConnUtils.doPost(Constant.getDeleteFriendUrl(), postParams);

        Result result = new Result();
        List<UserBean> list = new ArrayList<UserBean>();
        try {
            JSONObject result_obj = toJson(res);
            result.setSuccess(result_obj.getBoolean("flag"));
            result.setStatusmsg(result_obj.getString("statusmsg"));

            if (result_obj.getBoolean("flag")) {
                JSONArray data = result_obj.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject tmpObj = data.getJSONObject(i);
                    UserBean details = new UserBean();

                    UserBean theUser = ZXTApplication.getInstance().getUserBean();

                    String mobileTmp = tmpObj.getString("mobilePhone");
                    String mobileCurUser = "";
                    if (theUser != null) {
                        mobileCurUser = theUser.getMobilePhone();
                    }
                    // 好友列表中的 不包含自己
                    if (!mobileCurUser.equals(mobileTmp)) {
                        details.setMobilePhone(tmpObj.getString("mobilePhone"));
                        details.setNickName(tmpObj.getString("nickName"));
                        details.setRemarkName(tmpObj.getString("remark"));
                        details.setChatUsername(tmpObj.getString("chatUsername"));
                        details.setChatPassword(tmpObj.getString("chatPassword"));
                        details.setToken(tmpObj.getString("token"));
                        details.setRongyunToken(tmpObj.getString("rongyunToken"));
                        list.add(details);
                    }
                }
                result.setData(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 设置好友备注名
     */
    public static Result remarkName(String phonenum, String token, String friend, String remarkname) {
        // Sets the remark for one friend. statusmsg is copied and logged first, and success is set
        // to true only when flag is true.
        DebugLog.i(LOGTAG, "remarkName:" + phonenum + "friend:" + friend);
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        URLConnUtils.addParam(postParams, "mobilePhone", phonenum);
        URLConnUtils.addParam(postParams, "token", token);
        URLConnUtils.addParam(postParams, "friend", friend);
        URLConnUtils.addParam(postParams, "remark", remarkname);
        String res = URLConnUtils.doPost(Constant.getRemarkFriendUrl(), postParams);
        Result result = new Result();
        try {
            JSONObject result_obj = toJson(res);
            result.setStatusmsg(result_obj.getString("statusmsg"));
            DebugLog.i(LOGTAG, "remarkName:" + result_obj.getString("statusmsg"));
            if (result_obj.getBoolean("flag")) {
                result.setSuccess(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 修改昵称
     */
    public static Result updateName(String phonenum, String token, String name) {
        // Posts the new nickname under nickName. Reply handling matches remarkName: statusmsg is
        // copied and logged, and success is set to true only when flag is true.
        DebugLog.i(LOGTAG, "addFriend:" + phonenum);
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        URLConnUtils.addParam(postParams, "mobilePhone", phonenum);
        URLConnUtils.addParam(postParams, "token", token);
        URLConnUtils.addParam(postParams, "nickName", name);
        String res = URLConnUtils.doPost(Constant.getUpdataNickNameUrl(), postParams);
        Result result = new Result();
        try {
            JSONObject result_obj = toJson(res);
            result.setStatusmsg(result_obj.getString("statusmsg"));
            DebugLog.i(LOGTAG, "updateName statusmsg = " + result_obj.getString("statusmsg"));
            if (result_obj.getBoolean("flag")) {
                result.setSuccess(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询直拨号
     */
    public static Result queryDirectCall(String phonenum, String token, String server) {
        // Posts the phone number, token and server to the direct-call URL and reports only flag
        // and statusmsg; no data is read.
        DebugLog.i(LOGTAG, "queryDirectCall");
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        URLConnUtils.addParam(postParams, "mobilePhone", phonenum);
        URLConnUtils.addParam(postParams, "token", token);
        URLConnUtils.addParam(postParams, "server", server);
        String res = URLConnUtils.doPost(Constant.getDirectCallUrl(), postParams);

        Result result = new Result();
        try {
            JSONObject result_obj = toJson(res);
            result.setStatusmsg(result_obj.getString("statusmsg"));
            if (result_obj.getBoolean("flag")) {
                result.setSuccess(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询本地号码
     */
    public static Result checkMobile(String phonenum, String token, String phones) {
        // Sends the phones string with the account's phone number and token. When flag is true, it
        // reads data as an array of strings into the result list.
        DebugLog.i(LOGTAG, "checkMobile:" + phonenum + "--->phones:" + phones);
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        URLConnUtils.addParam(postParams, "mobilePhone", phonenum);
        URLConnUtils.addParam(postParams, "token", token);
        URLConnUtils.addParam(postParams, "phones", phones);
        String res = URLConnUtils.doPost(Constant.getCheckMobileUrl(), postParams);


        // The raw reply is logged before parsing, so it shows up even when toJson throws.
        DebugLog.i(LOGTAG, "checkMobile res=" + res);

        Result result = new Result();
        List<String> list = new ArrayList<String>();
        try {
            JSONObject result_obj = toJson(res);
            result.setSuccess(result_obj.getBoolean("flag"));
            result.setStatusmsg(result_obj.getString("statusmsg"));

            if (result_obj.getBoolean("flag")) {
                JSONArray data = result_obj.getJSONArray("data");
                // getJSONArray throws rather than returning null when data is absent or not an
                // array, so the exception handler covers those cases.
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        String mobile = data.getString(i);
                        // Each returned number is also written to the Android log under the class
                        // tag.
                        Log.i(LOGTAG, mobile);
                        list.add(mobile);
                    }
                }
                result.setData(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询节费详情
     */
    public static Result querySavePrice(String phonenum, String token, String startStr, String endStr) {
        // Posts the phone number and token, logs statusmsg, and sets success to true only when
        // flag is true; no data is read from the reply.
        DebugLog.i(LOGTAG, "querySavePrice:" + phonenum);
        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        URLConnUtils.addParam(postParams, "mobilePhone", phonenum);
        URLConnUtils.addParam(postParams, "token", token);
        String res = URLConnUtils.doPost(Constant.getUpdataNickNameUrl(), postParams);

        Result result = new Result();
        try {
            JSONObject result_obj = toJson(res);
            result.setStatusmsg(result_obj.getString("statusmsg"));
            DebugLog.i(LOGTAG, "querySavePrice statusmsg = " + result_obj.getString("statusmsg"));
            if (result_obj.getBoolean("flag")) {
                result.setSuccess(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Follows the same pattern as getAdvertisement: it sends no parameters and, when flag is true,
     * reads data as an array of strings added to the list in order.
     */
    public static Result getGDLine() {
        Result result = new Result();
        result.setSuccess(false);

        String res = URLConnUtils.doPost(Constant.getGDLineUrl(), null);
        try {
            JSONObject result_obj = toJson(res);
            boolean flag = result_obj.getBoolean("flag");
            if (flag) {
                JSONArray data = result_obj.getJSONArray("data");
                int length = data.length();
                ArrayList<String> gdLineInfo = new ArrayList<String>(length);
                for (int i = 0; i < length; i++) {
                    String gdLine = data.getString(i);
                    gdLineInfo.add(gdLine);
                }

                result.setData(gdLineInfo);
            }
            result.setSuccess(flag);
            result.setStatusmsg(result_obj.getString("statusmsg"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Parses the whole reply as one JSON object. Text that is not a JSON object throws
     * JSONException, which each caller here catches through its Exception handler.
     */
    public static JSONObject toJson(String value) throws JSONException {
        return new JSONObject(value);
    }
}
