/*
 * Shows minute-based recharge cards in a two-column grid, lets the user pick one, and passes the
 * pick to a ChargeListener with the user's phone and an optional account number. The card list is
 * fetched once when the view is built (request type 0) and copied into allList; the grid reads
 * from allList, and selectPosition is the chosen index into it. The account field is prefilled
 * from a per-phone cache. When that field is empty the charge goes straight to the listener;
 * otherwise the server first checks the account. Tabs switch to the year and card screens.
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
import com.sollavio.apple.util.ToastUtils;
import com.sollavio.base.ui.fragment.BaseFragment;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.utils.CacheUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeMinuteFragment extends BaseFragment {

    private ChargeActivity.ChargeListener chargeListener;
    private BaseAdapter<ChargeCard> adapter;
    private RecyclerView recycler;
    private List<ChargeCard> allList = new ArrayList<>();
    private int selectPosition = -1;
    private EditText etNum;

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_charge_minute;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        view.findViewById(R.id.tvYear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chargeListener != null) {
                    chargeListener.changeToYear();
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
        // The cache is opened per phone number and read under the key MinuteAccount, so each user
        // sees their own last entry. The cursor is then moved to the end of that text.
        String lastText = CacheUtil.getInstance(UserInfoManger.getUserInfo().mobilePhone).getString("MinuteAccount");
        etNum.setText(lastText);
        etNum.setSelection(etNum.getText().length());
        view.findViewById(R.id.buttonPanel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is charged until a card in the current list is selected; -1 is the
                // starting no-selection value.
                if (selectPosition == -1 || selectPosition < 0 || selectPosition >= allList.size()) {
                    showToast("请选择充值卡");
                    return;
                }
                String accountNo = etNum.getText().toString().trim();
                // An empty account number is allowed here and skips the server check; a non-empty
                // one is charged only after chargeCanAccount succeeds.
                if (TextUtils.isEmpty(accountNo)) {
                    if (chargeListener != null) {
                        chargeListener.chargeByMinute(UserInfoManger.getUserInfo().mobilePhone,
                                accountNo, allList.get(selectPosition).id, allList.get(selectPosition).money);
                    }
                } else {
                    chargeCanAccount(accountNo);
                }
            }
        });
        tvPhone.setText(UserInfoManger.getUserInfo().mobilePhone);
        recycler = view.findViewById(R.id.recycler);
        recycler.setLayoutManager(
                new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false));
        loadData();
    }

    /**
     * Sends the phone, token and account to the server and shows a loading state until the reply
     * arrives. On success it charges the card at selectPosition as read when the reply arrives. On
     * failure it shows the server message, or a fixed text when that message is empty.
     */
    private void chargeCanAccount(final String accountNo) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        map.put("token", UserInfoManger.getUserInfo().token);
        map.put("account", accountNo);
        Api.chargeCanAccount(map, new EntityOb<String>(context) {
            @Override
            public void onStart() {
                super.onStart();
                startLoading();
            }

            @Override
            public void onDataDeal(boolean success, int code, String data, String msg) {
                stopLoading();
                if (success) {
                    if (chargeListener != null) {
                        chargeListener.chargeByMinute(UserInfoManger.getUserInfo().mobilePhone,
                                accountNo, allList.get(selectPosition).id, allList.get(selectPosition).money);
                    }
                } else {
                    ToastUtils.showToast(TextUtils.isEmpty(msg) ? "未找到该账户（可不填）" : msg);
                }
            }
        });
    }

    public void setChargeListener(ChargeActivity.ChargeListener chargeListener) {
        this.chargeListener = chargeListener;
    }

    public ChargeActivity.ChargeListener getChargeListener() {
        return chargeListener;
    }

    /**
     * Requests the card list with type 0. The reply goes to initAdapter whether or not the call
     * succeeded, and a null list leaves the grid empty.
     */
    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        map.put("token", UserInfoManger.getUserInfo().token);
        map.put("type", 0);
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
        // The adapter is built only on the first load; its convert reads allList and
        // selectPosition directly, so later loads just refresh it.
        if (adapter == null) {
            (adapter = new BaseAdapter<ChargeCard>(R.layout.item_card, allList) {
                @Override
                protected void convert(View itemView, int position, int viewType) {
                    ChargeCard data = allList.get(position);
                    TextView tvMoney = itemView.findViewById(R.id.tvMoney);
                    TextView tvDuration = itemView.findViewById(R.id.tvDuration);
                    // The selected card gets the filled background and each other card the
                    // outlined one; both are set because item views are recycled.
                    if (selectPosition == position) {
                        itemView.setBackgroundResource(R.drawable.shape_corner5_green_with_stroke_green);
                    } else {
                        itemView.setBackgroundResource(R.drawable.shape_corner5_with_stroke_green);
                    }
                    // The amount is rounded half-up to two decimals and then cut to a whole
                    // number, so 30.5 shows as 30元 and 30.999 as 31元.
                    tvMoney.setText(new BigDecimal(data.money).setScale(2, BigDecimal.ROUND_HALF_UP).intValue() + "元");
                    tvDuration.setText("通话时长：" + data.time + "分钟");
                }
            }).setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position, int viewType) {
                    // A tap only records the position and redraws the grid, which moves the
                    // highlight; charging waits for the button.
                    selectPosition = position;
                    adapter.notifyDataSetChanged();
                }
            });
            recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }
}
