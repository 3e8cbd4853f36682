/*
 * Shows a full-height overlay window for an outgoing callback call, plays a looping dial tone and
 * asks the server to place the call. show() runs init(), which builds the overlay and starts the
 * ring. It then takes the call server from the cache or fetches it with loadServer(), and
 * callPhone() sends the request with the user's phone, token and the CallBean number. Success
 * starts MonitorCallService; failure shows a toast and hides the overlay one second later. The
 * hang-up, mic and minimize buttons route through onClick; show() and hide() share one lock.
 */
package com.sollavio.apple.call;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.PhoneApplication;
import com.sollavio.apple.R;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.ServerInfoData;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.call.DebugLog;
import com.sollavio.base.utils.CacheUtil;
import com.sollavio.base.utils.ToastManager;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallBackOver implements View.OnClickListener {
    private static final String LOGTAG = "CallBackOver";

    /**
     * Single shared instance, so every caller works on the same overlay, media player and request
     * state.
     */
    private static CallBackOver sInstance;
    /**
     * Lock held by show() and hide() so building and tearing down the overlay cannot interleave.
     */
    private static final Object monitor = new Object();
    /**
     * Context from the most recent show(); the overlay, ring, audio and service calls all use it
     * afterwards.
     */
    private Context mContext;
    private CallBean mCallBean;
    private TextView mDialNumView;
    private TextView mDialNameView;
    private ImageView mHangupBtn;
    private Button mMicBtn;
    private TextView mDialTime;
    // 悬浮窗按钮
    private Button mWindowBtn;
    /**
     * The view currently added to the WindowManager, or null when no overlay is shown; both
     * initView and hide check it before removing.
     */
    private ViewGroup mOverlay;
    /**
     * Non-null from playDialRing until stopDialRing stops and releases it.
     */
    private MediaPlayer mMediaPlay;
    private boolean isOpenMic;

    private boolean isHangUp;
    private boolean isClickCallBack;

    /**
     * Gates the mic button; it changes only through setCanOpenMic, two seconds after the call.
     */
    private boolean isCanOpenMic;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Subscription of the pending callback request, kept so doHangupBtn can dispose it.
     */
    private Disposable disposable;

    /**
     * Creates the instance on the first call and checks again inside the class lock, so two
     * threads racing that first call still create only one object.
     */
    public static CallBackOver getInstance() {
        if (sInstance == null) {
            synchronized (CallBackOver.class) {
                if (sInstance == null) {
                    sInstance = new CallBackOver();
                    return sInstance;
                }
            }
        }
        return sInstance;
    }

    /**
     * 显示拨号浮窗并发起回拨
     *
     * @param context
     */
    public void show(Context context) {
        synchronized (monitor) {
            mContext = context;
            // Each show() clears both flags before the overlay is rebuilt.
            isHangUp = false;
            isClickCallBack = false;
            init();
        }
    }

    private void init() {
        initView();
        // The ring starts before the server is known, so the tone already plays during the server
        // lookup and the request.
        playDialRing();

        // Once loadServer has cached a server string, later calls skip the lookup and dial
        // straight away.
        String server = CacheUtil.getInstance().getString("Cache_Key_CALL_SERVER");
        if (TextUtils.isEmpty(server)) {
            loadServer();
        } else {
            callPhone(server);
        }
    }

    /**
     * 隐藏拨号浮窗并停止拨号铃声
     *
     * @param context
     */
    public void hide(Context context) {
        synchronized (monitor) {
            // The ring is stopped first, so it ends even when no overlay is currently shown.
            stopDialRing();
            if (mOverlay != null) {
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                // A failing removeView is only logged; mOverlay is still cleared, so the next
                // show() starts without a stale view.
                try {
                    wm.removeView(mOverlay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mOverlay = null;
            }
        }
    }

    public void stopDialRing() {
        if (mMediaPlay == null) {
            return;
        }
        mMediaPlay.stop();
        mMediaPlay.release();
        mMediaPlay = null;
    }

    protected void playDialRing() {
        // A new player is created only when none exists; an existing one is reused, and the
        // looping and listeners below are applied again.
        if (mMediaPlay == null) {
            AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(R.raw.dialing_ring);
            if (afd == null) {
                return;
            }
            mMediaPlay = new MediaPlayer();
            // Plays on the voice-call stream with the speakerphone off, so the tone comes through
            // the earpiece.
            mMediaPlay.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(false);

            try {
                mMediaPlay.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
                // prepareAsync returns at once; playback begins in the onPrepared listener set
                // below.
                mMediaPlay.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // The descriptor is closed whether setup succeeded or threw.
                    afd.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        mMediaPlay.setLooping(true);
        mMediaPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer arg0) {
            }
        });
        mMediaPlay.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer arg0) {
                mMediaPlay.start();
            }
        });
    }


    protected void initView() {
        WindowManager wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // Any earlier overlay is removed first, so repeated show() calls leave only one window.
        if (mOverlay != null) {
            try {
                wm.removeView(mOverlay);
                mOverlay = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewGroup overlay = (ViewGroup) inflater.inflate(R.layout.dialing_layout, null);

        WindowManager.LayoutParams lp = getShowingParams();
        // If OtherUtils.getHeight returns 1920 and getStatusBarHeight returns 72, the window is
        // 1848 tall and sits at y = 72 under gravity TOP, covering only the area below the status
        // bar.
        lp.height = OtherUtils.getHeight(mContext) - OtherUtils.getStatusBarHeight(mContext);

        // This replaces the TYPE_SYSTEM_ALERT set in getShowingParams; from Android O onward, app
        // overlays must use TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        wm.addView(overlay, lp);
        mOverlay = overlay;

        mCallBean = PhoneApplication.getInstance().getCallBean();
        Log.e("WEID", "initViews start");
        mDialTime = (TextView) mOverlay.findViewById(R.id.dialingprompt);
        mDialTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mDialNumView = (TextView) mOverlay.findViewById(R.id.dialingnum);
        mHangupBtn = (ImageView) mOverlay.findViewById(R.id.hangupIcon);
        mDialNameView = (TextView) mOverlay.findViewById(R.id.dialingname);

        mHangupBtn.setOnClickListener(this);

        mMicBtn = (Button) mOverlay.findViewById(R.id.micIcon);
        mMicBtn.setOnClickListener(this);

        // The minimize button gets a listener only when the inflated layout contains a
        // minWindowIcon view.
        mWindowBtn = (Button) mOverlay.findViewById(R.id.minWindowIcon);

        if (mWindowBtn != null) {
            mWindowBtn.setOnClickListener(this);
        }

        mDialNumView.setText(PhoneApplication.getInstance().getCallBean().getCallNum());
        mDialNameView.setText(PhoneApplication.getInstance().getCallBean().getCallName());

    }


    private void loadServer() {
        // Uses the value of the first entry only. A null or empty list, or an empty value, ends in
        // onErrorCall with the server message, or with a default "line unavailable" text when that
        // message is empty.
        Api.getServerList(new EntityOb<List<ServerInfoData>>(mContext) {
            @Override
            public void onDataDeal(boolean ok, int code, List<ServerInfoData> serverInfoDatas, String msg) {

                String server = null;
                if (serverInfoDatas != null && !serverInfoDatas.isEmpty()) {
                    server = serverInfoDatas.get(0).value;
                }

                if (server == null || TextUtils.isEmpty(server)) {
                    if (TextUtils.isEmpty(msg)) {
                        onErrorCall("电话线路获取失败,请稍后再拨");
                    } else {
                        onErrorCall(msg);
                    }
                } else {
                    // The server is cached before dialling, so later show() calls skip this
                    // request.
                    CacheUtil.getInstance().put("Cache_Key_CALL_SERVER", server);
                    callPhone(server);
                }
            }
        });
    }

    protected void callPhone(String server) {
        UserBean userInfo = UserInfoManger.getUserInfo();
        // Without a logged-in user, the request is never sent; the error toast and delayed hide
        // end the attempt.
        if (userInfo == null) {
            onErrorCall("登录信息已过期,请重新登录");
            return;
        }

        String mobilePhone = userInfo.mobilePhone;
        String token = userInfo.token;

        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", mobilePhone);
        // The user's own number is sent both as mobilePhone and as localMobilePhone;
        // friendMobilePhone is the number being dialled.
        params.put("localMobilePhone", mobilePhone);
        params.put("friendMobilePhone", PhoneApplication.getInstance().getCallBean().getCallNum());
        params.put("token", token);
        params.put("server", server);
        Api.callbackCall(params, new EntityOb<String>(mContext) {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // The subscription is kept so that hanging up can cancel this request before its
                // response arrives.
                disposable = d;
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onDataDeal(boolean ok, int code, String info, String msg) {
                // On success, the server's message is shown and the monitor service starts, while
                // the overlay and ring stay up.
                if (ok) {
                    ToastManager.getInstance().show(msg);
                    // 启动状态监控service
                    startMonitorService();
                    return;
                }

                onErrorCall(msg);
            }

        });
    }

    /**
     * An empty message is replaced by a default "call failed" text. The overlay then stays for
     * 1000 ms after the toast before hide() removes it through the main-looper handler.
     */
    private void onErrorCall(String msg) {
        if (TextUtils.isEmpty(msg)) {
            ToastManager.getInstance().show("拨打电话失败,请稍后再拨");
        } else {
            ToastManager.getInstance().show(msg);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide(mContext);
            }
        }, 1000);
    }

    /**
     * 启动监控service
     */
    protected void startMonitorService() {
        Intent serviceIntent = new Intent(mContext, MonitorCallService.class);
        mContext.startService(serviceIntent);
    }

    /**
     * 停止监控service
     */
    protected void stopMonitorService() {
        Intent serviceIntent = new Intent(mContext, MonitorCallService.class);
        mContext.stopService(serviceIntent);
    }


    /**
     * 获取拨号页面的window属性
     */
    private WindowManager.LayoutParams getShowingParams() {
        // Base window parameters, whose type is overwritten by initView. Not focusable plus not
        // touch modal lets touches outside the window reach the windows behind it.
        // Show-when-locked, turn-screen-on and dismiss-keyguard let the overlay appear over the
        // lock screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        int statusBarHeight = OtherUtils.getStatusBarHeight(mContext);
        params.x = 0;
        params.y = statusBarHeight;
        params.format = PixelFormat.RGBA_8888;

        params.gravity = Gravity.TOP;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        return params;
    }

    protected void doMicBtn() {
        // Clicks are ignored until a setCanOpenMic(true) has taken effect.
        if (!isCanOpenMic) {
            return;
        }
        // Each accepted click flips the speakerphone and swaps the button's top icon to match the
        // new state.
        isOpenMic = !isOpenMic;
        DebugLog.i(LOGTAG, "doMicBtn isOpenMic=" + isOpenMic);
        Drawable d = null;
        if (isOpenMic) {
            d = mContext.getResources().getDrawable(R.drawable.calling_hands_free_open);
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(true);
        } else {
            d = mContext.getResources().getDrawable(R.drawable.callback_calling_hands_free);
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(false);
        }

        // setCompoundDrawables draws the drawable with the bounds it already has, so they are set
        // to its minimum size first.
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        mMicBtn.setCompoundDrawables(null, d, null, null);
    }


    public void setCanOpenMic(boolean canOpen) {
        // The flag changes only after 2000 ms on the main looper, and calls made within that
        // window are applied in the order they were posted.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                isCanOpenMic = canOpen;
            }
        }, 2000);
    }

    /**
     * Minimizing only hides the overlay; unlike hang-up, it neither cancels the request nor ends
     * the call.
     */
    public void doCloseOverLay() {
        DebugLog.d(LOGTAG, "doCloseOverLay start");
        hide(mContext);
    }

    public void doHangupBtn() {
        // Disposing the pending request means its response no longer reaches onDataDeal, so no
        // toast or monitor service follows a hang-up.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        DebugLog.d(LOGTAG, "doHangupBtn start");
        PhoneUtils.hangupCallPhone(mContext);
        hide(mContext);
    }

    @Override
    public void onClick(View view) {
        // Views with any other id are ignored.
        switch (view.getId()) {
            case R.id.micIcon:
                doMicBtn();
                break;
            case R.id.hangupIcon:
                doHangupBtn();
                break;
            case R.id.minWindowIcon:
                doCloseOverLay();
                break;
            default:
                break;
        }
    }

}
