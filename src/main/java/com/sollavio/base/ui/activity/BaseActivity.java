/*
 * Base for the app's activities. Each lifecycle callback is fed into a BehaviorSubject so that
 * RxLifecycle can end streams at a chosen event. Each activity also listens for a local app-exit
 * broadcast that finishes it, and the class offers helpers for loading dialogs, navigation, view
 * lookup, theme attributes, fragments and permission prompts. onCreate sets the context and
 * activity fields and registers the exit receiver, and onDestroy marks the activity destroyed and
 * unregisters the receiver, so subclasses that override these must call super.
 */
package com.sollavio.base.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sollavio.base.ui.R;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.ui.widget.BaseProgressDialog;
import com.sollavio.base.ui.widget.NoticeDialog;
import com.sollavio.base.utils.InputUtil;
import com.sollavio.base.utils.PermissionTools;
import com.sollavio.base.utils.ToastManager;
import com.sollavio.base.utils.UMengUtils;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;

public abstract class BaseActivity extends AppCompatActivity implements LifecycleProvider<ActivityEvent> {

    /**
     * A BehaviorSubject replays its latest event to new subscribers, so a stream bound after
     * onResume still learns that the activity is resumed.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    /**
     * app退出
     */
    public static final String ACTION_APP_EXIT = "ACTION_APP_EXIT";
    private static final String TAG = "BaseActivity";

    /**
     * Both fields are set to this in onCreate and are null before it runs.
     */
    protected BaseActivity activity;
    protected Context context;
    /**
     * Logs at error level under a tag built from the concrete subclass's simple name, so each
     * entry shows which screen wrote it.
     */
    protected void showLog(String info) {
        Log.e("Log  " + this.getClass().getSimpleName() + "      ", info);
    }

    /**
     * A null object is logged as the text "Null" instead of calling toString on it.
     */
    protected void showLog(Object obj) {
        if (obj == null) {
            Log.e("Log  " + this.getClass().getSimpleName() + "      ", "Null");
        } else {
            Log.e("Log  " + this.getClass().getSimpleName() + "      ", obj.toString());
        }
    }

    protected boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    protected boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * The view must not be null; null or zero-length text counts as empty.
     */
    protected boolean isEmpty(TextView view) {
        return TextUtils.isEmpty(view.getText());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        // Reset here so that isDestroyed reports false for the whole life of this instance.
        mIsDestroyed = false;
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        // Every BaseActivity listens for ACTION_APP_EXIT and onLocalReceive finishes it, so one
        // local broadcast closes all screens that are still alive.
        registerLocalReceiver(this, ACTION_APP_EXIT);
    }

    /**
     * Subclasses return false to skip the UMengUtils resume and pause calls.
     */
    protected boolean umengCollect() {
        return true;
    }

    public void initView() {
    }

    public void initData() {
    }

    public void showToast(String msg) {
        ToastManager.getInstance().show(msg);
    }

    private boolean mIsDestroyed;

    /**
     * Overrides the platform method with a flag that is set only after super.onDestroy returns, so
     * it still reports false during that call.
     */
    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    private BaseProgressDialog mProgressDialog;

    /**
     * 开始loading加载
     */
    public void startLoading() {
        // Created lazily and reused, so repeated calls show the same dialog instead of stacking
        // new ones.
        if (mProgressDialog == null) {
            mProgressDialog = new BaseProgressDialog(this);
        }
        // Once the window is finishing or destroyed, the dialog is still created but is not shown.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        mProgressDialog.show();
    }

    /**
     * 结束loading加载
     */
    public void stopLoading() {
        // Does nothing when no dialog exists, when it is already hidden, or once the activity is
        // finishing or destroyed.
        if (mProgressDialog != null)
            if (mProgressDialog.isShowing() && !isDestroyed() && !isFinishing()) {
                mProgressDialog.dismiss();
            }
    }

    public void onBackClick(View view) {
        // The keyboard is hidden first so it does not stay open over the screen that is returned
        // to.
        InputUtil.hideSoftInputMethod(this);
        onBackPressed();
    }

    /**
     * 跳转activity
     *
     * @param clz
     */
    public void goActivity(Class<?> clz) {
        startActivity(new Intent(this, clz));
    }

    /**
     * 跳转activity
     *
     * @param clz
     */
    public void goActivity(Class<?> clz, int requestCode) {
        startActivityForResult(new Intent(this, clz), requestCode);
    }

    /**
     * 跳转activity
     *
     * @param clz
     * @param name
     * @param value
     */
    public void goActivity(Class<?> clz, String name, int value) {
        Intent intent = new Intent(this, clz);
        intent.putExtra(name, value);
        startActivity(intent);
    }

    /**
     * 简单查找View的方法
     */
    public <V extends View> V findView(int id) {
        // The cast is unchecked, so asking for the wrong view type throws ClassCastException at
        // the caller's assignment, not here.
        return (V) findViewById(id);
    }

    /**
     * 简单查找View的方法
     */
    public <V extends View> V findView(int id, View.OnClickListener listener) {
        // The id must exist in the current layout, because setOnClickListener is called on the
        // result straight away.
        V view = findView(id);
        view.setOnClickListener(listener);
        return view;
    }

    /**
     * 简单查找View的方法
     */
    public <V extends View> V findViewById(int id, View.OnClickListener listener) {
        V view = findViewById(id);
        view.setOnClickListener(listener);
        return view;
    }

    @Override
    public final Observable<ActivityEvent> lifecycle() {
        // hide() exposes the events read-only, so outside code cannot push events into the
        // subject.
        return lifecycleSubject.hide();
    }

    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
        // Bound streams complete when the given event is emitted.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // Ends a stream at the event that pairs with the one current when it was bound. For
        // example, a stream bound after onStart ends at onStop, and one bound after onResume ends
        // at onPause.
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
        if (umengCollect()) {
            UMengUtils.uMengAgentResume(this);
        }

    }

    @Override
    protected void onPause() {
        // Teardown events are emitted before the super call, the reverse of start-up events, so
        // bound streams end while the activity is still in the state they relied on.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
        if (umengCollect()) {
            UMengUtils.uMengAgentPause(this);
        }
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
        // Set after super.onDestroy, which is why isDestroyed is false during that call.
        mIsDestroyed = true;
        // Unregistering lets LocalBroadcastManager drop its reference to this activity's receiver.
        unregisterLocalReceiver(this);
    }

    protected void hideSoftInput() {
        try {
            View view = getCurrentFocus();
            // With no focused view, a new View stands in so that getWindowToken has an object to
            // be called on. Any exception is printed and swallowed.
            if (view == null) {
                view = new View(this);
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //隐藏键盘
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean isSame(CharSequence txt1, CharSequence txt2) {
        return TextUtils.equals(txt1, txt2);
    }

    /**
     * 获取自定义的属性集合
     *
     * @param attr
     * @return
     */
    private TypedValue getTypedValue(int attr) {
        // resolveAttribute with true follows references to their final value. If it fails or finds
        // nothing, an empty TypedValue is returned, whose resourceId is 0.
        TypedValue typedValue = new TypedValue();
        final Resources.Theme theme = getTheme();
        try {
            theme.resolveAttribute(attr, typedValue, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typedValue;
    }

    /**
     * 获取自定义的图片资源
     *
     * @param attr
     * @return
     */
    public Drawable getCustomStyleDrawable(int attr) {
        Drawable drawable = null;
        TypedValue typedValue = getTypedValue(attr);
        if (typedValue != null) {
            Resources resources = getResources();
            int resId = typedValue.resourceId;
            try {
                // Only the drawable result is kept; the color and string lookups are discarded,
                // and only a failing drawable lookup leaves drawable null.
                drawable = ResourcesCompat.getDrawable(resources, resId, null);
                ResourcesCompat.getColor(resources, resId, null);
                resources.getString(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    /**
     * 获取自定义的颜色资源
     *
     * @param attr
     * @return
     */
    public int getCustomStyleColor(int attr) {
        // Falls back to R.color.colorHeadBar, which is kept if the lookup below throws.
        int result = getResources().getColor(R.color.colorHeadBar);
        TypedValue typedValue = getTypedValue(attr);
        if (typedValue != null) {
            Resources resources = getResources();
            try {
                // A color written directly in the theme has no resource id, so its int is taken
                // from data; any other value is looked up through its resource id with getColor.
                if (typedValue.resourceId == 0 && typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                        && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                    result = typedValue.data;
                } else {
                    result = ResourcesCompat.getColor(resources, typedValue.resourceId, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    //region 广播

    private BroadcastReceiver mReceiver;

    /**
     * Each call registers its actions on the shared receiver; unregisterLocalReceiver removes
     * them all and clears mReceiver.
     */
    public void registerLocalReceiver(Context context, String... actions) {
        // Null or empty actions return early, so no receiver is created.
        if (actions == null || actions.length == 0) {
            return;
        }
        // One receiver per activity, created on first use, sends every matching broadcast to
        // onLocalReceive.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onLocalReceive(context, intent);
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Subclasses may override this to handle their own actions, but must call super to keep the
     * app-exit finish.
     */
    public void onLocalReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), ACTION_APP_EXIT)) {
            finish();
        }
    }

    public void unregisterLocalReceiver(Context context) {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
            // Cleared so that a later registerLocalReceiver builds a fresh receiver.
            mReceiver = null;
        }
    }

    public void sendLocalBroadcast(Context context, Intent intent) {
        // Goes through LocalBroadcastManager, so only receivers registered with it in this process
        // get the intent.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    //endregion

    protected boolean fileIsError(File file) {
        // True for a null, missing, non-regular, unreadable or zero-byte file; for example, an
        // empty file that exists still counts as an error.
        return file == null || !file.exists() || !file.isFile() || !file.canRead() || file.length() <= 0;
    }

    //针对多个fragment
    public void addFragment(int id, Fragment fragment) {
        // Null or already-added fragments are skipped, because adding a fragment that is already
        // added throws.
        if (fragment == null || fragment.isAdded()) return;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.add(id, fragment);
        // commitAllowingStateLoss does not throw after the state has been saved, but such a change
        // can be lost when the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showFragment(Fragment fragment) {
        if (fragment == null) return;

        // Fragments that are not added are ignored, so showing or hiding one does nothing.
        if (fragment.isAdded()) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.show(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public void hideFragment(Fragment fragment) {
        if (fragment == null) return;
        if (fragment.isAdded()) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.hide(fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    //针对一个fragmentLayout
    public void replaceFragment(int id, Fragment fragment) {
        if (fragment == null) return;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        // replace removes every fragment in container id before it adds this one.
        fragmentTransaction.replace(id, fragment);
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * The dialog cannot be cancelled, so the only way out is the enter button, which dismisses it
     * and calls toSetting with requestCode.
     */
    protected void showPermissionDialog(final int requestCode, CharSequence message) {
        NoticeDialog dialog = new NoticeDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setEnterClickListener(new NoticeDialog.ClickListener() {
            @Override
            public void click(BaseDialog dialog) {
                dialog.dismiss();
                toSetting(requestCode);
            }
        });

        dialog.show();
    }

    /**
     * Same as the one above, but the given cancel listener adds a second way out.
     */
    protected void showPermissionDialog(final int requestCode, CharSequence message, NoticeDialog.ClickListener cancel) {
        NoticeDialog dialog = new NoticeDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCancelClickListener(cancel);
        dialog.setEnterClickListener(new NoticeDialog.ClickListener() {
            @Override
            public void click(BaseDialog dialog) {
                dialog.dismiss();
                toSetting(requestCode);
            }
        });

        dialog.show();
    }

    /**
     * Nothing here dismisses the dialog or opens settings; the given enter listener decides what
     * happens.
     */
    protected void showPermissionDialogWithEnterClickListener(final int requestCode, CharSequence message, NoticeDialog.ClickListener enter) {
        NoticeDialog dialog = new NoticeDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setEnterClickListener(enter);
        dialog.show();
    }

    protected void toSetting(int requestCode) {
        // Passes this app's package name to PermissionTools along with requestCode.
        PermissionTools.toAppSetting(this, requestCode, context.getPackageName());
    }

    public Activity getActivity() {
        // Returns this, so the same call shape works here as in a fragment.
        return this;
    }
}
