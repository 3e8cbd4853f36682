/*
 * Declares the app's HTTP endpoints as a Retrofit interface, where each method maps to one
 * relative path under the service endpoint the client is built with. Every method returns an
 * RxJava Observable, so a request is made only when a caller subscribes. All responses except the
 * version check arrive wrapped in BasicResponse with a typed payload. Most calls after login send
 * the mobile phone and token pair as query parameters, while login and resetPassword send
 * form-encoded body fields instead.
 */
package com.sollavio.apple.retrofit;

import com.sollavio.apple.home.bean.AppVersionBean;
import com.sollavio.apple.home.bean.ReturnCallFee;
import com.sollavio.apple.home.bean.ServerInfoData;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.view.BannerBean;

import java.util.List;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

/**
 * Parameters marked with Query go into the URL even on POST methods, so those POST requests carry
 * no form body; only methods marked FormUrlEncoded send their Field values in the body.
 */
public interface RetrofotApiService {
    /**
     * 登陆接口
     *
     * @param name     用户
     * @param password 密码
     */
    @FormUrlEncoded
    @POST("appservice/user/login")
    Observable<BasicResponse<UserBean>> login(@Field("mobilePhone") String name, @Field("password") String password);

    /**
     * Android注册,判断是否可注册
     */
    @POST("appservice/user/isRegister")
    Observable<BasicResponse<Object>> checkIsReg(@Query("mobilePhone") String mobilePhone,
                                                 @Query("token") String token);


    /**
     * Takes the same phone and token query pair as logoutUser but posts to a different path. Both
     * payloads are untyped Object, so callers get no typed result beyond the BasicResponse
     * wrapper.
     */
    @POST("appservice/user/logout")
    Observable<BasicResponse<Object>> logout(@Query("mobilePhone") String mobilePhone,
                                             @Query("token") String token);

    /**
     * Shares its parameter list with logout, so swapping the two calls still compiles; only the
     * path tells them apart.
     */
    @POST("appservice/user/logoutUser")
    Observable<BasicResponse<Object>> logoutUser(@Query("mobilePhone") String mobilePhone,
                                                 @Query("token") String token);


    /**
     * 修改密码
     *
     * @param password    明文
     * @param newPassword 明文
     */
    @FormUrlEncoded
    @POST("appservice/user/resetPassword")
    Observable<BasicResponse<UserBean>> resetPassword(@Field("mobilePhone") String mobilePhone,
                                                      @Field("token") String token,
                                                      @Field("password") String password,
                                                      @Field("newPassword") String newPassword);


    /**
     * 获取短信验证码
     */
    @GET("appservice/user/validateCode")
    Observable<BasicResponse<Object>> loadSmsCode(@Query("mobilePhone") String mobilePhone,
                                                  @Query("code") String code,
                                                  @Query("sessionId") String sessionId);

    /**
     * 获取图片验证码
     */
    @GET("appservice/user/verifCode")
    Observable<BasicResponse<String>> loadImgIdentifyCode();

    /**
     * Sends the phone number and the entered code as URL query values on a GET, unlike
     * loadSmsCode, which also passes a code and a session id.
     */
    @GET("appservice/user/registerValidate")
    Observable<BasicResponse<Object>> checkIdentifyCode(@Query("mobilePhone") String mobilePhone,
                                                        @Query("validateCode") String validateCode);


    /**
     * Android登陆,判断SIP服务器是否注册,没有注册则注册
     */
    @POST("appservice/user/directCall")
    Observable<BasicResponse<Object>> regisSipServer(@Query("mobilePhone") String mobilePhone,
                                                     @Query("token") String token,
                                                     @Query("server") String server);

    /**
     * Android拨打电话通知接口
     */
    @POST("appservice/user/call")
    Observable<BasicResponse<Object>> callSipServer(@Query("mobilePhone") String mobilePhone,
                                                    @Query("localMobilePhone") String localMobilePhone,
                                                    @Query("friendMobilePhone") String friendMobilePhone,
                                                    @Query("token") String token,
                                                    @Query("server") String server);

    /**
     * 获取双方通话时最新资费
     */
    @POST("appservice/card/partyStatus")
    Observable<BasicResponse<ReturnCallFee>> requestCallFee(@Query("mobilePhone") String mobilePhone,
                                                            @Query("token") String token,
                                                            @Query("partyType") String partyType);

    /**
     * 获取xiec加密token
     */
    @POST("appservice/server/rsaEncrypt")
    Observable<BasicResponse<Object>> getXiecToken(@Query("token") String token);


    /**
     * This is the only method whose response type is not wrapped in BasicResponse, so the JSON
     * body must parse straight into AppVersionBean.
     */
    @GET("appservice/service/update")
    Observable<AppVersionBean> checkVersionUpdate(@Query("version") String version,
                                                  @Query("platform") String platform);

    /**
     * 获取轮播图数据
     */
    @GET("appservice/adpicture")
    Observable<BasicResponse<List<BannerBean>>> getBannerImages(@Query("type") String type);

    /**
     * Takes the same three query values as requestCallFee but hits a different path and returns an
     * untyped Object payload instead of ReturnCallFee.
     */
    @POST("appservice/card/partyRecharge")
    Observable<BasicResponse<Object>> getCallFee(@Query("mobilePhone") String mobilePhone,
                                                 @Query("token") String token,
                                                 @Query("partyType") String partyType);

    /**
     * The page index and page size are declared as Strings, so callers must turn numbers into text
     * before the call, and the values go into the query unchanged.
     */
    @GET("appservice/pay/orderQuery")
    Observable<BasicResponse<Object>> queryPayRecordList(@Query("userId") String userId,
                                                         @Query("bizType") String bizType,
                                                         @Query("pageIndex") String pageIndex,
                                                         @Query("pageSize") String pageSize);


    /**
     * Takes no parameters and expects the payload to be a JSON array that parses into a list of
     * ServerInfoData.
     */
    @GET("appservice/server/list")
    Observable<BasicResponse<List<ServerInfoData>>> getServerList();
}
