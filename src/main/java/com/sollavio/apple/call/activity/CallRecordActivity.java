/*
 * Shows a list of calls passed in the launching intent under "callList" and lets the user dial any
 * entry again. onCreate styles the head bar and calls loadData, which hands the list to
 * initAdapter. initAdapter copies the list into allList, sets up the adapter and RecyclerView on
 * its first run, then refreshes. Each row's dial button goes through JumpIntent.openWithCall with
 * this activity as the callback, and the result arrives in call, which shows either the
 * CallBackOver overlay or a toast.
 */
package com.sollavio.apple.call.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.call.CallBackOver;
import com.sollavio.apple.call.CallBean;
import com.sollavio.apple.util.JumpIntent;
import com.sollavio.apple.util.PhoneHelper;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.ui.widget.HLineDivider;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.utils.DateUtil;
import com.sollavio.base.utils.ToastManager;
import com.blankj.utilcode.util.PermissionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallRecordActivity extends BaseActivity implements JumpIntent.CallBack {
    /**
     * Filled by ButterKnife.bind through CallRecordActivity_ViewBinding, which assigns these
     * package-visible fields directly; they are null until bind runs.
     */
    HeadBar headBar;
    RecyclerView recycler;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps reading the same instance.
     */
    private List<PhoneHelper.Call> allList = new ArrayList<>();
    private BaseAdapter<PhoneHelper.Call> adapter;

    /**
     * Left empty; all setup happens in onCreate.
     */
    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_log);
        // Must come after setContentView, because the binding looks the views up in the inflated
        // layout, and headBar is used right after.
        ButterKnife.bind(this);
        headBar.setTitle("通话记录");
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadData();
    }

    private void loadData() {
        // Returns null when the extra is absent, which fails the instanceof test, so no adapter is
        // attached and the screen stays empty. Element types are not checked here; each item is
        // cast to PhoneHelper.Call only when its row is bound.
        Serializable serializable = getIntent().getSerializableExtra("callList");
        //这里检测一下
        if (serializable instanceof List) {
            initAdapter((List) serializable);
        }
    }

    private void initAdapter(List<PhoneHelper.Call> list) {
        // Clearing first makes repeated calls replace the rows rather than append to them; a null
        // list leaves the screen empty.
        allList.clear();
        if (list != null) {
            allList.addAll(list);
        }
        // The adapter, layout manager, divider and adapter hookup are created only on the first
        // call; later calls go straight to notifyDataSetChanged.
        if (adapter == null) {
            adapter = new BaseAdapter<PhoneHelper.Call>(R.layout.item_fragment_call_log, allList) {
                @Override
                protected void convert(View view, int position, int viewType) {
                    final PhoneHelper.Call call = CallRecordActivity.this.allList.get(position);
                    TextView tvHead = view.findViewById(R.id.tvHead);
                    TextView tvName = view.findViewById(R.id.tvName);
                    ImageView ivType = view.findViewById(R.id.ivType);
                    TextView tvLocation = view.findViewById(R.id.tvLocation);
                    TextView tvDate = view.findViewById(R.id.tvDate);
                    TextView tvTime = view.findViewById(R.id.tvTime);
                    View ivCall = view.findViewById(R.id.ivCall);
                    ivCall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes this activity as the JumpIntent callback, so the outcome
                            // comes back through call below.
                            JumpIntent.openWithCall(CallRecordActivity.this.context, call.name, call.number, CallRecordActivity.this);
                        }
                    });
                    StringBuilder builder = new StringBuilder();
                    if (!TextUtils.isEmpty(call.name)) {
                        // Uses the last character of the name as the avatar text, e.g. "张三" gives
                        // "三"; an empty or null name shows a fixed placeholder character instead.
                        tvHead.setText(call.name.substring(call.name.length() - 1));
                    } else {
                        tvHead.setText("未");
                    }
                    builder.append(call.number);
                    PhoneHelper.CallType type = call.type;
                    // Incoming and outgoing calls get their own icons; missed, rejected and any
                    // other type all share the missed icon.
                    if (type == PhoneHelper.CallType.Come) {
                        ivType.setImageResource(R.drawable.icon_calllog_come);
                    } else if (type == PhoneHelper.CallType.Out) {
                        ivType.setImageResource(R.drawable.icon_calllog_outgoing);
                    } else if (type == PhoneHelper.CallType.Miss) {
                        ivType.setImageResource(R.drawable.icon_calllog_missed);
                    } else if (type == PhoneHelper.CallType.Reject) {
                        ivType.setImageResource(R.drawable.icon_calllog_missed);
                    } else {
                        ivType.setImageResource(R.drawable.icon_calllog_missed);
                    }
                    // The builder only ever holds the number, so the name view shows the number,
                    // and tvLocation below does too.
                    tvName.setText(builder);
                    if (CallRecordActivity.this.allList.get(0).extra instanceof Integer) {
                        tvHead.setBackgroundResource((Integer) CallRecordActivity.this.allList.get(0).extra);
                    }
                    tvLocation.setText(call.number);
                    // Both strings come from the same call.date value, formatted by two DateUtil
                    // helpers for the date and time columns.
                    String date = DateUtil.formatWithMMdd(call.date);
                    String time = DateUtil.formatWithHHmm(call.date);
                    tvDate.setText(date);
                    tvTime.setText(time);
                }
            };
            // Row taps do nothing; only the dial button reacts.
            adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int viewType) {
                }
            });
            recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            recycler.addItemDecoration(new HLineDivider());
            recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void call(int type, CallBean bean) {
        // A type of -1 takes the overlay path; any other type just shows a toast.
        if (type == -1) {
            // Before Android M the overlay permission is granted at install time, so the overlay
            // is shown without a check; from M on it needs the draw-overlays grant, otherwise the
            // user is told to enable it in settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionUtils.isGrantedDrawOverlays()) {
                    CallBackOver.getInstance().show(context);
                } else {
                    ToastManager.getInstance().show("请前往设置打开悬浮窗权限");
                }
            } else {
                CallBackOver.getInstance().show(context);
            }
            return;
        }
        showToast("直拨暂时无效,还在调整");
    }
}
