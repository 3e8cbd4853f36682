/*
 * Shows the signed-in user's charge records in a vertical list. onCreate sets up the title bar and
 * the RecyclerView, then calls loadData, which sends the stored phone number and token to
 * Api.chargeLog. The callback passes the returned list to initAdapter. initAdapter copies the
 * records into allList, which the adapter reads when it binds rows. It creates the adapter only on
 * its first call and shows an empty-state message when there are no records.
 */
package com.sollavio.apple.mine.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.ChargeLog;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.ui.widget.HLineDivider;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.utils.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeLogActivity extends BaseActivity {
    private RecyclerView recycler;
    private BaseAdapter<ChargeLog> adapter;
    /**
     * Backing list that convert reads directly. It is refilled in place rather than replaced, so
     * the rows bound later see the newest records.
     */
    private List<ChargeLog> allList = new ArrayList<>();
    private TextView tvEmpty;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_log);
        HeadBar headBar = findViewById(R.id.headBar);
        headBar.setTitle("充值记录");
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recycler = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);
        recycler.addItemDecoration(new HLineDivider());
        tvEmpty = findViewById(R.id.tvEmpty);
        // Called last because initAdapter needs recycler and tvEmpty to be found already.
        loadData();
    }

    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        // Both request parameters come from the current user info.
        map.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        map.put("token", UserInfoManger.getUserInfo().token);
        Api.chargeLog(map, new EntityOb<List<ChargeLog>>(context) {
            @Override
            public void onDataDeal(boolean flag, int code, List<ChargeLog> data, String info) {
                // The flag, code and info are ignored here. Whatever data arrives, including null,
                // goes straight to initAdapter.
                initAdapter(data);
            }
        });
    }

    /**
     * Clears the list first so that repeated calls don't duplicate rows. Null data leaves the list
     * empty, which shows the empty message.
     */
    private void initAdapter(List<ChargeLog> data) {
        allList.clear();
        if (data != null) {
            allList.addAll(data);
        }
        // The adapter is built and attached to recycler only on the first call. Later calls just
        // refresh it through notifyDataSetChanged.
        if (adapter == null) {
            adapter = new BaseAdapter<ChargeLog>(R.layout.item_charge, allList) {
                @Override
                protected void convert(View parent, int position, int type) {
                    TextView tvNum = parent.findViewById(R.id.tvNum);
                    TextView tvDate = parent.findViewById(R.id.tvDate);
                    TextView tvPhone = parent.findViewById(R.id.tvPhone);
                    TextView tvMoney = parent.findViewById(R.id.tvMoney);
                    TextView tvMoneyType = parent.findViewById(R.id.tvMoneyType);
                    TextView tvState1 = parent.findViewById(R.id.tvState1);
                    TextView tvState2 = parent.findViewById(R.id.tvState2);

                    // The position indexes allList, the same list that initAdapter fills.
                    ChargeLog chargeLog = allList.get(position);
                    tvNum.setText("订单号：" + chargeLog.ordernum);
                    tvDate.setText(DateUtil.formatWithyyyyMMddHHmmss(chargeLog.createtime));
                    tvPhone.setText(chargeLog.mobilePhone);
                    // Parses money as a decimal and rounds it half-up to two places before turning
                    // it into a float. For example, 10 becomes 10.00 and is shown as "10.0",
                    // because String.valueOf drops the extra zero.
                    BigDecimal bigDecimal = new BigDecimal(chargeLog.money);
                    float number = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    int cardtype = chargeLog.cardtype;
                    tvMoney.setText(String.valueOf(number));
                    // A cardtype of 0 labels a minute card and 1 a yearly card. Any other value
                    // clears the label, so a reused row view does not keep an old label.
                    if (cardtype == 0) {
                        tvMoneyType.setText("(分钟卡)");
                    } else if (cardtype == 1) {
                        tvMoneyType.setText("(年卡)");
                    } else {
                        tvMoneyType.setText(null);
                    }

                    tvState1.setText(chargeLog.optStatus);
                    tvState2.setText(chargeLog.chargeStatus);
                }
            };
            recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        // Checked after the refresh so that the message matches the list that was just loaded.
        if (allList.isEmpty()) {
            tvEmpty.setText("您目前没有充值记录");
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }
}
