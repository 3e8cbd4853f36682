/*
 * Shows the recharge history as a vertical list under a head bar, with a text that takes the
 * list's place when there are no records. onCreate builds the views and calls loadData.
 * initAdapter fills the shared list and toggles the empty text.
 */
package com.sollavio.apple.home.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.home.bean.ChargeLog;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.ui.widget.HeadBar;

import java.util.ArrayList;
import java.util.List;

public class ChargeListActivity extends BaseActivity {
    private RecyclerView recycler;
    private TextView tvEmpty;

    private List<ChargeLog> allList = new ArrayList<>();
    private BaseAdapter<ChargeLog> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the collect-list layout, which must contain headBar, recycler and tvEmpty,
        // because all three are looked up by id here.
        setContentView(R.layout.activity_collect_list);
        HeadBar headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.setTitle("充值记录");
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChargeListActivity.this.onBackPressed();
            }
        });

        recycler = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);

        tvEmpty = (TextView) findViewById(R.id.tvEmpty);

        loadData();
    }

    private void loadData(){
    }

    private void initAdapter(List<ChargeLog> data) {
        // The adapter is built over allList itself, so the list is cleared and refilled in place
        // rather than replaced. A null data argument leaves the list empty.
        allList.clear();
        if (data != null) {
            allList.addAll(data);
        }

        // The adapter is created and attached to the RecyclerView only once; later calls just
        // notify it that the contents changed.
        if (this.adapter == null) {
            adapter = new BaseAdapter<ChargeLog>(R.layout.item_charge,allList){
                @Override
                protected void convert(View convertView, int position, int itemViewType) {
                    ChargeLog record = allList.get(position);
                    TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);
                    TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
                }
            };
            recycler.setAdapter(adapter);
        }

        adapter.notifyDataSetChanged();
        // With an empty list, for example after null data, the text "您目前没有充值" is shown in its
        // place; otherwise the text is hidden.
        if(allList.isEmpty()){
            tvEmpty.setText("您目前没有充值");
            tvEmpty.setVisibility(View.VISIBLE);
        }else{
            tvEmpty.setVisibility(View.GONE);
        }
    }
}
