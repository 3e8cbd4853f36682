/*
 * Lets the user pick any number of group chats from a server-loaded list and returns the picks to
 * the caller as the activity result. Three lists are shared across the screen. allList feeds the
 * vertical list, searchList feeds the filtered list shown while the search box has text, and
 * chooseList feeds the horizontal strip of chosen avatars. Every click handler edits chooseList
 * and then notifies adapters so the checkboxes and the strip redraw. Selections passed in under
 * the "choose" extra are restored on start, and the done button returns the current chooseList
 * under the same key.
 */
package com.sollavio.apple.circle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.group.bean.GroupInfo;
import com.sollavio.apple.circle.model.Item4Choose;
import com.sollavio.apple.circle.view.XRecyclerView;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.ApiManager;
import com.sollavio.apple.retrofit.BasicResponse;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.view.SelectableRoundedImageView;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.ui.widget.HLineDivider;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.utils.ImageLoader;
import com.sollavio.base.utils.ScreenUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseIMGroupActivity extends BaseActivity {

    private RecyclerView recycler;
    /**
     * Horizontal strip of chosen groups; its width is capped in onCreate.
     */
    private XRecyclerView recyclerChoose;
    /**
     * Adapter over allList; search clicks also refresh its rows, using the item's index in
     * allList.
     */
    private RAdapter adapter;
    /**
     * Built in onCreate before data loads, so selections restored from the intent show at once.
     */
    private RBdapter adapterChoose;

    /**
     * Kept as a field so the full-list click handler can scroll the strip after a change.
     */
    private LinearLayoutManager managerChoose;

    /**
     * Every group from the last load; initAdapter refills it in place, and the search runnable
     * scans it.
     */
    private List<Item4Choose> allList = new ArrayList<>();
    /**
     * Current selection in the order picked; contains and remove test membership, so it depends on
     * how Item4Choose defines equality.
     */
    private List<Item4Choose> chooseList = new ArrayList<>();

    private RecyclerView recyclerSearch;
    private View vSearchLayout;
    private EditText etSearch;
    private TextView tvSearchTip;
    /**
     * Matches for the current keyword, rebuilt each time the debounced search runs.
     */
    private List<Item4Choose> searchList = new ArrayList<>();
    private RAdapter adapterSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_im_group);
        HeadBar headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.setTitle("选择群聊");
        headBar.setRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copied into an ArrayList so it can go through putExtra as a Serializable; the
                // local name shadows the field, hence the qualified outer reference.
                ArrayList<Item4Choose> chooseList = new ArrayList<>(ChooseIMGroupActivity.this.chooseList);
                Intent data = new Intent();
                data.putExtra("choose", chooseList);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Unchecked cast that expects the same kind of list the done button returns, so a round
        // trip keeps earlier picks; with no extra, the selection starts empty.
        List<Item4Choose> choose = (List<Item4Choose>) getIntent().getSerializableExtra("choose");
        if (choose != null) {
            chooseList.addAll(choose);
        }
        recyclerChoose = (XRecyclerView) findViewById(R.id.recyclerChoose);
        recyclerChoose.setMaxWidth(ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(100));
        vSearchLayout = findViewById(R.id.vSearchLayout);
        recyclerSearch = (RecyclerView) findViewById(R.id.recyclerSearch);
        tvSearchTip = (TextView) findViewById(R.id.tvSearchTip);
        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key runs the same logic as typing, except that here the
                // text is trimmed before the empty check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = etSearch.getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        searchList.clear();
                        initSearchAdapter();
                        vSearchLayout.setVisibility(View.GONE);
                        tvSearchTip.setVisibility(View.GONE);
                    } else {
                        // Cancels any pending search before posting a new one, so only the last
                        // request within 300 ms runs the filter.
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 300);
                        vSearchLayout.setVisibility(View.VISIBLE);
                    }
                    return true;
                }
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the editor action, this check does not trim. Text of only spaces shows
                // the search layout, and the runnable then clears the results and shows the
                // no-result tip with an empty keyword.
                String text = etSearch.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    searchList.clear();
                    initSearchAdapter();
                    vSearchLayout.setVisibility(View.GONE);
                    tvSearchTip.setVisibility(View.GONE);
                } else {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 300);
                    vSearchLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        recycler = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        managerChoose = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager managerSearch = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(manager);
        recyclerChoose.setLayoutManager(managerChoose);
        recyclerSearch.setLayoutManager(managerSearch);
        recycler.addItemDecoration(new HLineDivider());
        recyclerSearch.addItemDecoration(new HLineDivider());
        initAdapterChoose();
        loadData();
    }

    /**
     * Bound to the main looper, so the search runnable runs on the UI thread and can touch views
     * and adapters directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable = new Runnable() {
        @Override
        public synchronized void run() {
            searchList.clear();
            initSearchAdapter();
            String trim = etSearch.getText().toString().trim();
            // Empty after trimming means only whitespace was typed, so the list stays empty.
            if (TextUtils.isEmpty(trim)) {
                return;
            }
            for (Item4Choose item4Choose : allList) {
                if (item4Choose.name.contains(trim)) {
                    searchList.add(item4Choose);
                }
            }
            initSearchAdapter();
        }
    };


    private void loadData() {
        // The request carries the signed-in user's phone number and token from the stored user
        // info.
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        Observable<BasicResponse<ArrayList<Item4Choose>>> observable = ApiManager.getApiServer(Api.ApiInterface.class)
                .listGroup(params).map(new Function<BasicResponse<ArrayList<GroupInfo>>, BasicResponse<ArrayList<Item4Choose>>>() {
                    @Override
                    public BasicResponse<ArrayList<Item4Choose>> apply(BasicResponse<ArrayList<GroupInfo>> arrayListBasicResponse) throws Exception {
                        BasicResponse<ArrayList<Item4Choose>> response = new BasicResponse<>();
                        ArrayList<Item4Choose> items = new ArrayList<>();
                        // A null response becomes code 200 with an empty list. A null data list
                        // keeps the server's code, also with an empty list, so this mapping always
                        // returns a non-null list.
                        if (arrayListBasicResponse != null) {
                            response.setCode(arrayListBasicResponse.getCode());
                            ArrayList<GroupInfo> data = arrayListBasicResponse.getData();
                            if (data != null) {
                                for (GroupInfo datum : data) {
                                    items.add(new Item4Choose(String.valueOf(datum.id), datum.groupName, datum.avatar));
                                }
                            }
                        } else {
                            response.setCode(200);
                        }
                        response.setData(items);
                        return response;
                    }
                });
        // The callback is tied to the activity lifecycle through bindToLifecycle. Its result is
        // applied whatever isSuccess says, and initAdapter also accepts null.
        EntityOb<ArrayList<Item4Choose>> entityOb = new EntityOb<ArrayList<Item4Choose>>(this, bindToLifecycle()) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, ArrayList<Item4Choose> data, String message) {
                initAdapter(data);
            }
        };
        entityOb.bindObed(observable);
    }

    /**
     * Row adapter used twice, once over allList and once over searchList. It reads chooseList at
     * bind time to draw the checkbox, so a selection change shows only after a notify.
     */
    private class RAdapter extends BaseAdapter<Item4Choose> {

        RAdapter(int layoutResId, List<Item4Choose> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(View helper, int position, int itemViewType) {
            Item4Choose info = mList.get(position);
            SelectableRoundedImageView ivHead = helper.findViewById(R.id.ivHead);
            ImageView ivCheck = helper.findViewById(R.id.ivCheck);
            TextView tvName = helper.findViewById(R.id.tvName);
            tvName.setText(info.name);
            ImageLoader.getInstance().load(context, ivHead, info.avatar, R.drawable.rc_default_group_portrait);
            if (chooseList.contains(info)) {
                ivCheck.setImageResource(R.drawable.seal_ic_checkbox_full);
            } else {
                ivCheck.setImageResource(R.drawable.seal_ic_checkbox_none);
            }
        }
    }

    /**
     * Avatar-only adapter for the strip of chosen groups.
     */
    private class RBdapter extends BaseAdapter<Item4Choose> {

        RBdapter(int layoutResId, List<Item4Choose> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(View helper, int position, int itemViewType) {
            Item4Choose info = mList.get(position);
            SelectableRoundedImageView ivHead = helper.findViewById(R.id.ivHead);
            ImageLoader.getInstance().load(context, ivHead, info.avatar, R.drawable.rc_default_group_portrait);
        }
    }

    private void initAdapterChoose() {
        // Builds the adapter once; later calls only notify. onCreate calls it after the incoming
        // extra has filled chooseList.
        if (adapterChoose == null) {
            adapterChoose = new RBdapter(R.layout.item_im_image, chooseList);
            adapterChoose.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int itemViewType) {
                    // Tapping an avatar in the strip deselects that group. The full and search
                    // lists are redrawn entirely because the group's index in them is not known
                    // here.
                    Item4Choose groupBean = chooseList.get(position);
                    chooseList.remove(groupBean);
                    adapterChoose.notifyDataSetChanged();
                    // This can still be null if the group list has not loaded yet.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (adapterSearch != null) {
                        adapterSearch.notifyDataSetChanged();
                    }
                }
            });
            recyclerChoose.setAdapter(adapterChoose);
        }
        adapterChoose.notifyDataSetChanged();
    }

    private void initAdapter(List<Item4Choose> list) {
        // Cleared and refilled rather than reassigned, so the adapter created on the first call
        // keeps the same list object.
        allList.clear();
        if (list != null) {
            allList.addAll(list);
        }
        if (adapter == null) {
            adapter = new RAdapter(R.layout.item_select_im_group, allList);
            adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int itemViewType) {
                    // Toggles membership. A new pick is appended, so the strip scrolls to its last
                    // item to show it; a removal scrolls the strip back to the start.
                    Item4Choose groupBean = allList.get(position);
                    boolean isScroll = false;
                    if (chooseList.contains(groupBean)) {
                        chooseList.remove(groupBean);
                    } else {
                        isScroll = true;
                        chooseList.add(groupBean);
                    }
                    adapter.notifyItemChanged(position);
                    if (adapterChoose != null) {
                        adapterChoose.notifyDataSetChanged();
                        if (isScroll) {
                            // For example, with three groups chosen after the add, getItemCount()
                            // is 3 and the strip scrolls to index 2.
                            managerChoose.scrollToPositionWithOffset(adapterChoose.getItemCount() - 1, 0);
                        } else {
                            managerChoose.scrollToPositionWithOffset(0, 0);
                        }
                    }
                }
            });
            recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    private void initSearchAdapter() {
        if (adapterSearch == null) {
            // Created on the first search and sharing its row layout and checkbox binding with the
            // full list.
            adapterSearch = new RAdapter(R.layout.item_select_im_group, searchList);
            adapterSearch.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int itemViewType) {
                    Item4Choose groupBean = searchList.get(position);
                    if (chooseList.contains(groupBean)) {
                        chooseList.remove(groupBean);
                    } else {
                        chooseList.add(groupBean);
                    }
                    adapterSearch.notifyItemChanged(position);
                    // Refresh the same group's row in the full list, whose index differs from the search index
                    int allPosition = allList.indexOf(groupBean);
                    // indexOf returns -1 when no equal item is in allList, and then no row there
                    // is refreshed.
                    if (allPosition >= 0) {
                        adapter.notifyItemChanged(allPosition);
                    }
                    // Unlike a pick from the full list, a pick from search does not scroll the
                    // strip.
                    if (adapterChoose != null) {
                        adapterChoose.notifyDataSetChanged();
                    }
                }
            });
            recyclerSearch.setAdapter(adapterSearch);
        }
        adapterSearch.notifyDataSetChanged();

        // An empty result shows a message built around the keyword. This also runs on the
        // runnable's first, clearing call, before the matches are collected.
        if (searchList.isEmpty()) {
            String keywords = etSearch.getText().toString().trim();
            String replaceText = "没有搜到" + keywords + "相关的内容";
            SpannableStringBuilder colorFilterStr = new SpannableStringBuilder(replaceText);
            int subPosition;
            // 颜色变化
            subPosition = replaceText.toLowerCase().indexOf(keywords.toLowerCase());
            if (subPosition >= 0) {// 存在
                // INCLUSIVE_EXCLUSIVE means text inserted at the span's start takes the color,
                // while text inserted at its end does not.
                colorFilterStr.setSpan(new ForegroundColorSpan(Color.parseColor("#1e90ff")), subPosition, subPosition + keywords.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tvSearchTip.setText(colorFilterStr);
            } else {
                // Reached only when the lowercased keyword cannot be found in the lowercased
                // message.
                tvSearchTip.setText(replaceText);
            }
            tvSearchTip.setVisibility(View.VISIBLE);
        } else {
            tvSearchTip.setVisibility(View.GONE);
        }
    }
}
