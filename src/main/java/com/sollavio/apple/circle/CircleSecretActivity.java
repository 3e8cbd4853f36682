/*
 * Lists friends that carry at least one circle restriction, each with a line built from its three
 * flags, and opens SetLimitActivity for the tapped friend's fid. The list is fetched in onResume,
 * so it loads on first display and again on return from that settings screen, refilling allList in
 * place each time.
 */
package com.sollavio.apple.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.circle.model.ItemSetLimit;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.ui.widget.HLineDivider;
import com.sollavio.base.utils.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生活圈隐私：列出设置过权限的好友（不让他看、不看他、不让他评论），点击进入该好友的权限设置
 */
public class CircleSecretActivity extends BaseActivity {

    /**
     * The adapter reads this same list; loadData clears and refills it so the adapter's reference
     * stays valid.
     */
    private List<ItemSetLimit> allList = new ArrayList<>();
    private BaseAdapter<ItemSetLimit> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_secret);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.addItemDecoration(new HLineDivider(0));
        adapter = new BaseAdapter<ItemSetLimit>(R.layout.item_circle_tag, allList) {
            @Override
            protected void convert(View helper, int position, int viewType) {
                ItemSetLimit item = allList.get(position);
                ImageView ivCheck = helper.findViewById(R.id.ivCheck);
                // The check mark in the shared row layout is always hidden on this screen.
                ivCheck.setVisibility(View.GONE);
                TextView tvName = helper.findViewById(R.id.tvName);
                // The remark wins when non-empty; otherwise nickName is shown.
                tvName.setText(TextUtils.isEmpty(item.remark) ? item.nickName : item.remark);
                TextView tvDescription = helper.findViewById(R.id.tvDescription);
                tvDescription.setText(describe(item));
            }
        };
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int viewType) {
                Intent intent = new Intent(context, SetLimitActivity.class);
                intent.putExtra("targetId", allList.get(position).fid);
                startActivity(intent);
            }
        });
        recycler.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从单个好友的设置页回来后重新读取
        loadData();
    }

    /**
     * Each flag equal to 1 adds a phrase, and trim drops the trailing space. Example: notseeme=1
     * and notpl=1 give the first and third phrases separated by one space; no flags give an empty
     * string, but loadData filters such rows out.
     */
    private static String describe(ItemSetLimit item) {
        StringBuilder sb = new StringBuilder();
        if (item.notseeme == 1) {
            sb.append("不让他（她）看我的生活圈 ");
        }
        if (item.notseeyou == 1) {
            sb.append("不看他（她）的生活圈 ");
        }
        if (item.notpl == 1) {
            sb.append("不让他（她）评论");
        }
        return sb.toString().trim();
    }

    private void loadData() {
        // No parameters are sent; an empty map is still passed.
        Map<String, Object> params = new HashMap<>();
        Api.queryIfSetCanSee(params, new EntityOb<List<ItemSetLimit>>(context) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, List<ItemSetLimit> data, String message) {
                if (!isSuccess) {
                    ToastManager.getInstance().show(message);
                    return;
                }
                // Cleared only after success, so a failed reload keeps the previous rows.
                allList.clear();
                if (data != null) {
                    for (ItemSetLimit item : data) {
                        // Entries with no flag equal to 1 are dropped, so friends with default
                        // settings are not listed.
                        if (item.notseeme == 1 || item.notseeyou == 1 || item.notpl == 1) {
                            allList.add(item);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
