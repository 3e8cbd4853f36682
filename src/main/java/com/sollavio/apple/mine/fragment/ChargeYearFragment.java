/*
 * Shows year-based recharge cards (requested with type 1, durations shown in days) in a two-column
 * grid. It passes the chosen card, the user's phone and a required member number to a
 * ChargeListener. The list is fetched once in initView and copied into allList for the grid to
 * read, and selectPosition marks the chosen index into it. The member field is prefilled from a
 * per-phone cache under the key YearAccount. Tabs switch to the minute and card screens.
 */
package com.sollavio.apple.mine.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.ChargeCard;
import com.sollavio.apple.mine.activity.ChargeActivity;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ui.fragment.BaseFragment;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.utils.CacheUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeYearFragment extends BaseFragment {

    private ChargeActivity.ChargeListener chargeListener;
    private BaseAdapter<ChargeCard> adapter;
    private RecyclerView recycler;
    private List<ChargeCard> allList = new ArrayList<>();
    private int selectPosition = -1;
    private EditText etNum;

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_charge_year;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        view.findViewById(R.id.tvMinute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chargeListener != null) {
                    chargeListener.changeToMinute();
                }
            }
        });
        view.findViewById(R.id.tvCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chargeListener != null) {
                    chargeListener.changeToCard();
                }
            }
        });
        TextView tvPhone = view.findViewById(R.id.tvPhone);
        etNum = view.findViewById(R.id.etNum);
        String lastText = CacheUtil.getInstance(UserInfoManger.getUserInfo().mobilePhone).getString("YearAccount");
        etNum.setText(lastText);
        // Places the cursor after the prefilled text.
        etNum.setSelection(etNum.getText().length());
        view.findViewById(R.id.buttonPanel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The member number is checked before the card selection, so when both are missing
                // only the member-number toast shows. Unlike the minute screen, the number goes to
                // the listener without a server check.
                String accountNo = etNum.getText().toString().trim();
                if (TextUtils.isEmpty(accountNo)) {
                    showToast("请输入会员编号");
                    return;
                }
                if (selectPosition == -1 || selectPosition < 0 || selectPosition >= allList.size()) {
                    showToast("请选择充值卡");
                    return;
                }
                if (chargeListener != null) {
                    // The number is read and trimmed again here, giving the same value that passed
                    // the empty check above.
                    chargeListener.chargeByYear(UserInfoManger.getUserInfo().mobilePhone,
                            etNum.getText().toString().trim(), allList.get(selectPosition).id, allList.get(selectPosition).money);
                }
            }
        });
        tvPhone.setText(UserInfoManger.getUserInfo().mobilePhone);
        recycler = view.findViewById(R.id.recycler);
        recycler.setLayoutManager(
                new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false));
        loadData();
    }

    public void setChargeListener(ChargeActivity.ChargeListener chargeListener) {
        this.chargeListener = chargeListener;
    }

    public ChargeActivity.ChargeListener getChargeListener() {
        return chargeListener;
    }


    /**
     * Requests the cards with type 1. initAdapter runs on every reply, success or not, and a null
     * list empties the grid.
     */
    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        map.put("token", UserInfoManger.getUserInfo().token);
        map.put("type", 1);
        Api.chargeCards(map, new EntityOb<List<ChargeCard>>(context) {
            @Override
            public void onDataDeal(boolean success, int code, List<ChargeCard> data, String msg) {
                initAdapter(data);
            }
        });
    }

    private void initAdapter(List<ChargeCard> list) {
        allList.clear();
        if (list != null) {
            allList.addAll(list);
        }
        // Created on the first load only; convert reads allList and selectPosition directly, so
        // later calls just refresh.
        if (adapter == null) {
            (adapter = new BaseAdapter<ChargeCard>(R.layout.item_card, allList) {
                @Override
                protected void convert(View itemView, int position, int viewType) {
                    ChargeCard data = allList.get(position);
                    TextView tvMoney = itemView.findViewById(R.id.tvMoney);
                    TextView tvDuration = itemView.findViewById(R.id.tvDuration);
                    // Both backgrounds are set because recycled item views would otherwise keep
                    // another card's highlight.
                    if (selectPosition == position) {
                        itemView.setBackgroundResource(R.drawable.shape_corner5_green_with_stroke_green);
                    } else {
                        itemView.setBackgroundResource(R.drawable.shape_corner5_with_stroke_green);
                    }
                    // Half-up rounding to two decimals, then truncation to int: 30.5 shows as 30元
                    // and 30.999 as 31元.
                    tvMoney.setText(new BigDecimal(data.money).setScale(2, BigDecimal.ROUND_HALF_UP).intValue() + "元");
                    tvDuration.setText("通话时长：" + data.time + "天");
                }
            }).setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position, int viewType) {
                    // Tapping a card only changes the selection and redraws the grid; charging
                    // waits for the button.
                    selectPosition = position;
                    adapter.notifyDataSetChanged();
                }
            });
            recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }
}
