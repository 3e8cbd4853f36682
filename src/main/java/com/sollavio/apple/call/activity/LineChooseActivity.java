/*
 * Lets the user pick a call server from a list fetched with Api.getServerList. dealData puts a
 * "默认服务器" entry first, using the first server's value, then adds one radio button per entry. It
 * checks the button whose value matches "Cache_Key_CALL_SERVER", or the first one when nothing is
 * cached. Picking the default entry removes that cache key; any other entry stores its value.
 */
package com.sollavio.apple.call.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.home.bean.ServerInfoData;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.utils.CacheUtil;
import com.sollavio.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择拨号线路
 */

public class LineChooseActivity extends BaseActivity {
    HeadBar headBar;
    RadioGroup rgContainer;
    /**
     * Holds the fetched servers plus the prepended default entry; each button's tag is one of
     * these objects.
     */
    private List<ServerInfoData> allList = new ArrayList<>();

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
                // Children get ids from RadioGroup when added, since none are set here.
                View radioButton = group.findViewById(checkedId);
                Object tag = radioButton.getTag();
                if (tag instanceof ServerInfoData) {
                    ServerInfoData data = (ServerInfoData) tag;
                    // Matching is by name, so a fetched server that also had this name would clear
                    // the key too.
                    if (isSame("默认服务器", data.name)) {
                        CacheUtil.getInstance().remove("Cache_Key_CALL_SERVER");
                    } else {
                        CacheUtil.getInstance().put("Cache_Key_CALL_SERVER", data.value);
                    }
                }
            }
        });
        loadData();
    }

    private void loadData() {
        // bindToLifecycle ties the request to this activity's lifecycle.
        Api.getServerList(new EntityOb<List<ServerInfoData>>(context, bindToLifecycle()) {
            @Override
            public void onDataDeal(boolean success, int code, List<ServerInfoData> entity, String msg) {
                // Only a non-null list is used; each entry is logged before the buttons are built,
                // and on null nothing is shown.
                if (entity != null) {
                    for (ServerInfoData data : entity) {
                        LineChooseActivity.this.showLog(data);
                    }
                    dealData(entity);
                }
            }
        });
    }

    private void dealData(List<ServerInfoData> list) {
        allList.clear();
        if (list != null) {
            allList.addAll(list);
        }
        // An empty list builds no buttons, since the default entry needs a first server to copy
        // from.
        if (allList.size() > 0) {
            String target = CacheUtil.getInstance().getString("Cache_Key_CALL_SERVER");
            // The default entry copies the first server's value, so both share it: [A:v1, B:v2]
            // becomes [默认:v1, A:v1, B:v2].
            allList.add(0, new ServerInfoData("默认服务器", allList.get(0).getValue(), true));
            // getDimension returns pixels as a float; the cast below truncates it for the button
            // height.
            float height = context.getResources().getDimension(R.dimen.tabHeight);
            for (ServerInfoData data : allList) {
                RadioButton radioButton = new RadioButton(context);
                radioButton.setPadding(ScreenUtil.dip2px(5), 0,
                        ScreenUtil.dip2px(5), 0);
                radioButton.setText(data.name);
                radioButton.setTag(data);
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) height);
                rgContainer.addView(radioButton, layoutParams);
            }
            // With nothing cached, checking index 0 also fires the listener, which removes the key
            // again.
            if (isEmpty(target)) {
                RadioButton radioButton = (RadioButton) rgContainer.getChildAt(0);
                radioButton.setChecked(true);
                return;
            }
            int count = rgContainer.getChildCount();
            // Every matching button is checked in turn and the group keeps the last one, so in the
            // example a cached v1 ends on A, not on the default. No dividers are added here, so
            // every child is a RadioButton.
            for (int i = 0; i < count; i++) {
                RadioButton radioButton = (RadioButton) rgContainer.getChildAt(i);
                Object tag = radioButton.getTag();
                if (tag instanceof ServerInfoData) {
                    ServerInfoData data = (ServerInfoData) tag;
                    if (isSame(data.value, target)) {
                        radioButton.setChecked(true);
                    }
                }
            }
        }

    }
}
