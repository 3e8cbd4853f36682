/*
 * Life-circle entry screen with three tiles. The circle tile clears tips that do not involve the
 * current user and opens CircleMainActivity. The scan tile starts QRCodeCaptureActivity with
 * request code 1001 and passes the text it returns to QRCodeUtil. The live tile only shows a
 * "coming soon" toast. A badge on the circle tile shows the CircleTipManager counts. It is
 * refreshed once in initView and again on each local "Action_circleTip" broadcast. The receiver is
 * registered in initView and unregistered in onDestroyView.
 */
package com.sollavio.apple.chat.moments.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.moments.activity.QRCodeCaptureActivity;
import com.sollavio.apple.circle.CircleMainActivity;
import com.sollavio.apple.circle.tools.CircleTipManager;
import com.sollavio.apple.util.QRCodeUtil;
import com.sollavio.base.ui.fragment.BaseWithTitleFragment;
import com.sollavio.base.utils.ScreenUtil;

public class MomentsFragment extends BaseWithTitleFragment {
    private static String TAG = "HomeFragment";

    /**
     * These fields are filled by MomentsFragment_ViewBinding during ButterKnife.bind, which is why
     * they are not private.
     */
    View layout_circle;

    View layout_scan;
    View layout_live;

    TextView tvCircleCount;

    /**
     * Badge sizes in pixels, set in initView: 16dp for a numbered badge and 6dp for a plain dot.
     */
    private int dotNumSize;
    private int dotSize;

    // 生活圈提示有变化（CircleTipManager 发出 Action_circleTip）时刷新角标
    private BroadcastReceiver circleTipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCircleBadge();
        }
    };

    public MomentsFragment() {

    }

    public static MomentsFragment newInstance() {
        MomentsFragment fragment = new MomentsFragment();
        return fragment;
    }

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_chat_moments;
    }

    @Override
    public void initView(View view) {
        // Binding runs first so the tile fields exist before listeners are attached to them.
        ButterKnife.bind(this, view);
        super.initView(view);
        setTitle("生活圈");
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mBtnRight.setVisibility(View.INVISIBLE);

        layout_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircleTipManager.getInstance().clearWithOutMe();
                goActivity(CircleMainActivity.class);
            }
        });

        layout_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1001 is the request code that onActivityResult checks for.
                goActivityForResult(QRCodeCaptureActivity.class, 1001);
            }
        });
        layout_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("敬请期待");
            }
        });
        dotNumSize = ScreenUtil.dip2px(16);
        dotSize = ScreenUtil.dip2px(6);
        refreshCircleBadge();
        // Registered after the first refresh, so the badge is already correct before any broadcast
        // arrives.
        LocalBroadcastManager.getInstance(context).registerReceiver(circleTipReceiver, new IntentFilter("Action_circleTip"));
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in initView, so the receiver is removed along with the view.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(circleTipReceiver);
        super.onDestroyView();
    }

    /**
     * Shows nothing when the view is unbound. Example: withMe 0 and withOutMe 5 give a 6dp dot
     * with no text. withMe 3 and withOutMe 2 give a 16dp badge showing "3". Both counts at 0 set
     * the badge to GONE.
     */
    public void refreshCircleBadge() {
        if (tvCircleCount != null) {
            int withMeCount = CircleTipManager.getInstance().getWithMeCount();
            int withOutMeCount = CircleTipManager.getInstance().getWithOutMeCount();
            int total = withMeCount + withOutMeCount;
            if (total > 99) {
                total = 99;
            }
            if (total > 0) {
                tvCircleCount.setVisibility(View.VISIBLE);
                int tempSize = dotSize;
                if (withMeCount > 0) {
                    tvCircleCount.setText(String.valueOf(withMeCount));
                    tempSize = dotNumSize;
                }else{
                    tvCircleCount.setText(null);
                }
                ViewGroup.LayoutParams lp = tvCircleCount.getLayoutParams();
                // When the badge has no layout params yet, new RelativeLayout params are created.
                // Either way the badge becomes a square of tempSize.
                if (lp == null) {
                    lp = new RelativeLayout.LayoutParams(tempSize, tempSize);
                } else {
                    lp.width = tempSize;
                    lp.height = tempSize;
                }
                tvCircleCount.setLayoutParams(lp);
            } else {
                tvCircleCount.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan started by this fragment is handled; the decoded text is read
        // from "EXTRA_KEY_QRCODE".
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            if (data != null) {
                String code = data.getStringExtra("EXTRA_KEY_QRCODE");
                QRCodeUtil.parseQRCode(getContext(), code);
            }
        }
    }
}
