/*
 * Lets the user pick contacts from their friend list and hands the picks back to the caller as an
 * ArrayList extra under "choose", the same key it reads a preselection from. loadData fetches the
 * friends asynchronously and initAdapter shows them sorted, with letter headers and a side bar
 * that jumps to a letter; a horizontal strip shows the chosen avatars, and a delayed search fills
 * a second list shown over the first. chooseList is shared by all three adapters, whose rows read
 * it to draw check marks or avatars, so any code that changes it must also notify the adapters
 * showing it.
 */
package com.sollavio.apple.circle;

import android.app.Activity;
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
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.circle.model.Item4Choose;
import com.sollavio.apple.circle.view.XRecyclerView;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.ApiManager;
import com.sollavio.apple.retrofit.BasicResponse;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.view.SelectableRoundedImageView;
import com.sollavio.apple.view.SideBar;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.ui.widget.HLineDivider;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.utils.ImageLoader;
import com.sollavio.base.utils.ScreenUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapters keep references to allList, searchList and chooseList, so these lists are always
 * cleared and refilled in place and never reassigned; a new list object would not reach the
 * screen.
 */
public class ChooseIMUserActivity extends BaseActivity {
    private RecyclerView recycler;
    private RAdapter adapter;
    private List<Item4Choose> allList = new ArrayList<>();
    private List<Item4Choose> searchList = new ArrayList<>();
    private List<Item4Choose> chooseList = new ArrayList<>();

    private TextView tvTip;
    private SideBar sideBar;

    /**
     * Bound to the main looper so the delayed search runnable runs on the UI thread, where it may
     * touch the views and adapters.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private EditText etSearch;
    private RBdapter adapterChoose;
    private View vSearchLayout;
    private RecyclerView recyclerSearch;
    private RAdapter adapterSearch;
    private TextView tvSearchTip;
    private LinearLayoutManager managerChoose;
    private XRecyclerView recyclerChoose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_im_user);
        HeadBar headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.setTitle("选择联系人");
        headBar.setRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copied into an ArrayList because putExtra needs a Serializable value, and the
                // copy also keeps later changes to chooseList out of the result.
                ArrayList<Item4Choose> list = new ArrayList<>(chooseList);
                Intent data = new Intent();
                data.putExtra("choose", list);
                setResult(Activity.RESULT_OK, data);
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

        // Preselection from the caller; these items are only matched against the loaded friends
        // through Item4Choose's own equality in contains and indexOf.
        List<Item4Choose> choose = (List<Item4Choose>) getIntent().getSerializableExtra("choose");
        if (choose != null) {
            chooseList.addAll(choose);
        }
        recyclerChoose = (XRecyclerView) findViewById(R.id.recyclerChoose);
        // Caps the chosen-avatar strip at the screen width minus 100dp, so it cannot take up the
        // whole row.
        recyclerChoose.setMaxWidth(ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(100));
        vSearchLayout = findViewById(R.id.vSearchLayout);
        recyclerSearch = (RecyclerView) findViewById(R.id.recyclerSearch);
        tvSearchTip = (TextView) findViewById(R.id.tvSearchTip);
        etSearch = (EditText) findViewById(R.id.etSearch);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search key runs the same show-or-hide logic as the text watcher below.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String s = etSearch.getText().toString().trim();
                    if (TextUtils.isEmpty(s)) {
                        searchList.clear();
                        initSearchAdapter();
                        vSearchLayout.setVisibility(View.GONE);
                        tvSearchTip.setVisibility(View.GONE);
                    } else {
                        // Removing any pending run before posting debounces the search: typing "a"
                        // then "b" within 300 ms cancels the first post and runs one search 300 ms
                        // after "b".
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
                // An empty field clears the results and hides the search layer at once, without
                // waiting for the delayed runnable.
                String sp = etSearch.getText().toString();
                if (TextUtils.isEmpty(sp)) {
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
        sideBar = (SideBar) findViewById(R.id.sideBar);
        // getPositionForName returns -1 when no contact has that letter, and the list is then left
        // where it is.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String str) {
                if (adapter != null) {
                    int position = adapter.getPositionForName(str);
                    if (position > -1) {
                        recycler.scrollToPosition(position);
                    }
                }
            }
        });
        tvTip = (TextView) findViewById(R.id.tvTip);
        sideBar.setTextView(tvTip);

        // managerChoose is kept as a field because the main list's click handler scrolls the strip
        // through it.
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        managerChoose = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager managerSearch = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(manager);
        recyclerChoose.setLayoutManager(managerChoose);
        recyclerSearch.setLayoutManager(managerSearch);
        recycler.addItemDecoration(new HLineDivider());
        recyclerSearch.addItemDecoration(new HLineDivider());
        // The strip is set up before the request so a preselection shows at once; loadData then
        // fills the main list when the response arrives.
        initAdapterChoose();
        loadData();
    }

    // Filters allList by id or name into searchList (posted with a delay while typing).
    private Runnable runnable = new Runnable() {
        @Override
        public synchronized void run() {
            // Clearing and redrawing first removes stale results even when the keyword turns out
            // empty and the method returns early.
            searchList.clear();
            initSearchAdapter();
            String keywords = etSearch.getText().toString().trim();
            if (TextUtils.isEmpty(keywords)) {
                return;
            }
            // Plain case-sensitive substring match on id or name: keyword "12" matches an id
            // "a123", while "li" does not match the name "Li".
            for (Item4Choose item4Choose : allList) {
                if (item4Choose.id.contains(keywords)
                        || item4Choose.name.contains(keywords)) {
                    searchList.add(item4Choose);
                }
            }
            initSearchAdapter();
        }
    };

    /**
     * Asks for the current user's friend list, sending their phone number and token from
     * UserInfoManger plus a fixed status value of 20.
     */
    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("status", 20);
        Observable<BasicResponse<ArrayList<Item4Choose>>> observable = ApiManager.getApiServer(Api.ApiInterface.class)
                .getFriendList(params)
                .map(new Function<BasicResponse<ArrayList<FriendBean>>, BasicResponse<ArrayList<Item4Choose>>>() {
                    @Override
                    public BasicResponse<ArrayList<Item4Choose>> apply(BasicResponse<ArrayList<FriendBean>> basicResponse) throws Exception {
                        BasicResponse<ArrayList<Item4Choose>> resp = new BasicResponse<>();
                        ArrayList<Item4Choose> list = new ArrayList<>();
                        if (basicResponse != null) {
                            resp.setCode(basicResponse.getCode());
                            ArrayList<FriendBean> data = basicResponse.getData();
                            if (data != null) {
                                for (FriendBean datum : data) {
                                    list.add(new Item4Choose(datum.getIMId(), datum.getIMSrcName(), datum.getIMAvatar()));
                                }
                            }
                        } else {
                            resp.setCode(200);
                        }
                        resp.setData(list);
                        return resp;
                    }
                });
        // Bound to the activity's lifecycle; onDataDeal passes the data on whatever the success
        // flag says, and initAdapter accepts null.
        EntityOb<ArrayList<Item4Choose>> entityOb = new EntityOb<ArrayList<Item4Choose>>(this,
                bindToLifecycle()) {
            @Override
            public void onDataDeal(boolean success, int code, ArrayList<Item4Choose> data, String msg) {
                initAdapter(data);
            }
        };
        entityOb.bindObed(observable);
    }

    private void initAdapterChoose() {
        // Sorts by the first pinyin letter with String.compareTo, which orders by UTF-16 code
        // units; the sort runs only here, so avatars added later are appended at the end of the
        // strip rather than placed in order.
        Collections.sort(chooseList, new Comparator<Item4Choose>() {
            @Override
            public int compare(Item4Choose o1, Item4Choose o2) {
                return o1.getNamePinYinFirst().compareTo(o2.getNamePinYinFirst());
            }
        });
        // Created once; later calls only re-sort and refresh, since the adapter already holds
        // chooseList.
        if (adapterChoose == null) {
            adapterChoose = new RBdapter(R.layout.item_im_image, chooseList);
            adapterChoose.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int itemViewType) {
                    Item4Choose friendBean = chooseList.get(position);
                    // Removing from the strip must also refresh the full and search lists so their
                    // check marks for this contact clear.
                    chooseList.remove(friendBean);
                    adapterChoose.notifyDataSetChanged();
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

    /**
     * Replaces the full list with the loaded data and sorts it, because RAdapter's letter headers
     * and getPositionForName both need rows grouped by first letter.
     */
    private void initAdapter(List<Item4Choose> list) {
        allList.clear();
        if (list != null) {
            allList.addAll(list);
        }
        Collections.sort(allList, new Comparator<Item4Choose>() {
            @Override
            public int compare(Item4Choose o1, Item4Choose o2) {
                return o1.getNamePinYinFirst().compareTo(o2.getNamePinYinFirst());
            }
        });
        if (adapter == null) {
            adapter = new RAdapter(R.layout.item_select_im_user, allList);
            adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int itemViewType) {
                    // isScroll marks an addition: a new pick is appended to chooseList, so the
                    // strip scrolls to its last item; after a removal it scrolls back to the
                    // start.
                    boolean isScroll = false;
                    Item4Choose friendBean = allList.get(position);
                    if (chooseList.contains(friendBean)) {
                        chooseList.remove(friendBean);
                    } else {
                        isScroll = true;
                        chooseList.add(friendBean);
                    }
                    // Only this row changes, since a tap flips one check mark.
                    adapter.notifyItemChanged(position);
                    if (adapterChoose != null) {
                        adapterChoose.notifyDataSetChanged();
                        if (isScroll) {
                            managerChoose.scrollToPositionWithOffset((adapterChoose.getItemCount() - 1), 0);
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

    /**
     * Called before filtering to show the cleared list and after it to show the matches; each call
     * re-sorts searchList and refreshes the no-result tip.
     */
    private void initSearchAdapter() {
        Collections.sort(searchList, new Comparator<Item4Choose>() {
            @Override
            public int compare(Item4Choose o1, Item4Choose o2) {
                return o1.getNamePinYinFirst().compareTo(o2.getNamePinYinFirst());
            }
        });
        if (adapterSearch == null) {
            adapterSearch = new RAdapter(R.layout.item_select_im_user, searchList);
            adapterSearch.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int itemViewType) {
                    // Toggles the pick exactly as the full list does, but without scrolling the
                    // strip.
                    Item4Choose friendBean = searchList.get(position);
                    if (chooseList.contains(friendBean)) {
                        chooseList.remove(friendBean);
                    } else {
                        chooseList.add(friendBean);
                    }
                    adapterSearch.notifyItemChanged(position);
                    // The same item sits at a different position in the full list.
                    int allPosition = allList.indexOf(friendBean);
                    // indexOf is -1 when the contact is not in allList, and then no full-list row
                    // is refreshed.
                    if (allPosition >= 0) {
                        adapter.notifyItemChanged(allPosition);
                    }
                    if (adapterChoose != null) {
                        adapterChoose.notifyDataSetChanged();
                    }
                }
            });
            recyclerSearch.setAdapter(adapterSearch);
        }
        adapterSearch.notifyDataSetChanged();
        // With no matches, the tip repeats the keyword inside a fixed message and colours it.
        if (searchList.isEmpty()) {
            String keywords = etSearch.getText().toString().trim();
            String replaceText = "没有搜到" + keywords + "相关的内容";
            SpannableStringBuilder colorFilterStr = new SpannableStringBuilder(replaceText);
            // Finds the keyword inside the built message, ignoring case; for keyword "ab" the text
            // is the four-character prefix then "ab", so the index is 4 and characters 4 to 6 are
            // coloured.
            int subPosition = replaceText.toLowerCase().indexOf(keywords.toLowerCase());
            if (subPosition >= 0) {
                colorFilterStr.setSpan(new ForegroundColorSpan(Color.parseColor("#1e90ff")),
                        subPosition, subPosition + keywords.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                tvSearchTip.setText(colorFilterStr);
            } else {
                tvSearchTip.setText(replaceText);
            }
            tvSearchTip.setVisibility(View.VISIBLE);
        } else {
            tvSearchTip.setVisibility(View.GONE);
        }
    }

    /**
     * Serves both the full list and the search results; each row shows name, avatar, a letter
     * header and a check mark taken from chooseList.
     */
    private class RAdapter extends BaseAdapter<Item4Choose> {

        RAdapter(int layoutResId, List<Item4Choose> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(View helper, int position, int itemViewType) {
            Item4Choose info = mList.get(position);
            View vChar = helper.findViewById(R.id.vChar);
            TextView tvChar = (TextView) helper.findViewById(R.id.tvChar);
            SelectableRoundedImageView ivHead = (SelectableRoundedImageView) helper.findViewById(R.id.ivHead);
            ImageView ivCheck = (ImageView) helper.findViewById(R.id.ivCheck);
            TextView tvName = (TextView) helper.findViewById(R.id.tvName);
            tvName.setText(info.name);
            ImageLoader.getInstance().load(ChooseIMUserActivity.this.context, ivHead, info.avatar, R.drawable.rc_default_portrait);
            tvChar.setText(info.getNamePinYinFirst());
            // The letter header shows on the first row and wherever the first letter differs from
            // the row above, which only groups correctly because the backing list was sorted by
            // that same letter.
            if (position == 0) {
                vChar.setVisibility(View.VISIBLE);
            } else {
                Item4Choose friendBean = mList.get(position - 1);
                if (TextUtils.equals(friendBean.getNamePinYinFirst(), info.getNamePinYinFirst())) {
                    vChar.setVisibility(View.GONE);
                } else {
                    vChar.setVisibility(View.VISIBLE);
                }
            }
            if (chooseList.contains(info)) {
                ivCheck.setImageResource(R.drawable.seal_ic_checkbox_full);
            } else {
                ivCheck.setImageResource(R.drawable.seal_ic_checkbox_none);
            }
        }

        /**
         * Linear scan returning the first row whose first letter equals str; because the list is
         * sorted, that is the top row of the letter's group, or -1 if there is none.
         */
        int getPositionForName(String str) {
            for (int j = 0; j < mList.size(); j++) {
                Item4Choose friendBean = mList.get(j);
                if (TextUtils.equals(str, friendBean.getNamePinYinFirst())) {
                    return j;
                }
            }
            return -1;
        }
    }

    /**
     * Backs the chosen-avatar strip, where each item shows only the contact's avatar, with a
     * default portrait as the placeholder.
     */
    private class RBdapter extends BaseAdapter<Item4Choose> {

        RBdapter(int layoutResId, List<Item4Choose> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(View helper, int position, int itemViewType) {
            Item4Choose info = mList.get(position);
            SelectableRoundedImageView ivHead = (SelectableRoundedImageView) helper.findViewById(R.id.ivHead);
            ImageLoader.getInstance().load(ChooseIMUserActivity.this.context, ivHead, info.avatar, R.drawable.rc_default_portrait);
        }
    }
}
