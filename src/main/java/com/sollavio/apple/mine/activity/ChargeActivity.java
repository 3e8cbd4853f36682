/*
 * Runs phone top-up. One container holds one of three lazily created fragments (minute card, year
 * card, card number), and each fragment reports back through ChargeListener. Minute and year
 * purchases open a payment-type dialog and go to chargeByAli, which signs the request and asks the
 * server for WeChat or Alipay order data; payWeChat or payAli then hands that data to the payment
 * SDK. Card-number top-up goes straight to Api.recharge. Card type, phone and account are kept in
 * fields so the success handlers can cache the account under that phone and card type.
 */
package com.sollavio.apple.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.sollavio.apple.R;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.mine.fragment.ChargeCardFragment;
import com.sollavio.apple.mine.fragment.ChargeMinuteFragment;
import com.sollavio.apple.mine.fragment.ChargeYearFragment;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.util.ThreadUtils;
import com.sollavio.apple.util.ToastUtils;
import com.sollavio.apple.view.ChargeTypeChooseDialog;
import com.sollavio.base.pay.weixin.WeiXinPayInfo;
import com.sollavio.base.pay.weixin.WeiXinPayResultObserver;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.utils.CacheUtil;
import com.sollavio.base.utils.MD5Util;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class ChargeActivity extends BaseActivity {

    private HeadBar headBar;
    private ChargeMinuteFragment minuteFragment;
    private ChargeYearFragment yearFragment;
    private ChargeCardFragment cardFragment;

    private IWXAPI api;
    /**
     * Set by payWeChat or payAli just before paying and read by the result handlers; a later
     * purchase overwrites them, so they describe only the most recent one.
     */
    private String cacheMobilePhone;
    private String cachecardType;
    private String cacheAccount;


    /**
     * Handed to each fragment when it is created; the change methods swap the visible fragment and
     * the charge methods start a payment.
     */
    private ChargeListener chargeListener = new ChargeListener() {
        @Override
        public void changeToMinute() {
            showMinute();
        }

        @Override
        public void changeToYear() {
            showYear();
        }

        @Override
        public void changeToCard() {
            showCard();
        }

        @Override
        public void chargeByMinute(String mobilePhone, String account, String cardId, float money) {//分钟卡充值
            // money goes to the dialog; the type picked there comes back in click.
            new ChargeTypeChooseDialog(context, money, new ChargeTypeChooseDialog.ClickListener() {
                @Override
                public void click(BaseDialog baseDialog, int type) {
                    // Type 2 is WeChat: the app must be installed and report an API level of at
                    // least PAY_SUPPORTED_SDK_INT, otherwise only a toast is shown. Other types
                    // skip the check and take the Alipay branch.
                    if (type == 2) {//微信支付
                        boolean isPaySupported = api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
                        if (!isPaySupported) {
                            ToastUtils.showToast("当前微信版本不支持支付");
                            return;
                        }
                    }
                    // "MinuteAccount" is carried through to the cache write after a successful
                    // payment, where it becomes the key for this account.
                    chargeByAli(type, "MinuteAccount", mobilePhone, account, cardId);
                }
            }).show();

        }

        @Override
        public void chargeByYear(String mobilePhone, String account, String cardId, float money) {//年卡充值
            new ChargeTypeChooseDialog(context, money, new ChargeTypeChooseDialog.ClickListener() {
                @Override
                public void click(BaseDialog baseDialog, int type) {
                    if (type == 2) {//微信支付
                        boolean isPaySupported = api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
                        if (!isPaySupported) {
                            ToastUtils.showToast("当前微信版本不支持支付");
                            return;
                        }
                    }
                    // Same flow as the minute card, but "YearAccount" becomes the cache key.
                    chargeByAli(type, "YearAccount", mobilePhone, account, cardId);
                }
            }).show();
        }

        @Override
        public void chargeByCard(String mobilePhone, String cardNo, String password) {//卡号充值
            // The ChargeActivity.this qualifier is required; unqualified, the call would resolve
            // to this listener method itself and recurse without end.
            ChargeActivity.this.chargeByCard(mobilePhone, cardNo, password);
        }
    };


    @Override
    protected void onDestroy() {
        // The observer is an anonymous inner instance holding this activity, so it is removed from
        // the singleton first; otherwise a later WeChat result could reach a destroyed screen.
        WeiXinPayResultObserver.getInstance().unRegisterPayResultObserver(payResultObserver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Selects the Alipay SDK's production environment before anything else, so every PayTask
        // created later uses it.
        EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        // payResultObserver is a field initialiser, so it already exists when it is registered
        // here.
        WeiXinPayResultObserver.getInstance().registerPayResultObserver(payResultObserver);
        headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.setTitle("手机充值");
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Opens ChargeLogActivity; this right-hand text is shown on the minute and year tabs and
        // hidden on the card tab.
        headBar.setRightText("充值记录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChargeLogActivity.class);
                startActivity(intent);
            }
        });
        showMinute();
    }

    private void showMinute() {
        headBar.setTitle("分钟卡充值");
        // Each fragment is created and added to R.id.container once, then only shown or hidden, so
        // its state survives tab switches.
        if (minuteFragment == null) {
            minuteFragment = new ChargeMinuteFragment();
            minuteFragment.setChargeListener(chargeListener);
            addFragment(R.id.container, minuteFragment);
        }
        showFragment(minuteFragment);
        hideFragment(cardFragment);
        hideFragment(yearFragment);
        TextView tv_right = headBar.getTv_right();
        if (tv_right != null) {
            tv_right.setVisibility(View.VISIBLE);
        }
    }

    private void showYear() {
        headBar.setTitle("年卡充值");
        if (yearFragment == null) {
            yearFragment = new ChargeYearFragment();
            yearFragment.setChargeListener(chargeListener);
            addFragment(R.id.container, yearFragment);
        }
        showFragment(yearFragment);
        hideFragment(cardFragment);
        hideFragment(minuteFragment);
        TextView tv_right = headBar.getTv_right();
        if (tv_right != null) {
            tv_right.setVisibility(View.VISIBLE);
        }
    }


    private void showCard() {
        headBar.setTitle("卡号充值");
        if (cardFragment == null) {
            cardFragment = new ChargeCardFragment();
            cardFragment.setChargeListener(chargeListener);
            addFragment(R.id.container, cardFragment);
        }
        showFragment(cardFragment);
        hideFragment(minuteFragment);
        hideFragment(yearFragment);
        TextView tv_right = headBar.getTv_right();
        if (tv_right != null) {
            tv_right.setVisibility(View.GONE);
        }
    }

    /**
     * 充值
     */
    private void chargeByAli(int chargeType, final String cardType, final String mobilePhone, final String account, String cardId) {
        // The token is read once here for the signature and again for the token parameter; both
        // reads come from the same stored user info.
        String token = UserInfoManger.getUserInfo().token;
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("chargeCardId", cardId);
        params.put("gdAccount", account);
        // cardId, the fixed salt, token and mobilePhone are concatenated in exactly this order and
        // MD5-hashed into sign; a null cardId becomes the text "null".
        String needSignStr = cardId + "SIGN_SALT_PLACEHOLDER" + token + mobilePhone;
        params.put("sign", MD5Util.MD5(needSignStr));
        params.put("type", chargeType);
        params.put("appType", 1);

        // Type 2 asks the server for WeChat order fields; every other type asks for an Alipay
        // order string.
        if (chargeType == 2) {//微信充值
            Api.chargeWeChat(params, new EntityOb<WeiXinPayInfo>(context) {
                @Override
                public void onDataDeal(boolean isSuccess, int code, WeiXinPayInfo data, String message) {
                    stopLoading();
                    if (isSuccess) {
                        payWeChat(cardType, mobilePhone, account, data);
                    } else {
                        showToast(message);
                    }
                }
            });
        } else {//支付宝充值
            Api.chargeAli(params, new EntityOb<String>(context) {
                @Override
                public void onDataDeal(boolean isSuccess, int code, String data, String message) {
                    stopLoading();
                    if (isSuccess) {
                        payAli(cardType, mobilePhone, account, data);
                    } else {
                        showToast(message);
                    }
                }
            });
        }
    }


    /**
     * Needs no payment SDK: the card number and password go to Api.recharge, and success closes
     * the screen.
     */
    private void chargeByCard(final String mobilePhone, final String cardNo, final String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("cardNo", cardNo);
        params.put("password", password);
        Api.recharge(params, new EntityOb<String>(context, bindToLifecycle()) {

            @Override
            public void onStart() {
                super.onStart();
                startLoading();
            }

            @Override
            public void onDataDeal(boolean isSuccess, int code, String data, String message) {
                stopLoading();
                if (isSuccess) {
                    showToast("充值成功");
                    finish();
                } else {
                    showToast(message);
                }
            }
        });
    }


    private void payWeChat(String cardType, String mobilePhone, String account, WeiXinPayInfo data) {
        // Saved before sendReq because the result comes back later through payResultObserver,
        // which reads these fields.
        cacheMobilePhone = mobilePhone;
        cachecardType = cardType;
        cacheAccount = account;
        PayReq req = new PayReq();
        req.appId = data.getAppId();
        req.partnerId = data.getPartnerId();
        req.prepayId = data.getPrepayId();
        req.packageValue = data.getPackageStr();
        req.nonceStr = data.getNonceStr();
        req.timeStamp = data.getTimestamp();
        req.sign = data.getSign();
        api.sendReq(req);
    }

    private void payAli(String cardType, String mobilePhone, String account, final String orderInfo) {
        cacheMobilePhone = mobilePhone;
        cachecardType = cardType;
        cacheAccount = account;
        // payV2 blocks until the Alipay flow ends, so it runs as a background task through
        // ThreadUtils.executeBySingle instead of on the UI thread.
        ThreadUtils.executeBySingle(new ThreadUtils.SimpleTask<Map<String, String>>() {
            @Override
            public Map<String, String> doInBackground() throws Throwable {
                PayTask alipay = new PayTask(activity);
                return alipay.payV2(orderInfo, true);
            }

            @Override
            public void onSuccess(Map<String, String> result) {
                String resultStatus = null;
                String resultInfo = null;
                String memo = null;
                for (String key : result.keySet()) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = result.get(key);
                    } else if (TextUtils.equals(key, "result")) {
                        resultInfo = result.get(key);
                    } else if (TextUtils.equals(key, "memo")) {
                        memo = result.get(key);
                    }
                }
                // Only status "9000" counts as paid: the saved phone's cache gets, for example,
                // "MinuteAccount" mapped to the account, and the screen closes. Any other status,
                // including a missing one (null), only shows the failure toast.
                if (TextUtils.equals(resultStatus, "9000")) {
                    CacheUtil.getInstance(cacheMobilePhone).put(cachecardType, cacheAccount);
                    ToastUtils.showToast("该笔订单支付成功");
                    finish();
                } else {
                    ToastUtils.showToast("该笔订单支付失败");
                }
            }
        });
    }


    /**
     * Called by WeiXinPayResultObserver when a WeChat result arrives; it shows the result text and
     * caches the account under the phone and card type that payWeChat saved.
     */
    WeiXinPayResultObserver.IPayResultObserver payResultObserver = new WeiXinPayResultObserver.IPayResultObserver() {
        @Override
        public void payResult(boolean isSuccess, String result) {
            ToastUtils.showToast(result);
            CacheUtil.getInstance(cacheMobilePhone).put(cachecardType, cacheAccount);
        }
    };


    /**
     * Given to the three fragments; cardId is sent to the server as chargeCardId, and money is
     * only passed on to the payment-type dialog.
     */
    public interface ChargeListener {
        void changeToMinute();

        void changeToYear();

        void changeToCard();

        void chargeByMinute(String mobilePhone, String account, String cardId, float money);

        void chargeByYear(String mobilePhone, String account, String cardId, float money);

        void chargeByCard(String mobilePhone, String cardNo, String password);
    }
}
