/*
 * Holds the event ID strings reported to the analytics agent, plus thin static wrappers that
 * forward page-lifecycle and click events to MobclickAgent. Screens call uMengAgentResume and
 * uMengAgentPause from their matching lifecycle callbacks so the agent can time page visits. Click
 * handlers pass one of the constants, or an entry from a banner array, to uMengEvent. The class
 * keeps no state of its own, so every call goes straight through to the agent.
 */
package com.sollavio.base.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Only static constants and static forwarding methods; nothing here needs an instance or any setup
 * order beyond what the agent itself requires.
 */
public class UMengUtils {

    /*友盟统计*/
    //所有Activity   Click_Main
    //更多页面       Click_More
    //通讯录页面     Click_Contact
    //键盘          Click_Keyboard
    //点击进入首页面商务圈       Click_MainPage_Bussiness_Circle
    //点击进入其他订票框中商务圈   Click_Bussiness_Circle
    //点击机票渠道  Click_AirPlane_From_Circle
    //点击酒店渠道  Click_Hotel_From_Circle
    //点击汽车票渠道 Click_Train_From_Circle
    //点击汇聚渠道  Click_Bussiness_From_Circle
    //点击零钱渠道  Click_Money_From_Circle
    //点击商务聊天渠道 Click_Chat_From_Circle
    //处理未支付订单跳转支付的页面点击返回  Click_Pay_Cancel
    //处理未支付订单跳转支付页面 支付失败  Click_Pay_Fail
    //处理未支付订单跳转支付页面支付成功  Click_Pay_Success

    //全部Activity 当前页面发生任何点击事件的点击量
    public static final String C_Main = "Click_Main";
    //我的页面
    public static final String C_More = "Click_More";
    //通讯录
    public static final String C_Contact = "Click_Contact";
    //键盘页面
    public static final String C_Keyboard = "Click_Keyboard";
    //首页商务圈图标点击
    public static final String C_MainPage_Bussiness_Circle = "Click_MainPage_Bussiness_Circle";


    //其他页面商务圈
    public static final String C_Bussiness_Circle = "Click_Bussiness_Circle";
    //机票渠道点击
    public static final String C_AirPlane_From_Circle = "Click_AirPlane_From_Circle";
    //酒店渠道点击
    public static final String C_Hotel_From_Circle = "Click_Hotel_From_Circle";
    //汽车渠道点击
    public static final String C_Train_From_Circle = "Click_Train_From_Circle";
    //汇聚渠道点击
    public static final String C_Bussiness_From_Circle = "Click_Bussiness_From_Circle";
    //零钱渠道点击
    public static final String C_Money_From_Circle = "Click_Money_From_Circle";
    //商务聊天渠道点击
    public static final String C_Chat_From_Circle = "Click_Chat_From_Circle";
    //处理未支付订单跳转页面点击返回
    public static final String C_Pay_Cancel = "Click_Pay_Cancel";
    //处理未支付订单跳转支付页面支付失败
    public static final String C_Pay_Fail = "Click_Pay_Fail";
    //处理未支付订单跳转支付页面支付成功
    public static final String C_Pay_Success = "Click_Pay_Success";
    //******************首页*******************//
    //首页轮播图点击
    public static final String C_HomeFragment_Banner_Ad1 = "Click_HomeFragment_Banner_Ad1";
    public static final String C_HomeFragment_Banner_Ad2 = "Click_HomeFragment_Banner_Ad2";
    public static final String C_HomeFragment_Banner_Ad3 = "Click_HomeFragment_Banner_Ad3";
    public static final String C_HomeFragment_Banner_Ad4 = "Click_HomeFragment_Banner_Ad4";
    public static final String C_HomeFragment_Banner_Ad5 = "Click_HomeFragment_Banner_Ad5";
    /**
     * Maps a home banner's zero-based position to its event ID, for example position 2 gives
     * "Click_HomeFragment_Banner_Ad3"; a position of 5 or more throws
     * ArrayIndexOutOfBoundsException, so a new banner slot needs both a new constant and a new
     * array entry.
     */
    public static final String[] CHomeBannerAd = new String[]{C_HomeFragment_Banner_Ad1, C_HomeFragment_Banner_Ad2, C_HomeFragment_Banner_Ad3, C_HomeFragment_Banner_Ad4, C_HomeFragment_Banner_Ad5};

    //******************通讯录*******************//
    //通讯录轮播图点击
    public static final String C_ContactFragment_Banner_Ad1 = "Click_ContactFragment_Banner_Ad1";
    public static final String C_ContactFragment_Banner_Ad2 = "Click_ContactFragment_Banner_Ad2";
    public static final String C_ContactFragment_Banner_Ad3 = "Click_ContactFragment_Banner_Ad3";
    public static final String C_ContactFragment_Banner_Ad4 = "Click_ContactFragment_Banner_Ad4";
    public static final String C_ContactFragment_Banner_Ad5 = "Click_ContactFragment_Banner_Ad5";
    /**
     * Same position-to-ID lookup as the home banners, for the contacts banners, with the same
     * five-slot limit.
     */
    public static final String[] CContactBannerAd = new String[]{C_ContactFragment_Banner_Ad1, C_ContactFragment_Banner_Ad2, C_ContactFragment_Banner_Ad3, C_ContactFragment_Banner_Ad4, C_ContactFragment_Banner_Ad5};

    //******************我的*******************//
    //我的轮播图点击
    public static final String C_MyFragment_Banner_Ad1 = "Click_MyFragment_Banner_Ad1";
    public static final String C_MyFragment_Banner_Ad2 = "Click_MyFragment_Banner_Ad2";
    public static final String C_MyFragment_Banner_Ad3 = "Click_MyFragment_Banner_Ad3";
    public static final String C_MyFragment_Banner_Ad4 = "Click_MyFragment_Banner_Ad4";
    public static final String C_MyFragment_Banner_Ad5 = "Click_MyFragment_Banner_Ad5";
    /**
     * Same position-to-ID lookup for the "my" page banners, again limited to five slots.
     */
    public static final String[] CMyBannerAd = new String[]{C_MyFragment_Banner_Ad1, C_MyFragment_Banner_Ad2, C_MyFragment_Banner_Ad3, C_MyFragment_Banner_Ad4, C_MyFragment_Banner_Ad5};


    /**
     * Should be paired with uMengAgentPause for the same screen, or the agent cannot close that
     * page's visit.
     */
    public static void uMengAgentResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void uMengAgentPause(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * The event ID string is what gets counted, so changing a constant's value starts a separate
     * count rather than continuing the old one.
     */
    public static void uMengEvent(Context context, String eventID) {
        MobclickAgent.onEvent(context, eventID);
    }

    /**
     * The raw HashMap is passed through unchecked, so its keys and values go to the agent as
     * whatever the caller put in.
     */
    public static void uMengEvent(Context context, String eventID, HashMap hashMap) {
        MobclickAgent.onEvent(context, eventID, hashMap);
    }
}
