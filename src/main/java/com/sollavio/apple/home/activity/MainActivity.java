/*
 * Hosts the main bottom-tab screen, but first sends first-run users to a guide screen and
 * logged-out users to login before any layout is set. Past those checks, onCreate recovers or
 * lazily builds the four tab fragments through getFragment. It then starts independent loads: a
 * call-fee offer, notices and the unread badge, a contacts sync, a push-message dialog and a
 * version check. The badge view tvMeCount is written both by loadNoticeNum and by the
 * personal-centre fragment's listener, each capping it at 99. Request codes 99 and 100 bring the
 * contacts-permission settings and the guide screen back into onActivityResult.
 */
package com.sollavio.apple.home.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.businesscircle.activity.BusinessActivity;
import com.sollavio.apple.call.CallBackOver;
import com.sollavio.apple.call.CallBean;
import com.sollavio.apple.call.DebugLog;
import com.sollavio.apple.call.fragment.ContactBookFragment;
import com.sollavio.apple.call.fragment.KeyboardFragment;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.ReturnCallFee;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.home.bean.Version;
import com.sollavio.apple.home.fragment.HomeFragment;
import com.sollavio.apple.mine.activity.LoginActivity;
import com.sollavio.apple.mine.fragment.PersonCenterFragment;
import com.sollavio.apple.mine.model.Notice;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.BaseOb;
import com.sollavio.apple.retrofit.BasicResponse;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.retrofit.RetrofitManager;
import com.sollavio.apple.util.DialogUtil;
import com.sollavio.apple.util.JumpIntent;
import com.sollavio.apple.util.PhoneHelper;
import com.sollavio.apple.view.CustomDialog;
import com.sollavio.apple.view.UpdateDialog;
import com.sollavio.base.ui.fragment.BaseFragment;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.ui.widget.NoticeDialog;
import com.sollavio.base.ui.widget.TipDialog;
import com.sollavio.base.utils.ThreadManager;
import com.sollavio.base.utils.ToastManager;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SpanUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Tab wiring (click ids, selected-state ids, container id and the fragment per index) is handed to
 * BaseBottomTabActivity through the overrides below, and call results arrive through call(int,
 * CallBean) from JumpIntent.CallBack.
 */
public class MainActivity extends BaseBottomTabActivity implements JumpIntent.CallBack {
    public static final String LOGTAG = "MainActivity";
    /**
     * The tab fragments are created once in getFragment and reused; after a process restore they
     * are reassigned in onCreate from the fragment manager, so getFragment does not build second
     * copies.
     */
    private BaseFragment mHomeFragment;
    private BaseFragment mKeyBoardFragment;
    private BaseFragment mContactFragment;
    private BaseFragment mMineFragment;
    private static final String TAG = "MainTabActivity";
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at zero
     * makes the first press always show the hint.
     */
    private long firstTime = 0;
    /**
     * Set in initData and read for the phone number and token by requestCallFee and getCallFee, so
     * those requests must start after initData.
     */
    private UserBean mUserBean;
    /**
     * Label of the keypad tab, switched between the collapse and expand texts by selectTab and by
     * the keypad listener.
     */
    private TextView tvKeyBoard;
    /**
     * Unread badge on the personal-centre tab; every writer clamps the shown value to 0–99 and
     * hides the view when the value is zero.
     */
    private TextView tvMeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 启动入口：首次启动先显示引导页，未登录转登录页
        if (getSharedPreferences("guidemode", MODE_PRIVATE).getBoolean("isFirst", true)) {
            // Request code 100 returns the guide's result to onActivityResult, which relaunches or
            // finishes; returning here skips setContentView and every load below.
            goActivity(GuideUIActivity.class, 100);
            return;
        }
        if (!UserInfoManger.isLogin()) {
            // Login is shown instead, and this activity finishes so it is not left behind with no
            // layout.
            goActivity(LoginActivity.class);
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        // On recreation the fragment manager still holds the previously added tab fragments;
        // matching them by type into the fields keeps getFragment from adding duplicates, and the
        // saved tab index is read back from the key written in onSaveInstanceState.
        if (savedInstanceState != null) {
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof HomeFragment) {
                    mHomeFragment = (BaseFragment) fragment;
                } else if (fragment instanceof KeyboardFragment) {
                    mKeyBoardFragment = (BaseFragment) fragment;
                } else if (fragment instanceof ContactBookFragment) {
                    mContactFragment = (BaseFragment) fragment;
                } else if (fragment instanceof PersonCenterFragment) {
                    mMineFragment = (BaseFragment) fragment;
                }
            }
            currentPosition = savedInstanceState.getInt("currentPosition");
        }
        // Order matters: initData sets mUserBean and the tab views that loadData's requests and
        // callbacks use.
        initView();
        initData();
        loadData();
        checkUpgradeSoftware();
        // From Android 6.0 drawing over other apps needs a separate grant; the dialog cannot be
        // cancelled, so the user must press its button, which opens the overlay settings without a
        // result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtils.isGrantedDrawOverlays()) {
                NoticeDialog dialog = new NoticeDialog(context);
                dialog.setMessage("为了您有更好的通话体验,请开启盾生活的悬浮窗权限,否则通话等待界面将无法弹出");
                dialog.setCancelable(false);
                dialog.setEnterClickListener(new NoticeDialog.ClickListener() {
                    @Override
                    public void click(BaseDialog dialog) {
                        dialog.dismiss();
                        PermissionUtils.requestDrawOverlays(null);
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current tab index is saved so onCreate can restore it after recreation.
        if (outState != null) {
            outState.putInt("currentPosition", currentPosition);
        }
    }

    @Override
    public void initData() {
        tvKeyBoard = findView(R.id.tvBottomTabTab1);
        tvMeCount = findView(R.id.tvMeCount);
        super.initData();
        // The user info is cached after the superclass init for the call-fee requests.
        mUserBean = UserInfoManger.getUserInfo();
    }


    /**
     * Fetches the latest notice; with no notice or empty content only the badge is refreshed,
     * otherwise the notice is shown and, on dismissal, marked read, which refreshes the badge in
     * turn, so both paths end in loadNoticeNum.
     */
    private void loadNotice() {
        Api.latest4Notice(new HashMap<String, Object>(), new EntityOb<Notice>(context) {

            @Override
            public void onDataDeal(boolean isSuccess, int errorCode, Notice notice, String msg) {
                if (notice == null || TextUtils.isEmpty(notice.content)) {
                    loadNoticeNum();
                } else {
                    showNotice(notice.id, notice.title, notice.content);
                }
            }
        });
    }

    /**
     * Fetches the unread count for the badge; isSuccess is not checked, so a null result counts as
     * 0 and hides the badge. Example: 150 is shown as 99, 3 as 3.
     */
    private void loadNoticeNum() {
        Api.num4Notice(new HashMap<String, Object>(), new EntityOb<Integer>(context) {

            @Override
            public void onDataDeal(boolean isSuccess, int errorCode, Integer o, String msg) {
                // The view may be unset if initData has not run, in which case the count is
                // dropped.
                if (tvMeCount != null) {
                    int count = o != null ? o.intValue() : 0;
                    count = count > 99 ? 99 : count;
                    tvMeCount.setText(String.valueOf(count));
                    if (count > 0) {
                        tvMeCount.setVisibility(View.VISIBLE);
                    } else {
                        tvMeCount.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void showNotice(final String id, String title, String content) {
        TipDialog dialog = new TipDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(content);
        // A dismiss listener fires however the dialog is closed, so the notice is marked read on
        // every close, not only on a button press.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                markNotice(id);
            }
        });
        dialog.show();
    }

    /**
     * Reports the notice id to the server and refreshes the badge whatever the outcome of the mark
     * request.
     */
    private void markNotice(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        Api.mark4Notice(params, new EntityOb<Object>(context) {

            @Override
            public void onDataDeal(boolean isSuccess, int errorCode, Object o, String msg) {
                loadNoticeNum();
            }
        });
    }


    @Override
    protected void selectTab(int index) {
        // Index 1 is the keypad tab. If it is already the current tab, the panel is toggled;
        // otherwise it is opened. Any other tab resets the label to the expand text.
        if (index == 1) {
            if (mKeyBoardFragment instanceof KeyboardFragment) {
                if (currentPosition == 1) {
                    ((KeyboardFragment) mKeyBoardFragment).togglePanel();
                } else {
                    ((KeyboardFragment) mKeyBoardFragment).showPanel();
                }
            } else {
                tvKeyBoard.setText("键盘收起");
            }
        } else {
            tvKeyBoard.setText("键盘展开");
        }
    }

    @Override
    protected int[] getTabClickIds() {
        // Four entries, so tab positions are 0–3; the fourth layout id is mapped to position 3,
        // matching case 3 in getFragment.
        return new int[]{R.id.llBottomTabTab0, R.id.llBottomTabTab1, R.id.llBottomTabTab2, R.id.llBottomTabTab4};
    }

    @Override
    protected int[][] getTabSelectIds() {
        // Two rows, icons then labels, each in the same column order as getTabClickIds.
        return new int[][]{{R.id.ivBottomTabTab0, R.id.ivBottomTabTab1, R.id.ivBottomTabTab2, R.id.ivBottomTabTab4},
                {R.id.tvBottomTabTab0, R.id.tvBottomTabTab1, R.id.tvBottomTabTab2, R.id.tvBottomTabTab4}};
    }

    @Override
    protected Fragment getFragment(int index) {
        // Each case builds its fragment on first use and returns the same instance afterwards; an
        // index outside 0–3 falls back to the home fragment.
        switch (index) {
            case 0:
                if (mHomeFragment == null) {
                    mHomeFragment = HomeFragment.newInstance("盾生活");
                }
                return mHomeFragment;
            case 1:
                if (mKeyBoardFragment == null) {
                    mKeyBoardFragment = KeyboardFragment.newInstance("键盘");
                    ((KeyboardFragment) mKeyBoardFragment).setKeyBoardListener(new KeyboardFragment.KeyBoardListener() {
                        @Override
                        public void control(boolean isOpen) {
                            tvKeyBoard.setText(isOpen ? "键盘收起" : "键盘展开");
                        }
                    });
                }
                return mKeyBoardFragment;
            case 2:
                if (mContactFragment == null) {
                    mContactFragment = ContactBookFragment.newInstance("通讯录");
                }
                return mContactFragment;
            case 3:
                if (mMineFragment == null) {
                    PersonCenterFragment myFragment = PersonCenterFragment.newInstance("我的");
                    // The personal-centre fragment pushes its own unread count into the same
                    // badge, using the same 99 cap as loadNoticeNum, so whichever reports last
                    // wins.
                    myFragment.setListener(new Listener() {
                        @Override
                        public void count(int count) {
                            if (tvMeCount != null) {
                                count = count > 99 ? 99 : count;
                                tvMeCount.setText(String.valueOf(count));
                                if (count > 0) {
                                    tvMeCount.setVisibility(View.VISIBLE);
                                } else {
                                    tvMeCount.setVisibility(View.GONE);
                                }
                            }
                        }
                    });

                    mMineFragment = myFragment;
                }
                return mMineFragment;

            default:
                return mHomeFragment;
        }
    }

    /**
     * 监听返回键,按两次键才切到后台
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A second back press within 2000 ms sends the task to the background rather than
                // finishing, so the activity stays alive; the key is always consumed, so the
                // superclass never handles back.
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
                    showToast("再按一次退出");
                    firstTime = secondTime;// 更新firstTime
                } else {// 两次按键小于2秒时，切到后台
                    moveTaskToBack(false);
                }
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Shows a dialog for push text carried in the intent extras, preferring the alert key and
     * falling back to the message key; with no intent, no extras or empty text nothing is shown.
     */
    private void showJPushMessage(Intent intent) {
        if (null == intent) {
            return;
        }

        final Bundle bundle = intent.getExtras();
        if (null == bundle) {
            return;
        }

        String msg = bundle.getString("cn.jpush.android.ALERT");
        if (TextUtils.isEmpty(msg)) {
            msg = bundle.getString("cn.jpush.android.MESSAGE");
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // The message is checked for the business-circle resource string as a substring; only then
        // does confirming the dialog open BusinessActivity.
        final boolean isBussinessCircle = msg.contains(MainActivity.this.getResources().getString(R.string.bussiness_circle));

        DebugLog.d(LOGTAG, "showJPushMessage isBussinessCircle=" + isBussinessCircle);

        CustomDialog.Builder builder = new CustomDialog.Builder(MainActivity.this);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the builder takes the view as dialog content.
        View layout = inflater.inflate(
                R.layout.my_push_content_view, null);
        TextView textMsg = layout.findViewById(R.id.tv_dialog_content);

        builder.setTitle(getString(R.string.app_name));
        textMsg.setText(msg);
        builder.setContentView(layout);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (isBussinessCircle) {
                    goActivity(BusinessActivity.class);
                }
            }
        });

        CustomDialog customDialog = builder.create();
        customDialog.show();
    }


    /**
     * 请求话费
     */
    private void requestCallFee() {
        // Runs the call-fee query on a new thread and delivers results on the main thread. A claim
        // dialog appears only when the response flag is set, data is present, jionedParty is false
        // and type is 1. A failed flag is handed to JumpIntent for its error handling, and
        // transport errors are only logged.
        RetrofitManager.getmInstance().getApiService()
                .requestCallFee(mUserBean.mobilePhone, mUserBean.token, "1")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BasicResponse<ReturnCallFee>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "请求失败：" + e.getMessage());
                    }

                    @Override
                    public void onNext(BasicResponse<ReturnCallFee> returnCallFee) {
                        Log.e(TAG, "请求成功：" + returnCallFee.getStatusmsg());
                        if (returnCallFee.isFlag()) {
                            ReturnCallFee data = returnCallFee.getData();
                            if (data != null && data.jionedParty == false && data.type == 1) {
                                // The left button starts the claim; the right button label is
                                // empty and its handler does nothing.
                                DialogUtil.showDialog(MainActivity.this, "领取话费", data.tips, "领取", "", new DialogUtil.IDialogCB() {
                                    @Override
                                    public void doLeftBtnClick() {
                                        getCallFee();
                                    }

                                    @Override
                                    public void doRightBtnClick() {

                                    }
                                });
                            }
                        } else {
                            JumpIntent.doPostServiceReturnMsg(MainActivity.this, returnCallFee.isFlag(), returnCallFee.getStatusmsg(), returnCallFee.getCode(), false);
                        }
                    }
                });
    }


    /**
     * 领取话费
     */
    private void getCallFee() {
        // Shows a loading indicator that both terminal callbacks stop.
        startLoading();
        RetrofitManager.getmInstance().getApiService()
                .getCallFee(mUserBean.mobilePhone, mUserBean.token, "1")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BasicResponse<Object>>() {
                    @Override
                    public void onCompleted() {
                        // Loading stops on completion; an error ends the stream without
                        // onCompleted, so the indicator is also stopped in onError.
                        stopLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        stopLoading();
                        Log.e(TAG, "请求失败：" + e.getMessage());
                    }

                    @Override
                    public void onNext(BasicResponse<Object> response) {
                        Log.e(TAG, "请求成功：" + response.getStatusmsg());
                        // The server's status message is toasted for success and failure alike; a
                        // failed flag is also passed to JumpIntent.
                        showToast(response.getStatusmsg());
                        if (!response.isFlag()) {
                            JumpIntent.doPostServiceReturnMsg(MainActivity.this, response.isFlag(), response.getStatusmsg(), response.getCode(), false);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void checkUpgradeSoftware() {
        // The check is bound to this activity's lifecycle. A null or unsuccessful result, or one
        // that notIgnore rejects, shows nothing.
        Api.checkVersion(new BaseOb<Version>(bindToLifecycle()) {

            @Override
            public void onDataDeal(Version version) {
                if (version == null || !version.isSuccess()) {
                    return;
                }

                if (version.notIgnore()) {
                    // The server version is compared with the fixed local version part by part as
                    // numbers, so "3.0.10" sorts above "3.0.3".
                    if (compareVersion(version.getVersion(), "3.0.3") > 0) {
                        // The force flag goes to the dialog; when it reports forced, declining
                        // finishes this activity.
                        final UpdateDialog updateDialog = new UpdateDialog(MainActivity.this.context,
                                version.getVersion(), version.getNote(), version.getUrl(), version.force());
                        updateDialog.setListener(new UpdateDialog.ClickListener() {
                            @Override
                            public void forceOrNot(boolean flag) {
                                if (flag) {
                                    finish();
                                }
                            }

                            @Override
                            public void download() {
                                // Downloading waits for storage permission; if it is refused, a
                                // settings dialog opens instead and the download does not start.
                                requestPermission("下载新版本", new Runnable() {
                                    @Override
                                    public void run() {
                                        updateDialog.download();
                                    }
                                });
                            }
                        });
                        updateDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Compares dot-separated numeric parts from left to right, treating missing parts as 0 and
     * trimming spaces. Examples: "3.0.10" vs "3.0.3" gives 10 > 3, so 1; "3.0" vs "3.0.0" gives 0.
     * If any part is not an integer, the whole strings are compared ignoring case instead, so the
     * sign then follows text order.
     */
    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        try {
            for (int i = 0; i < Math.max(x.length, y.length); i++) {
                int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
                int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
                if (p != q) {
                    return p < q ? -1 : 1;
                }
            }
            return 0;
        } catch (NumberFormatException e) {
            return a.compareToIgnoreCase(b);
        }
    }

    private void loadData() {
        // These requests are started together and complete in any order; the launch intent's push
        // text is shown here, and later intents go through onNewIntent.
        requestCallFee();
        loadNotice();
        loadGD(true);
        showJPushMessage(getIntent());
    }

    /**
     * Requests contacts permission and, when granted, syncs the server's number list into one
     * device contact. showSetting is true on the first attempt and false on the retry after
     * settings (request code 99), so a second denial does not reopen the dialog.
     */
    private void loadGD(final boolean showSetting) {
        PermissionUtils.permission("CONTACTS").callback(new PermissionUtils.SingleCallback() {
            @Override
            public void callback(boolean isAllGranted, @NonNull List<String> granted, @NonNull List<String> deniedForever, @NonNull List<String> denied) {
                if (isAllGranted) {
                    Api.gdContact(new EntityOb<List<String>>(getApplicationContext()) {
                        @Override
                        public void onDataDeal(boolean isSuccess, int errorCode, List<String> o, String msg) {
                            // An empty or missing list leaves the existing contact entries
                            // untouched.
                            if (o == null || o.isEmpty()) {
                                return;
                            }
                            // Contacts-provider reads and writes run on a pool thread to keep them
                            // off the main thread.
                            ThreadManager.getNormalPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    Uri rawContactUri = ContactsContract.RawContacts.CONTENT_URI;
                                    Uri dataUri = ContactsContract.Data.CONTENT_URI;
                                    ContentResolver resolver = getApplicationContext().getContentResolver();
                                    // Finds raw contacts with the fixed display name; if none
                                    // exist, a raw contact with empty values is inserted, given a
                                    // structured-name row with that name, and its id is added so
                                    // the loop below fills it.
                                    List<String> ids = PhoneHelper.getInstance().getRawContactIdByName(getApplicationContext(),
                                            "国盾云免费电话");
                                    if (ids.isEmpty()) {
                                        ContentValues values = new ContentValues();
                                        Uri newRawContactUri = resolver.insert(rawContactUri, values);
                                        long newRawContactId = ContentUris.parseId(newRawContactUri);
                                        values.clear();
                                        values.put("raw_contact_id", newRawContactId);
                                        values.put("mimetype", "vnd.android.cursor.item/name");
                                        values.put("data1", "国盾云免费电话");
                                        resolver.insert(dataUri, values);
                                        ids.add(String.valueOf(newRawContactId));
                                    }
                                    try {
                                        // 先删掉旧号码，再写入服务端下发的号码
                                        for (String rcid : ids) {
                                            // Each matching raw contact has its phone rows deleted
                                            // and then gets every server number, so repeated syncs
                                            // replace rather than pile up. Example: two matching
                                            // contacts and three numbers give six phone rows in
                                            // total.
                                            resolver.delete(dataUri,
                                                    "raw_contact_id=? AND mimetype=?",
                                                    new String[]{String.valueOf(rcid), "vnd.android.cursor.item/phone_v2"}
                                            );

                                            for (String e : o) {
                                                ContentValues values = new ContentValues();

                                                values.clear();
                                                values.put("raw_contact_id", rcid);
                                                values.put("mimetype", "vnd.android.cursor.item/phone_v2");
                                                values.put("data1", e);
                                                // Each number is stored with the mobile phone type.
                                                values.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                                                resolver.insert(dataUri, values);
                                            }
                                        }
                                    } catch (Exception exception) {
                                        // A failure stops the remaining deletes and inserts and is
                                        // only printed; rows already written stay.
                                        exception.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    if (showSetting) {
                        SpannableStringBuilder spannableStringBuilder = SpanUtils.with(null)
                                .append("盾生活")
                                .setForegroundColor(Color.parseColor("#5194EB"))
                                .append("需要打开读取联系人权限\r\n是否前往设置打开?")
                                .setForegroundColor(Color.parseColor("#333333"))
                                .create();
                        showPermissionDialog(99, spannableStringBuilder);
                    }
                }
            }
        }).request();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 99 is the return from the contacts-permission settings screen; the sync is retried
        // without showing the dialog again.
        if (requestCode == 99) {
            loadGD(false);
        }
        // 引导页看完后重新进入（再按登录状态分流），返回键退出则直接结束
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // Relaunching with the same intent runs onCreate again, repeating the first-run
                // and login checks; either way this instance finishes, so back from the guide
                // closes it.
                startActivity(getIntent());
            }
            finish();
        }
    }

    @Override
    public void call(int code, CallBean bean) {
        // Code -1 shows the floating call-back view, which on Android 6.0 and later needs overlay
        // permission and otherwise shows a hint; below 6.0 it is shown directly. Any other code
        // only shows a toast.
        if (code == -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionUtils.isGrantedDrawOverlays()) {
                    CallBackOver.getInstance().show(context);
                } else {
                    ToastManager.getInstance().show("请前往设置打开悬浮窗权限");
                }
            } else {
                CallBackOver.getInstance().show(context);
            }
        } else {
            showToast("直拨暂时无效,还在调整");
        }
    }

    /**
     * Callback through which the personal-centre fragment reports its unread count to the badge.
     */
    public interface Listener {
        void count(int count);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents delivered to this running instance are checked for push text the same way as the
        // launch intent in loadData.
        showJPushMessage(intent);
    }

    private void requestPermission(final String msg, final Runnable runnable) {
        // Runs the action only when all storage permissions are granted; a null action is skipped.
        // On denial, msg is shown in the accent colour ahead of the prompt, in a settings dialog
        // with request code 1001.
        PermissionUtils.permission("STORAGE").callback(new PermissionUtils.SingleCallback() {
            @Override
            public void callback(boolean isAllGranted, @NonNull List<String> granted, @NonNull List<String> deniedForever, @NonNull List<String> denied) {
                if (isAllGranted) {
                    if (runnable != null) {
                        runnable.run();
                    }
                } else {
                    SpannableStringBuilder spannableStringBuilder = SpanUtils.with(null)
                            .append(msg)
                            .setForegroundColor(Color.parseColor("#5194EB"))
                            .append("需要打开存储权限\r\n是否前往设置打开?")
                            .setForegroundColor(Color.parseColor("#333333"))
                            .create();
                    showPermissionDialog(1001, spannableStringBuilder);
                }
            }
        }).request();
    }

    @Override
    public int getFragmentContainerResId() {
        // Container view into which the base class places the selected tab's fragment.
        return R.id.flMainTabFragmentContainer;
    }
}
