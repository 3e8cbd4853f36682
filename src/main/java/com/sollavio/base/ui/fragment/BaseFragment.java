/*
 * Fragment base that inflates the layout id returned by a subclass, passes the root to initView,
 * and feeds each lifecycle callback into a subject so RxLifecycle can end streams at a chosen
 * event. It also forwards loading indicators to a BaseActivity host and offers small helpers for
 * text checks, theme colours, navigation, the keyboard and a permission prompt.
 */
package com.sollavio.base.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.sollavio.base.ui.R;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.ui.widget.NoticeDialog;
import com.sollavio.base.utils.PermissionTools;
import com.sollavio.base.utils.ToastManager;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Fragment基类：按getFragmentLayoutId()建根布局，再交给initView；辅助方法同BaseActivity
 */
public abstract class BaseFragment extends Fragment implements LifecycleProvider<FragmentEvent> {

    /**
     * BehaviorSubject replays the latest event to new subscribers, so a binding made mid-life
     * still sees the current state.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    /**
     * Set in onAttach and null before it, so the helpers that use it require the fragment to be
     * attached.
     */
    protected Context context;
    protected View mRootView;

    /**
     * Subclasses must override this, because the default of 0 is not a layout resource and
     * inflating it fails.
     */
    public int getFragmentLayoutId() {
        return 0;
    }

    public void initView(View view) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the layout's params apply while the
        // fragment manager adds the view itself.
        mRootView = inflater.inflate(getFragmentLayoutId(), container, false);
        // initView runs before onViewCreated, so CREATE_VIEW has not been emitted yet while it
        // runs.
        initView(mRootView);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        // Teardown events are emitted before calling super, so bound streams end before the state
        // changes; startup events are emitted after super.
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    @Override
    public final Observable<FragmentEvent> lifecycle() {
        // hide() keeps callers from casting back to the subject and pushing events into it.
        return lifecycleSubject.hide();
    }

    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        // Bound streams complete as soon as the given event is emitted.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // Ends streams at the event that pairs with the one current at subscription. A stream
        // subscribed after CREATE_VIEW, for example, ends at DESTROY_VIEW.
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }

    protected void showLog(Object obj) {
        Log.e("Log  " + this.getClass().getSimpleName() + "      ", String.valueOf(obj));
    }

    public void showToast(String msg) {
        ToastManager.getInstance().show(msg);
    }

    public void startLoading() {
        // Does nothing when the host is not a BaseActivity, which includes a detached fragment
        // with a null activity.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).startLoading();
        }
    }

    public void stopLoading() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).stopLoading();
        }
    }

    protected boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    protected boolean isEmpty(TextView view) {
        return TextUtils.isEmpty(view.getText());
    }

    protected boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    protected boolean isSame(CharSequence txt1, CharSequence txt2) {
        return TextUtils.equals(txt1, txt2);
    }

    protected boolean isNotSame(CharSequence txt1, CharSequence txt2) {
        return !TextUtils.equals(txt1, txt2);
    }

    /**
     * 获取自定义的颜色资源，取不到时用标题栏颜色
     */
    public int getCustomStyleColor(int attr) {
        // Starts from the head bar colour and replaces it only when the theme resolves attr to a
        // plain colour int. Any other value type, or a missing activity, keeps the default.
        int result = getResources().getColor(R.color.colorHeadBar);
        TypedValue typedValue = new TypedValue();
        if (getActivity() != null && getActivity().getTheme().resolveAttribute(attr, typedValue, true)
                && typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            result = typedValue.data;
        }
        return result;
    }

    public void goActivity(Class<?> clz) {
        // Builds the intent from the attached context, so it is only usable while the fragment is
        // attached.
        startActivity(new Intent(context, clz));
    }

    public void goActivityForResult(Class<?> clz, int requestCode) {
        startActivityForResult(new Intent(context, clz), requestCode);
    }

    protected void hideSoftInput() {
        // Hiding needs the focused view's window token. With no activity or no focused view,
        // nothing happens.
        View view = getActivity() == null ? null : getActivity().getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The notice cannot be cancelled. Its enter button dismisses it and then calls
     * PermissionTools.toAppSetting with requestCode and this app's package name.
     */
    protected void showPermissionDialog(final int requestCode, CharSequence message) {
        NoticeDialog dialog = new NoticeDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setEnterClickListener(new NoticeDialog.ClickListener() {
            @Override
            public void click(BaseDialog dialog) {
                dialog.dismiss();
                PermissionTools.toAppSetting(getActivity(), requestCode, context.getPackageName());
            }
        });
        dialog.show();
    }
}
