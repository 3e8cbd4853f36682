/*
 * Lets the user pick one of three calling modes from a radio list and stores the chosen mode's
 * label in CacheUtil under "Cache_Key_CALL_WAY". onCreate registers the check listener, then
 * loadData fills allList. dealData then adds a button and divider for each mode and checks the
 * stored mode, falling back to the call-back label. Because the listener is already registered,
 * that initial check also writes the value to the cache again.
 */
package com.sollavio.apple.call.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.utils.CacheUtil;
import com.sollavio.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class CallWayChooseActivity extends BaseActivity {
    HeadBar headBar;
    RadioGroup rgContainer;
    /**
     * Modes in display order; dealData adds one button and one divider per entry in this order.
     */
    private List<CallWay> allList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_choose);
        ButterKnife.bind(this);
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        headBar.setTitle("线路选择");
        rgContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The buttons are added without ids; RadioGroup gives each child an id when it is
                // added, and checkedId is that id.
                View radioButton = group.findViewById(checkedId);
                Object tag = radioButton.getTag();
                // The tag is the mode's label set in dealData; dividers carry no tag and are never
                // checked.
                if (tag instanceof String) {
                    String way = (String) tag;
                    CacheUtil.getInstance().put("Cache_Key_CALL_WAY", way);
                }
            }
        });
        loadData();
    }

    private void loadData() {
        allList.add(CallWay.CallBack);
        allList.add(CallWay.Call);
        allList.add(CallWay.Choose);
        dealData();
    }

    private void dealData() {
        // With nothing cached, the call-back mode's label is used, so that option starts checked.
        String target = CacheUtil.getInstance().getString("Cache_Key_CALL_WAY", "回拨拨号");
        for (CallWay way : allList) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            radioButton.setPadding(ScreenUtil.dip2px(5), ScreenUtil.dip2px(5),
                    ScreenUtil.dip2px(5), ScreenUtil.dip2px(5));
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(way.way);
            // Only modes with a description get a second, smaller line; Choose has an empty one.
            if (!isEmpty(way.des)) {
                builder.append("\n");
                builder.append(way.des);
                // The span starts after the newline: for "直拨拨号" (length 4) the newline is at index
                // 4, so index 5 to the end is drawn at 80% size.
                builder.setSpan(new RelativeSizeSpan(0.8f), way.way.length() + 1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            radioButton.setText(builder);
            // The label is also the tag and the cached value, so renaming a mode stops it matching
            // values already stored.
            radioButton.setTag(way.way);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            rgContainer.addView(radioButton, layoutParams);
            // divider line below each option
            View divider = new View(context);
            divider.setBackgroundResource(R.color.colorLine);
            RadioGroup.LayoutParams divLayoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtil.dip2px(.6f));
            divLayoutParams.setMargins(0, ScreenUtil.dip2px(5), 0, ScreenUtil.dip2px(5));
            rgContainer.addView(divider, divLayoutParams);
        }
        if (isEmpty(target)) {
            // Children alternate button, divider, so three modes give six children and index 4
            // (count minus 2) is the last button, the Choose option.
            RadioButton radioButton = (RadioButton) rgContainer.getChildAt(rgContainer.getChildCount() - 2);
            radioButton.setChecked(true);
            return;
        }
        int count = rgContainer.getChildCount();
        // Every button whose tag matches the cached value is checked; if none match, nothing is
        // checked.
        for (int i = 0; i < count; i++) {
            View view = rgContainer.getChildAt(i);
            if (view instanceof RadioButton) {
                Object tag = view.getTag();
                if (tag instanceof String && isSame((String) tag, target)) {
                    ((RadioButton) view).setChecked(true);
                }
            }
        }

    }

    /**
     * way is the visible label and also the stored value; des is the optional second line of text.
     */
    enum CallWay {
        CallBack("回拨拨号", "回拨向服务器发送请求时消耗约50KB的流量，通话过程中不在消耗任何流量。"),
        Call("直拨拨号", "直拨在WIFI环境下不会消耗你的手机流量，并可获得最佳通话效果；在3/4G网络下每分钟消耗约1000KB左右的流量。"),
        Choose("总是提示选择", "");

        public final String way;
        public final String des;

        CallWay(String way, String des) {
            this.way = way;
            this.des = des;
        }
    }
}
