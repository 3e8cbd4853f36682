package com.sollavio.apple.retrofit;

import com.sollavio.apple.card.model.DynamicInfo;
import com.sollavio.apple.chat.friend.vm.ApplyBean;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.chat.group.bean.GroupDetail;
import com.sollavio.apple.chat.group.bean.GroupInfo;
import com.sollavio.apple.chat.group.bean.GroupInviteInfo;
import com.sollavio.apple.chat.single.Collect;
import com.sollavio.apple.circle.model.ItemBanner;
import com.sollavio.apple.circle.model.ItemCircle;
import com.sollavio.apple.circle.model.ItemPersonalCircle;
import com.sollavio.apple.circle.model.ItemSetLimit;
import com.sollavio.apple.circle.model.ItemTag;
import com.sollavio.apple.card.model.PaperInfo;
import com.sollavio.apple.card.model.RichInfo;
import com.sollavio.apple.context.AppConfig;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.ChargeCard;
import com.sollavio.apple.home.bean.ChargeLog;
import com.sollavio.apple.home.bean.ContactBanner;
import com.sollavio.apple.home.bean.PayRecordList;
import com.sollavio.apple.home.bean.ServerInfoData;
import com.sollavio.apple.home.bean.UserBalance;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.home.bean.Version;
import com.sollavio.apple.mine.model.Notice;
import com.sollavio.base.pay.weixin.WeiXinPayInfo;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Static entry points for every backend call: each one builds its request through ApiManager and
 * hands the resulting Observable to the observer's bindObed, so callers never touch Retrofit
 * directly.
 */
public class Api {

    public static void getServerList(EntityOb<List<ServerInfoData>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).getServerList());
    }

    public static void gdContact(EntityOb<List<String>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).gdContact());
    }

    public static void checkVersion(BaseOb<Version> observer) {
        // The version string sent here is fixed in code and must be changed by hand alongside the
        // app's own version; the reply maps straight to Version without the BasicResponse wrapper.
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).checkVersion("3.0.3", "android"));
    }

    public static void getLocation(String mobile, BaseOb<String> observer) {
        // The absolute URL passed through @Url overrides the configured base URL for this single
        // request; the reply is read as a raw String by the scalars converter, not parsed as a
        // BasicResponse.
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).getLocation(AppConfig.serverUrl("https://tcc.taobao.com/cc/json/mobile_tel_segment.htm"), mobile));
    }

    public static void getBannerImages(EntityOb<List<ContactBanner>> observer) {
        // The banner type key is fixed; a different screen density or slot needs a different key
        // rather than a parameter.
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).getBannerImages("zhuye_banner_1080"));
    }

    public static void getContactBannerList(Map<String, Object> params, EntityOb<List<ContactBanner>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).getContactBanner(params));
    }

    public static void directCall(Map<String, Object> params, EntityOb<String> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).directCall(params));
    }

    public static void callbackCall(Map<String, Object> params, EntityOb<String> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).callbackCall(params));
    }

    public static void updateUser(Map<String, Object> params, EntityOb<UserBean> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).updateUser(params));
    }

    public static void deleteFriend(Map<String, Object> params, EntityOb<Object> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).deleteFriend(params));
    }

    public static void addBlack(Map<String, Object> params, EntityOb<List<UserBean>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).addBlack(params));
    }

    public static void deleteBlack(Map<String, Object> params, EntityOb<List<UserBean>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).deleteBlack(params));
    }

    public static void remark(Map<String, Object> params, EntityOb<String> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).remark(params));
    }

    public static void getBlackList(Map<String, Object> params, EntityOb<List<UserBean>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).getBlackList(params));
    }

    public static void resetPassword(Map<String, Object> params, EntityOb<UserBean> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).resetPassword(params));
    }

    public static void register(Map<String, Object> params, EntityOb<UserBean> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).register(params));
    }

    public static void registerValidateCode(Map<String, Object> params, EntityOb<UserBean> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).registerValidateCode(params));
    }

    public static void resetForgotedPwd(Map<String, Object> params, EntityOb<String> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).resetForgotedPwd(params));
    }

    public static void getXieCToken(Map<String, Object> params, EntityOb<String> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).getXieCToken(params));
    }

    public static void orderQuery(Map<String, Object> params, EntityOb<PayRecordList> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).orderQuery(params));
    }

    public static void recharge(Map<String, Object> params, EntityOb<String> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).recharge(params));
    }

    public static void getBalance(Map<String, Object> params, EntityOb<UserBalance> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).getBalance(params));
    }

    public static void updateGroupInfo(Map<String, Object> params, EntityOb<Object> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).updateGroupInfo(params));
    }

    public static void tryToInvite(Map<String, Object> params, EntityOb<Object> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).tryToInvite(params));
    }

    public static void approveInvite(Map<String, Object> params, EntityOb<Object> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).approveInvite(params));
    }

    public static void approveGroupInvited(Map<String, Object> params, EntityOb<Object> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).approveGroupInvited(params));
    }

    public static void kickOutGroup(Map<String, Object> params, EntityOb<Object> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).kickOutGroup(params));
    }

    public static void dismissGroup(Map<String, Object> params, EntityOb<Object> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).dismissGroup(params));
    }

    public static void quitGroup(Map<String, Object> params, EntityOb<Object> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).quitGroup(params));
    }

    public static void updateGroupmember(Map<String, Object> params, EntityOb<Object> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).updateGroupmember(params));
    }

    public static void groupForbidden(Map<String, Object> params, EntityOb<Object> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).groupForbidden(params));
    }

    public static void updateGroupManager(Map<String, Object> params, EntityOb<Object> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).updateGroupManager(params));
    }

    public static void getGroupSideMark(Map<String, Object> params, EntityOb<ArrayList<Integer>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).getGroupSideMark(params));
    }

    /**
     * The wrapper name differs from the interface method it calls (deleteInvite); search by either
     * name when tracing this endpoint.
     */
    public static void deleteGroupInvite(Map<String, Object> params, EntityOb<Object> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).deleteInvite(params));
    }

    /**
     * Calls the interface method clearAll, which clears every pending review entry rather than
     * one.
     */
    public static void clearAllGroupInvite(Map<String, Object> params, EntityOb<Object> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).clearAll(params));
    }

    public static void paperInfo(Map<String, Object> params, EntityOb<PaperInfo> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).paperInfo(params));
    }

    public static void findDynamics(Map<String, Object> params, EntityOb<ArrayList<RichInfo>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).findDynamics(params));
    }

    /**
     * Sends the whole PaperInfo object as a JSON body, unlike the form-encoded calls that take a
     * map.
     */
    public static void updatePaperInfo(PaperInfo card, EntityOb<PaperInfo> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).updatePaperInfo(card));
    }

    /**
     * The wrapper is named upload but calls updateDynamicsInfo; the same endpoint serves both new
     * and changed entries.
     */
    public static void uploadDynamics(DynamicInfo dynamic, EntityOb<ArrayList<RichInfo>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).updateDynamicsInfo(dynamic));
    }

    public static void shareInfo(Map<String, Object> params, EntityOb<Map<String, String>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).shareInfo(params));
    }

    //查询充值记录
    public static void chargeLog(Map<String, Object> params, EntityOb<List<ChargeLog>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).chargeLog(params));
    }

    //支付卡数据列表
    public static void chargeCards(Map<String, Object> params, EntityOb<List<ChargeCard>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).chargeCards(params));
    }

    /**
     * Uses the same getPaySign path as chargeAli; only the declared response type differs, so the
     * params map must tell the server which payment kind to sign.
     */
    public static void chargeWeChat(Map<String, Object> params, EntityOb<WeiXinPayInfo> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).chargeWeChat(params));
    }

    /**
     * Shares its endpoint with chargeWeChat; here the result is kept as a plain String.
     */
    public static void chargeAli(Map<String, Object> params, EntityOb<String> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).chargeAli(params));
    }

    public static void chargeCanAccount(Map<String, Object> params, EntityOb<String> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).chargeCanAccount(params));
    }

    /**
     * Adds the current user's phone and token to the caller's map before sending, so the map
     * passed in is modified and must be mutable; an immutable map throws on put. The user info is
     * read twice, so both values come from whatever getUserInfo returns at each call.
     */
    public static void num4Notice(Map<String, Object> params, EntityOb<Integer> observer) {
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).num4Notice(params));
    }

    /**
     * Same as num4Notice: the caller's map gains mobilePhone and token, overwriting any values
     * already under those keys.
     */
    public static void list4Notice(Map<String, Object> params, EntityOb<List<Notice>> observer) {
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).list4Notice(params));
    }

    /**
     * Same credential injection as the other notice calls; the map must be mutable and is left
     * holding the credentials afterwards.
     */
    public static void latest4Notice(Map<String, Object> params, EntityOb<Notice> observer) {
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).latest4Notice(params));
    }

    /**
     * Same credential injection as the other notice calls; any existing mobilePhone or token
     * entries are replaced.
     */
    public static void mark4Notice(Map<String, Object> params, EntityOb<Object> observer) {
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).mark4Notice(params));
    }

    public static void addFriend(Map<String, Object> params, EntityOb<ArrayList<ApplyBean>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).addFriend(params));
    }

    public static void applyFriend(Map<String, Object> params, EntityOb<FriendBean> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).applyFriend(params));
    }

    public static void chatToken(Map<String, Object> params, EntityOb<Map<String, String>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).chatToken(params));
    }

    public static void checkInstall(Map<String, Object> params, EntityOb<ArrayList<String>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).checkInstall(params));
    }

    /**
     * Like num4Notice, adds the current user's phone and token to the caller's map.
     */
    public static void circleBanner(Map<String, Object> params, EntityOb<List<ItemBanner>> observer) {
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).circleBanner(params));
    }

    /**
     * Like num4Notice, adds the current user's phone and token to the caller's map.
     */
    public static void circleComment(Map<String, Object> params, EntityOb<ArrayList<ItemCircle.Comment>> observer) {
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).circleComment(params));
    }

    /**
     * Like num4Notice, adds the current user's phone and token to the caller's map.
     */
    public static void circleCommentDelete(Map<String, Object> params, EntityOb<ArrayList<ItemCircle.Comment>> observer) {
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).circleCommentDelete(params));
    }

    /**
     * Like num4Notice, adds the current user's phone and token to the caller's map.
     */
    public static void circleCreate(Map<String, Object> params, EntityOb<ItemCircle> observer) {
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).circleCreate(params));
    }

    /**
     * Like num4Notice, adds the current user's phone and token to the caller's map.
     */
    public static void circleDelete(Map<String, Object> params, EntityOb<Object> observer) {
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).circleDelete(params));
    }

    /**
     * Like num4Notice, adds the current user's phone and token to the caller's map.
     */
    public static void circleListById(Map<String, Object> params, EntityOb<List<ItemCircle>> observer) {
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).circleListById(params));
    }

    /**
     * Like num4Notice, adds the current user's phone and token to the caller's map.
     */
    public static void circlePraise(Map<String, Object> params, EntityOb<ArrayList<ItemCircle.Praise>> observer) {
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).circlePraise(params));
    }

    /**
     * Like num4Notice, adds the current user's phone and token to the caller's map.
     */
    public static void circlePraiseDelete(Map<String, Object> params, EntityOb<Object> observer) {
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).circlePraiseDelete(params));
    }

    /**
     * Like num4Notice, adds the current user's phone and token to the caller's map.
     */
    public static void circleTagList(Map<String, Object> params, EntityOb<List<ItemTag>> observer) {
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).circleTagList(params));
    }

    /**
     * Like num4Notice, adds the current user's phone and token to the caller's map.
     */
    public static void circleTagListByUser(Map<String, Object> params, EntityOb<List<ItemTag>> observer) {
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).circleTagListByUser(params));
    }

    /**
     * Like num4Notice, adds the current user's phone and token to the caller's map.
     */
    public static void circleTagUpdate(Map<String, Object> params, EntityOb<Object> observer) {
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).circleTagUpdate(params));
    }

    /**
     * Like num4Notice, adds the current user's phone and token to the caller's map.
     */
    public static void circleUpdate(Map<String, Object> params, EntityOb<Object> observer) {
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).circleUpdate(params));
    }

    public static void collectAdd(Map<String, Object> params, EntityOb<Object> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).collectAdd(params));
    }

    public static void collectDelete(Map<String, Object> params, EntityOb<Object> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).collectDelete(params));
    }

    public static void collectList(Map<String, Object> params, EntityOb<List<Collect>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).collectList(params));
    }

    public static void createGroup(Map<String, Object> params, EntityOb<GroupInfo> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).createGroup(params));
    }

    public static void findUserInfo(Map<String, Object> params, EntityOb<List<UserBean>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).findUserInfo(params));
    }

    public static void getAllFriends(Map<String, Object> params, EntityOb<ArrayList<UserBean>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).getAllFriends(params));
    }

    public static void getApplyList(Map<String, Object> params, EntityOb<ArrayList<ApplyBean>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).getApplyList(params));
    }

    public static void getFriendList(Map<String, Object> params, EntityOb<ArrayList<FriendBean>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).getFriendList(params));
    }

    public static void getInviteInfo(Map<String, Object> params, EntityOb<List<GroupInviteInfo>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).getInviteInfo(params));
    }

    /**
     * Like num4Notice, adds the current user's phone and token to the caller's map.
     */
    public static void getMyPersonPyq(Map<String, Object> params, EntityOb<List<ItemPersonalCircle>> observer) {
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).getMyPersonPyq(params));
    }

    /**
     * Like num4Notice, adds the current user's phone and token to the caller's map.
     */
    public static void getMyPyq(Map<String, Object> params, EntityOb<List<ItemPersonalCircle>> observer) {
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).getMyPyq(params));
    }

    /**
     * Like num4Notice, adds the current user's phone and token to the caller's map.
     */
    public static void getPyqRuKouCover(Map<String, Object> params, EntityOb<List<String>> observer) {
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).getPyqRuKouCover(params));
    }

    public static void groupBaseInfo(Map<String, Object> params, EntityOb<GroupDetail> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).groupBaseInfo(params));
    }

    public static void ignoreFriend(Map<String, Object> params, EntityOb<ArrayList<ApplyBean>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).ignoreFriend(params));
    }

    public static void listGroup(Map<String, Object> params, EntityOb<ArrayList<GroupInfo>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).listGroup(params));
    }

    /**
     * Like num4Notice, adds the current user's phone and token to the caller's map.
     */
    public static void queryIfSetCanSee(Map<String, Object> params, EntityOb<List<ItemSetLimit>> observer) {
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).queryIfSetCanSee(params));
    }

    public static void searchGroup(Map<String, Object> params, EntityOb<List<GroupInfo>> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).searchGroup(params));
    }

    public static void searchOneFriend(Map<String, Object> params, EntityOb<UserBean> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).searchOneFriend(params));
    }

    public static void searchUserInfo(Map<String, Object> params, EntityOb<UserBean> observer) {
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).searchUserInfo(params));
    }

    /**
     * Like num4Notice, adds the current user's phone and token to the caller's map.
     */
    public static void setIfCanComment(Map<String, Object> params, EntityOb<Object> observer) {
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        observer.bindObed(ApiManager.getApiServer(ApiInterface.class).setIfCanComment(params));
    }

    public interface ApiInterface {
        //查询账户是否存在
        @FormUrlEncoded
        @POST("/appservice/paybill/ifExistsAccount")
        Observable<BasicResponse<String>> chargeCanAccount(@FieldMap Map<String, Object> params);

        //查询支付宝支付信息
        @FormUrlEncoded
        @POST("/appservice/paybill/getPaySign")
        Observable<BasicResponse<String>> chargeAli(@FieldMap Map<String, Object> params);

        //查询微信支付信息
        @FormUrlEncoded
        @POST("/appservice/paybill/getPaySign")
        Observable<BasicResponse<WeiXinPayInfo>> chargeWeChat(@FieldMap Map<String, Object> params);

        //支付卡数据
        @FormUrlEncoded
        @POST("/appservice/paybill/getPayCards")
        Observable<BasicResponse<List<ChargeCard>>> chargeCards(@FieldMap Map<String, Object> params);

        //查询充值记录
        @FormUrlEncoded
        @POST("/appservice/paybill/queryBillRecords")
        Observable<BasicResponse<List<ChargeLog>>> chargeLog(@FieldMap Map<String, Object> params);

        //分享链接
        @POST("/appservice/business-card/v2/share")
        Observable<BasicResponse<Map<String, String>>> shareInfo(@Body Map<String, Object> params);

        //检查版本更新
        @GET("appservice/service/update")
        Observable<Version> checkVersion(@Query("version") String version, @Query("platform") String platform);

        //获取号码归属地
        @GET
        Observable<String> getLocation(@Url String url, @Query("tel") String mobile);

        //上传名片信息
        @POST("/appservice/business-card/v2/updateCard")
        Observable<BasicResponse<PaperInfo>> updatePaperInfo(@Body PaperInfo entity);

        //查询名片信息
        @POST("/appservice/business-card/v2/findCard")
        Observable<BasicResponse<PaperInfo>> paperInfo(@Body Map<String, Object> params);

        //更新/新增动态
        @POST("/appservice/business-card/v2/dynamicsUpdate")
        Observable<BasicResponse<ArrayList<RichInfo>>> updateDynamicsInfo(@Body DynamicInfo entity);

        //查询动态
        @POST("/appservice/business-card/v2/findDynamics")
        Observable<BasicResponse<ArrayList<RichInfo>>> findDynamics(@Body Map<String, Object> params);

        //查询账户余额
        @FormUrlEncoded
        @POST("/appservice/card/balance")
        Observable<BasicResponse<UserBalance>> getBalance(@FieldMap Map<String, Object> params);

        //充值
        @FormUrlEncoded
        @POST("/appservice/card/recharge")
        Observable<BasicResponse<String>> recharge(@FieldMap Map<String, Object> params);

        //充值记录列表
        @FormUrlEncoded
        @POST("/appservice/pay/orderQuery")
        Observable<BasicResponse<PayRecordList>> orderQuery(@FieldMap Map<String, Object> params);

        //获取加密的token
        @FormUrlEncoded
        @POST("/appservice/server/rsaEncrypt")
        Observable<BasicResponse<String>> getXieCToken(@FieldMap Map<String, Object> params);

        //重置忘记的密码
        @FormUrlEncoded
        @POST("/appservice/user/resetForgotedPwd")
        Observable<BasicResponse<String>> resetForgotedPwd(@FieldMap Map<String, Object> params);

        //校验验证码是否正确
        @FormUrlEncoded
        @POST("/appservice/user/registerValidateCode")
        Observable<BasicResponse<UserBean>> registerValidateCode(@FieldMap Map<String, Object> params);

        //注册
        @FormUrlEncoded
        @POST("/appservice/user/register")
        Observable<BasicResponse<UserBean>> register(@FieldMap Map<String, Object> params);

        //重置密码
        @FormUrlEncoded
        @POST("appservice/user/resetPassword")
        Observable<BasicResponse<UserBean>> resetPassword(@FieldMap Map<String, Object> params);

        //获取群标记状态
        @FormUrlEncoded
        @POST("/appservice/im/v3/getGroupSideMark")
        Observable<BasicResponse<ArrayList<Integer>>> getGroupSideMark(@FieldMap Map<String, Object> params);

        //查询黑名单
        @FormUrlEncoded
        @POST("/appservice/friend/v3/blacklist")
        Observable<BasicResponse<List<UserBean>>> getBlackList(@FieldMap Map<String, Object> params);

        //添加备注名
        @FormUrlEncoded
        @POST("/appservice/friend/remark")
        Observable<BasicResponse<String>> remark(@FieldMap Map<String, Object> params);

        //删除黑名单
        @FormUrlEncoded
        @POST("/appservice/friend/v3/deleteblack")
        Observable<BasicResponse<List<UserBean>>> deleteBlack(@FieldMap Map<String, Object> params);

        //进入黑名单
        @FormUrlEncoded
        @POST("/appservice/friend/v3/addblack")
        Observable<BasicResponse<List<UserBean>>> addBlack(@FieldMap Map<String, Object> params);

        //删除好友
        @FormUrlEncoded
        @POST("/appservice/friend/delete")
        Observable<BasicResponse<Object>> deleteFriend(@FieldMap Map<String, Object> params);

        //更新个人信息
        @FormUrlEncoded
        @POST("/appservice/user/update")
        Observable<BasicResponse<UserBean>> updateUser(@FieldMap Map<String, Object> params);

        //提交回拨
        @FormUrlEncoded
        @POST("/appservice/user/call")
        Observable<BasicResponse<String>> callbackCall(@FieldMap Map<String, Object> params);

        //提交直拨
        @FormUrlEncoded
        @POST("/appservice/user/directCall")
        Observable<BasicResponse<String>> directCall(@FieldMap Map<String, Object> params);

        //获取号码列表
        @POST("/appservice/service/callers")
        Observable<BasicResponse<List<String>>> gdContact();

        //获取联系人页banner
        @FormUrlEncoded
        @POST("/appservice/adpicture")
        Observable<BasicResponse<List<ContactBanner>>> getContactBanner(@FieldMap Map<String, Object> params);

        //获取服务器列表
        @GET("/appservice/server/list")
        Observable<BasicResponse<List<ServerInfoData>>> getServerList();

        //获取banner轮播图
        @GET("/appservice/adpicture")
        Observable<BasicResponse<List<ContactBanner>>> getBannerImages(@Query("type") String type);

        //邀请入群
        @FormUrlEncoded
        @POST("/appservice/im/inviteAddGroup")
        Observable<BasicResponse<Object>> inviteAddGroup(@FieldMap Map<String, Object> params);

        //审核邀请
        @FormUrlEncoded
        @POST("/appservice/im/v3/approveInvite")
        Observable<BasicResponse<Object>> approveInvite(@FieldMap Map<String, Object> params);

        //审核入群邀请
        @FormUrlEncoded
        @POST("/appservice/im/v3/approveGroupInvited")
        Observable<BasicResponse<Object>> approveGroupInvited(@FieldMap Map<String, Object> params);

        //踢出群组
        @FormUrlEncoded
        @POST("/appservice/im/kickOutGroup")
        Observable<BasicResponse<Object>> kickOutGroup(@FieldMap Map<String, Object> params);

        //群解散
        @FormUrlEncoded
        @POST("/appservice/im/dismissGroup")
        Observable<BasicResponse<Object>> dismissGroup(@FieldMap Map<String, Object> params);

        //申请加群
        @FormUrlEncoded
        @POST("/appservice/im/v3/tryToInvite")
        Observable<BasicResponse<Object>> tryToInvite(@FieldMap Map<String, Object> params);

        //更新群设置
        @FormUrlEncoded
        @POST("/appservice/im/update")
        Observable<BasicResponse<Object>> updateGroupInfo(@FieldMap Map<String, Object> params);

        //群成员更新
        @FormUrlEncoded
        @POST("/appservice/im/v3/groupmemberupdate")
        Observable<BasicResponse<Object>> updateGroupmember(@FieldMap Map<String, Object> params);

        //群成员状态变更
        @FormUrlEncoded
        @POST("/appservice/im/v3/forbidden")
        Observable<BasicResponse<Object>> groupForbidden(@FieldMap Map<String, Object> params);

        //更新管理员
        @FormUrlEncoded
        @POST("/appservice/im/v3/updatemanager")
        Observable<BasicResponse<Object>> updateGroupManager(@FieldMap Map<String, Object> params);

        //退出群组
        @FormUrlEncoded
        @POST("/appservice/im/quitGroup")
        Observable<BasicResponse<Object>> quitGroup(@FieldMap Map<String, Object> params);

        //清空审核消息
        @FormUrlEncoded
        @POST("/appservice/im/v3/clearAll")
        Observable<BasicResponse<Object>> clearAll(@FieldMap Map<String, Object> params);

        //清除单条审核
        @FormUrlEncoded
        @POST("/appservice/im/v3/deleteInvite")
        Observable<BasicResponse<Object>> deleteInvite(@FieldMap Map<String, Object> params);

        //查询通知数量
        @FormUrlEncoded
        @POST("/appservice/sysnotice/getnotreadnum")
        Observable<BasicResponse<Integer>> num4Notice(@FieldMap Map<String, Object> params);

        //查询分页的通知列表
        @FormUrlEncoded
        @POST("/appservice/sysnotice/list")
        Observable<BasicResponse<List<Notice>>> list4Notice(@FieldMap Map<String, Object> params);

        //查询最新的通知
        @FormUrlEncoded
        @POST("/appservice/sysnotice/notice")
        Observable<BasicResponse<Notice>> latest4Notice(@FieldMap Map<String, Object> params);

        //清除未读标志
        @FormUrlEncoded
        @POST("/appservice/sysnotice/readnotice")
        Observable<BasicResponse<Object>> mark4Notice(@FieldMap Map<String, Object> params);

        //添加好友/同意好友申请
        @FormUrlEncoded
        @POST("/appservice/friend/add")
        Observable<BasicResponse<ArrayList<ApplyBean>>> addFriend(@FieldMap Map<String, Object> params);

        //申请加好友
        @FormUrlEncoded
        @POST("/appservice/friend/v3/apply")
        Observable<BasicResponse<FriendBean>> applyFriend(@FieldMap Map<String, Object> params);

        //获取融云token
        @FormUrlEncoded
        @POST("/appservice/user/chatToken")
        Observable<BasicResponse<Map<String, String>>> chatToken(@FieldMap Map<String, Object> params);

        //查询通讯录中已注册的号码
        @FormUrlEncoded
        @POST("/appservice/friend/check")
        Observable<BasicResponse<ArrayList<String>>> checkInstall(@FieldMap Map<String, Object> params);

        //朋友圈相册封面
        @FormUrlEncoded
        @POST("/appservice/circle/banner")
        Observable<BasicResponse<List<ItemBanner>>> circleBanner(@FieldMap Map<String, Object> params);

        //评论
        @FormUrlEncoded
        @POST("/appservice/circle/comment")
        Observable<BasicResponse<ArrayList<ItemCircle.Comment>>> circleComment(@FieldMap Map<String, Object> params);

        //删除评论
        @FormUrlEncoded
        @POST("/appservice/circle/commentDelete")
        Observable<BasicResponse<ArrayList<ItemCircle.Comment>>> circleCommentDelete(@FieldMap Map<String, Object> params);

        //发布朋友圈
        @POST("/appservice/circle/create")
        Observable<BasicResponse<ItemCircle>> circleCreate(@Body Map<String, Object> params);

        //删除朋友圈
        @FormUrlEncoded
        @POST("/appservice/circle/delete")
        Observable<BasicResponse<Object>> circleDelete(@FieldMap Map<String, Object> params);

        //查询单条朋友圈
        @FormUrlEncoded
        @POST("/appservice/circle/listById")
        Observable<BasicResponse<List<ItemCircle>>> circleListById(@FieldMap Map<String, Object> params);

        //点赞
        @FormUrlEncoded
        @POST("/appservice/circle/praise")
        Observable<BasicResponse<ArrayList<ItemCircle.Praise>>> circlePraise(@FieldMap Map<String, Object> params);

        //取消点赞
        @FormUrlEncoded
        @POST("/appservice/circle/praiseDelete")
        Observable<BasicResponse<Object>> circlePraiseDelete(@FieldMap Map<String, Object> params);

        //查询标签列表
        @FormUrlEncoded
        @POST("/appservice/circle/tagList")
        Observable<BasicResponse<List<ItemTag>>> circleTagList(@FieldMap Map<String, Object> params);

        //查询好友所在标签
        @FormUrlEncoded
        @POST("/appservice/circle/tagListByUser")
        Observable<BasicResponse<List<ItemTag>>> circleTagListByUser(@FieldMap Map<String, Object> params);

        //更新标签
        @POST("/appservice/circle/tagUpdate")
        Observable<BasicResponse<Object>> circleTagUpdate(@Body Map<String, Object> params);

        //更新朋友圈可见范围
        @FormUrlEncoded
        @POST("/appservice/circle/update")
        Observable<BasicResponse<Object>> circleUpdate(@FieldMap Map<String, Object> params);

        //添加收藏
        @FormUrlEncoded
        @POST("/appservice/collect/add")
        Observable<BasicResponse<Object>> collectAdd(@FieldMap Map<String, Object> params);

        //删除收藏
        @FormUrlEncoded
        @POST("/appservice/collect/delete")
        Observable<BasicResponse<Object>> collectDelete(@FieldMap Map<String, Object> params);

        //收藏列表
        @FormUrlEncoded
        @POST("/appservice/collect/list")
        Observable<BasicResponse<List<Collect>>> collectList(@FieldMap Map<String, Object> params);

        //创建群组
        @FormUrlEncoded
        @POST("/appservice/im/createGroup")
        Observable<BasicResponse<GroupInfo>> createGroup(@FieldMap Map<String, Object> params);

        //查询用户信息
        @FormUrlEncoded
        @POST("/appservice/user/find")
        Observable<BasicResponse<List<UserBean>>> findUserInfo(@FieldMap Map<String, Object> params);

        //查询全部好友
        @FormUrlEncoded
        @POST("/appservice/friend/v3/allFriends")
        Observable<BasicResponse<ArrayList<UserBean>>> getAllFriends(@FieldMap Map<String, Object> params);

        //好友申请列表
        @FormUrlEncoded
        @POST("/appservice/friend/v3/applyList")
        Observable<BasicResponse<ArrayList<ApplyBean>>> getApplyList(@FieldMap Map<String, Object> params);

        //好友列表
        @FormUrlEncoded
        @POST("/appservice/friend/list")
        Observable<BasicResponse<ArrayList<FriendBean>>> getFriendList(@FieldMap Map<String, Object> params);

        //入群审核列表
        @FormUrlEncoded
        @POST("/appservice/im/v3/getInviteInfo")
        Observable<BasicResponse<List<GroupInviteInfo>>> getInviteInfo(@FieldMap Map<String, Object> params);

        //查看自己的相册
        @FormUrlEncoded
        @POST("/appservice/circle/myList")
        Observable<BasicResponse<List<ItemPersonalCircle>>> getMyPersonPyq(@FieldMap Map<String, Object> params);

        //查看他人相册
        @FormUrlEncoded
        @POST("/appservice/circle/friendList")
        Observable<BasicResponse<List<ItemPersonalCircle>>> getMyPyq(@FieldMap Map<String, Object> params);

        //朋友圈入口封面图
        @FormUrlEncoded
        @POST("/appservice/circle/cover")
        Observable<BasicResponse<List<String>>> getPyqRuKouCover(@FieldMap Map<String, Object> params);

        //群基本信息
        @FormUrlEncoded
        @POST("/appservice/im/groupBaseInfo")
        Observable<BasicResponse<GroupDetail>> groupBaseInfo(@FieldMap Map<String, Object> params);

        //忽略好友申请
        @FormUrlEncoded
        @POST("/appservice/friend/v3/ignore")
        Observable<BasicResponse<ArrayList<ApplyBean>>> ignoreFriend(@FieldMap Map<String, Object> params);

        //我的群组
        @FormUrlEncoded
        @POST("/appservice/im/listGroup")
        Observable<BasicResponse<ArrayList<GroupInfo>>> listGroup(@FieldMap Map<String, Object> params);

        //查询朋友圈权限
        @FormUrlEncoded
        @POST("/appservice/circle/queryIfSetCanSee")
        Observable<BasicResponse<List<ItemSetLimit>>> queryIfSetCanSee(@FieldMap Map<String, Object> params);

        //搜索群组
        @FormUrlEncoded
        @POST("/appservice/im/searchGroup")
        Observable<BasicResponse<List<GroupInfo>>> searchGroup(@FieldMap Map<String, Object> params);

        //搜索好友
        @FormUrlEncoded
        @POST("/appservice/friend/search")
        Observable<BasicResponse<UserBean>> searchOneFriend(@FieldMap Map<String, Object> params);

        //查询用户资料
        @FormUrlEncoded
        @POST("/appservice/friend/v3/userInfo")
        Observable<BasicResponse<UserBean>> searchUserInfo(@FieldMap Map<String, Object> params);

        //设置朋友圈权限
        @POST("/appservice/circle/setIfCanComment")
        Observable<BasicResponse<Object>> setIfCanComment(@Body Map<String, Object> params);

    }
}
