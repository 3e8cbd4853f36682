/*
 * Lets the user switch three per-friend privacy options for the friend whose phone number arrives
 * as the targetId extra. onCreate binds the switches, attaches listeners that send each change to
 * the server, and then loads the saved settings. Both loadData and the failure path of update set
 * switches with setCheckedNoEvent, so restoring state does not start another request. Each switch
 * maps to one server key: notseeme, notseeyou or notpl.
 */
package com.sollavio.apple.circle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.circle.model.ItemSetLimit;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.utils.ToastManager;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetLimitActivity extends BaseActivity {
    private String mMobilePhone;
    /**
     * Package-private so the binding class can assign them. They stay null until ButterKnife.bind
     * runs.
     */
    SwitchButton switchNotLetSee;
    SwitchButton switchNotLetComment;
    SwitchButton switchDoNotSee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limit);
        // Must run before the listeners below are attached, because it is what fills the switch
        // fields.
        ButterKnife.bind(this);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mMobilePhone = getIntent().getStringExtra("targetId");
        // Without a friend number there is nothing to load or update, so the screen closes at
        // once.
        if (TextUtils.isEmpty(mMobilePhone)) {
            showToast("参数错误");
            finish();
            return;
        }

        switchNotLetSee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                update("notseeme", isChecked);
            }
        });
        switchDoNotSee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                update("notseeyou", isChecked);
            }
        });
        switchNotLetComment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                update("notpl", isChecked);
            }
        });

        loadData();
    }

    private void loadData() {
        startLoading();
        Map<String, Object> params = new HashMap<>();
        params.put("friendPhone", mMobilePhone);
        // Only the first item of the list is read, and only a value of 1 turns a switch on. Any
        // other value, or an empty or failed response, leaves the switches as the layout set them.
        Api.queryIfSetCanSee(params, new EntityOb<List<ItemSetLimit>>(this) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, List<ItemSetLimit> response, String message) {
                stopLoading();
                if (isSuccess) {
                    if (response != null && !response.isEmpty()) {
                        ItemSetLimit item = response.get(0);
                        if (item.notseeme == 1) {
                            switchNotLetSee.setCheckedNoEvent(true);
                        }
                        if (item.notseeyou == 1) {
                            switchDoNotSee.setCheckedNoEvent(true);
                        }
                        if (item.notpl == 1) {
                            switchNotLetComment.setCheckedNoEvent(true);
                        }
                    }
                }
            }
        });
    }


    /**
     * Sends one change as a friends list holding a single map. For example, turning the comment
     * switch on posts friends=[{fid: <phone>, notpl: "1"}].
     */
    private void update(final String type, final boolean isChecked) {
        startLoading();
        Map<String, Object> params = new HashMap<>();
        List<HashMap> list = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        map.put("fid", mMobilePhone);
        map.put(type, isChecked ? "1" : "0");
        list.add(map);
        params.put("friends", list);
        Api.setIfCanComment(params, new EntityOb<Object>(this) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, Object o, String message) {
                stopLoading();
                if (isSuccess) {
                    ToastManager.getInstance().show("设置成功");
                } else {
                    ToastManager.getInstance().show(message);
                    if (TextUtils.equals(type, "notpl")) {
                        switchNotLetComment.setCheckedNoEvent(!isChecked);
                    } else if (TextUtils.equals(type, "notseeyou")) {
                        switchDoNotSee.setCheckedNoEvent(!isChecked);
                    } else if (TextUtils.equals(type, "notseeme")) {
                        switchNotLetSee.setCheckedNoEvent(!isChecked);
                    }
                }
            }
        });
    }
}
