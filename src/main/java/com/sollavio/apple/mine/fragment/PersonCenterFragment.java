/*
 * Shows the signed-in user's profile, a banner carousel and an unread-notice badge, and sends taps
 * on its rows to other screens. initView registers with EventBus, binds the views, fills the
 * banner with bundled images, then replaces them with server images, and asks the server for the
 * notice count. onResume and RefreshUserInfoEvent both refill the profile fields from
 * UserInfoManger. The notice count is reloaded when the notice screen returns under request code
 * 999. Logout asks for confirmation, calls the server, and on success or failure clears the local
 * session and restarts at the login screen. onDestroyView undoes the registration, stops the
 * banner and unbinds the views.
 */
package com.sollavio.apple.mine.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.sollavio.apple.R;
import com.sollavio.apple.businesscircle.activity.BusinessActivity;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.event.RefreshUserInfoEvent;
import com.sollavio.apple.home.activity.MainActivity;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.mine.activity.LoginActivity;
import com.sollavio.apple.mine.activity.MyAccountActivity;
import com.sollavio.apple.mine.activity.NoticeActivity;
import com.sollavio.apple.mine.activity.SettingMoreActivity;
import com.sollavio.apple.mine.activity.UserInfoActivity;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.BasicResponse;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.retrofit.RetrofitManager;
import com.sollavio.apple.util.DialogUtil;
import com.sollavio.apple.view.BannerBean;
import com.sollavio.apple.view.DBannerView;
import com.sollavio.apple.view.SelectableRoundedImageView;
import com.sollavio.base.ui.fragment.BaseFragment;
import com.sollavio.base.utils.ImageLoader;
import com.sollavio.base.utils.PreferencesUtils;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PersonCenterFragment extends BaseFragment {
    /**
     * Bundled drawables shown at once, before any server banner list arrives; the first one is
     * also the banner's default image.
     */
    private static int[] mBannerResources = {R.drawable.adv_small_1, R.drawable.adv_small_2, R.drawable.adv_small_3,
            R.drawable.adv_small_4, R.drawable.adv_small_5};

    @BindView(R.id.tvNotice)
    TextView tvNotice;

    /**
     * The title is placed in the arguments Bundle rather than a constructor field, because the
     * system re-creates fragments through the no-argument constructor and restores only the
     * arguments.
     */
    public static PersonCenterFragment newInstance(String title) {
        PersonCenterFragment fragment = new PersonCenterFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.headIcon)
    SelectableRoundedImageView headIcon;
    @BindView(R.id.banner)
    DBannerView mBannerView;
    @BindView(R.id.account_name)
    TextView accountName;
    @BindView(R.id.account_phone_num)
    TextView accountNum;
    /**
     * Set in initView and released in onDestroyView; after unbind the bound view fields are null,
     * and the network callbacks test for that null.
     */
    Unbinder unbinder;
    @BindView(R.id.ll_notice)
    View ll_notice;
    private UserBean mUserBean;
    /**
     * Optional; it receives the raw notice count, before the count is capped for display.
     */
    private MainActivity.Listener listener;

    @Override
    public void initView(View view) {
        // Registration must be paired with the unregister in onDestroyView, because EventBus
        // throws if the same object is registered twice when the view is rebuilt.
        EventBus.getDefault().register(this);
        unbinder = ButterKnife.bind(this, view);
        initBanner();
        loadNotice();
    }

    private void loadNotice() {
        HashMap<String, Object> map = new HashMap<>();
        Api.num4Notice(map, new EntityOb<Integer>(context) {
            @Override
            public void onDataDeal(boolean isOk, int statusCode, Integer total, String errMsg) {
                // A reply that arrives after the view was destroyed finds tvNotice null and is
                // dropped.
                if (tvNotice != null) {
                    // A null total counts as zero unread notices.
                    int notice = 0;
                    if (total != null) {
                        notice = total;
                    }
                    // The listener gets the uncapped value: a total of 150 passes 150 to the
                    // listener, but the badge shows 99.
                    if (listener != null) {
                        listener.count(notice);
                    }
                    if (notice > 99) {
                        notice = 99;
                    }
                    tvNotice.setText(String.valueOf(notice));
                    // The badge is hidden at zero, so it only appears when something is unread.
                    if (notice > 0) {
                        tvNotice.setVisibility(View.VISIBLE);
                    } else {
                        tvNotice.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void initData() {
        // This runs on every resume and refresh event, so profile edits made on other screens
        // appear when the user comes back.
        mUserBean = UserInfoManger.getUserInfo();
        // An empty or null nickname is replaced with a fixed default label before display.
        if (TextUtils.isEmpty(mUserBean.nickName)) {
            mUserBean.nickName = "国盾用户";
        }
        accountName.setText(mUserBean.nickName);
        accountNum.setText(mUserBean.mobilePhone);
        // The head icon serves as both placeholder and error image, so a missing or failed avatar
        // falls back to it.
        ImageLoader.getInstance().load(getContext(), mUserBean.avatar, headIcon,
                new RequestOptions().placeholder(R.drawable.account_head_icon).error(R.drawable.account_head_icon));
    }

    /**
     * 初始化BannerView
     */
    private void initBanner() {
        mBannerView.setDefaultId(R.drawable.adv_small_1);
        // Local images go in first so the carousel has content while the network request is
        // pending; a successful reply replaces them through setData.
        initLocalData();
        initNetData();
        // Banner taps are accepted but not acted on.
        mBannerView.setOnItemClickListener(new DBannerView.BannerViewItemClickListener() {
            @Override
            public void ItemClick(BannerBean bean, int i) {
            }
        });
    }

    /**
     * 加载网络数据
     */
    private void initNetData() {
        // The string picks the banner group on the server; the request runs on a new thread and
        // its result is delivered on the main thread so the view can be touched.
        RetrofitManager.getmInstance().getBannerApiService().getBannerImages("gengduo_banner_1080")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BasicResponse<List<BannerBean>>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the bundled images stay in the carousel.
                        Log.e("loadBanner", "Banner图片加载失败：" + e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BasicResponse<List<BannerBean>> response) {
                        Log.e("loadBanner", "Banner图片加载成功：" + response.getTotal());
                        // The reply can arrive after the view is destroyed and unbound.
                        if (mBannerView == null) {
                            return;
                        }
                        mBannerView.setData(response.getData());
                        mBannerView.startAutoChange();
                    }
                });
    }

    /**
     * 加载本地数据
     */
    private void initLocalData() {
        List<BannerBean> list = new ArrayList<>();
        BannerBean itemBean;
        // Each drawable id is wrapped as an APP_RESOURCE bean, in array order.
        for (int i = 0; i < mBannerResources.length; i++) {
            itemBean = new BannerBean(BannerBean.ImageType.APP_RESOURCE, mBannerResources[i]);
            list.add(itemBean);
        }
        mBannerView.setData(list);
        mBannerView.startAutoChange();
    }

    /**
     * One handler serves six views and dispatches on the clicked view's id.
     */
    @OnClick({R.id.ll_head, R.id.ll_circle, R.id.btn_logout, R.id.ll_query, R.id.ll_setting, R.id.ll_notice})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.ll_head) {
            goActivity(UserInfoActivity.class);
        } else if (view.getId() == R.id.ll_circle) {
            goActivity(BusinessActivity.class);
        } else if (view.getId() == R.id.btn_logout) {
            showLogoutDialog();
        } else if (view.getId() == R.id.ll_query) {
            goActivity(MyAccountActivity.class);
        } else if (view.getId() == R.id.ll_setting) {
            goActivity(SettingMoreActivity.class);
        } else if (view.getId() == R.id.ll_notice) {
            // 999 is the request code that onActivityResult checks to refresh the badge.
            goActivityForResult(NoticeActivity.class, 999);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code triggers a reload, so the badge updates even when the user just backs
        // out of the notice screen.
        if (requestCode == 999) {
            loadNotice();
        }
    }

    /**
     * 退出
     */
    private void showLogoutDialog() {
        // The left button (cancel) does nothing; only the right button goes on to logOut.
        DialogUtil.showDialog(getContext(), "退出登录", "您确定要退出当前账号吗？", "取消", "确定", new DialogUtil.IDialogCB() {
            @Override
            public void doLeftBtnClick() {
            }

            @Override
            public void doRightBtnClick() {
                logOut();
            }
        });
    }

    /**
     * 退出操作
     */
    private void logOut() {
        String phone = PreferencesUtils.getString(getActivity(), "sp_phone");
        String token = PreferencesUtils.getString(getActivity(), "sp_token");
        // The loading indicator is stopped in onCompleted or onError, since an RxJava 1 subscriber
        // receives exactly one of the two.
        startLoading();
        RetrofitManager.getmInstance().getApiService().logout(phone, token)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BasicResponse<Object>>() {
                    @Override
                    public void onCompleted() {
                        stopLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("LogOut", "退出失败：" + e.getMessage());
                        stopLoading();
                        // A failed server call still clears the local session and goes to login.
                        gotoReLogin(getContext());
                    }

                    @Override
                    public void onNext(BasicResponse<Object> response) {
                        Log.e("LogOut", "退出成功：" + response.getTotal());
                        // onCompleted follows this onNext and stops the loading indicator.
                        gotoReLogin(getContext());
                    }
                });
    }

    /**
     * 退出登录到重新登录
     */
    private void gotoReLogin(Context context) {
        // The local session is cleared before the attachment check, so it is cleared even if the
        // fragment has already left its activity.
        UserInfoManger.logout();
        if (context == null || getActivity() == null) {
            return;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        // Before Honeycomb FLAG_ACTIVITY_CLEAR_TASK does not exist, so CLEAR_TOP is used; later
        // versions start login as the root of a new task, so Back cannot return to the signed-in
        // screens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
        // The fragment is still attached here; a detached fragment has already returned above.
        getActivity().finish();
    }

    /**
     * Refreshes the profile fields whenever a RefreshUserInfoEvent is posted while this fragment
     * is registered.
     */
    @Subscribe
    public void onEventMainThread(RefreshUserInfoEvent event) {
        initData();
    }

    @Override
    public int getFragmentLayoutId() {
        return R.layout.personal_center_layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // The banner is stopped before unbind, because unbind sets mBannerView to null.
        if (mBannerView != null) {
            mBannerView.stopAutoChange();
        }
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the name, phone and avatar current.
        initData();
    }

    public void setListener(MainActivity.Listener listener) {
        this.listener = listener;
    }
}
