/*
 * Searches AMap POIs in the caller's city and returns the tapped item as a "poi" result. On open
 * it lists nearby categories with an empty keyword. Typing restarts a keyword search 300 ms after
 * the last change through a main-thread Handler. Each restart clears allList, resets paging and
 * bumps searchGeneration, so that late pages from older searches are ignored. The last row always
 * offers to create a new location through LocationAddActivity. Its returned name becomes a
 * title-only PoiItem, which is passed back the same way.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.sollavio.apple.R;
import com.sollavio.apple.circle.tools.LogUtil;
import com.sollavio.apple.retrofit.BaseOb;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.ui.widget.HLineDivider;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

public class LocationSearchActivity extends BaseActivity {

    private RecyclerView recycler;
    private BaseAdapter<PoiItem> adapter;
    private RefreshLayout refreshLayout;
    private TextView tvCancel;
    private EditText etContent;
    private View ivClear;
    /**
     * Read from the caller. It is null when the caller had no fix, and it is used as the city of
     * every query.
     */
    private String cityCode;

    ArrayList<PoiItem> allList = new ArrayList<>();

    /**
     * Bound to the main looper, so the debounced runnable runs on the UI thread and
     * removeCallbacks can cancel a pending one.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reset to 1 by each debounced restart and advanced after each accepted page.
     */
    private int pageNum      = 1;
    private int pageSize     = 30;
    private String keyType;
    /**
     * Incremented by each restart. poiSearch captures it, and onDataDeal discards pages whose
     * captured value no longer matches.
     */
    private int searchGeneration;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);

        cityCode = getIntent().getStringExtra("cityCode");

        etContent = findViewById(R.id.etContent);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = etContent.getText().toString();
                if (TextUtils.isEmpty(text)) {

                    ivClear.setVisibility(View.GONE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
                // Removing before posting delays the search until 300 ms pass without a change.
                // For example, three characters typed 100 ms apart give one search, 300 ms after
                // the last.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 300);
            }
        });
        ivClear = findViewById(R.id.ivClear);
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires the watcher, so the debounced reset empties the list and turns
                // off load-more.
                etContent.setText(null);
            }
        });

        // Triggers the watcher, which queues the debounced reset; that reset is cancelled right
        // away so it cannot clear the initial list.
        etContent.setText("");
        handler.removeCallbacks(runnable);


        tvCancel = findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        refreshLayout =  findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Empty text continues the category listing (drop true). Otherwise the keyword
                // search goes on.
                poiSearch(TextUtils.isEmpty(etContent.getText().toString().trim()));
            }
        });
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        recycler = findViewById(R.id.recycler);
        recycler.addItemDecoration(new HLineDivider());
        recycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Hides the keyboard as soon as the user starts dragging the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideSoftInput();
                }
            }
        });


        // The category filter applies to the search made from onCreate and its further pages
        // (drop is true); keyword searches pass null.
        keyType = "公共设施|地名地址信息|公司企业|汽车服务|汽车销售|汽车维修|餐饮服务|购物服务|生活服务|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务";
        // First page of the category listing with empty keywords, which fills the screen before
        // anything is typed.
        poiSearch(true);
    }

    /**
     * Creates and attaches the adapter once. Later calls only notify it of changes to allList.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter<PoiItem>(R.layout.item_location_choose, allList) {
                @Override
                protected void convert(View helper, int position, int type) {
                    TextView tvName= helper.findViewById(R.id.tvName);
                    TextView tvDescription = helper.findViewById(R.id.tvDescription);
                    View vChoose = helper.findViewById(R.id.vChoose);

                    // Row views are reused and this screen never marks a selection, so the check
                    // mark is always hidden.
                    vChoose.setVisibility(View.GONE);
                    // The last row (type -1) offers creating a new location
                    if (type == -1) {
                        tvName.setText("没有找到你的位置？");
                        String keywords = etContent.getText().toString().trim();
                        if (TextUtils.isEmpty(keywords)) {
                            setText(tvDescription, "创建新的位置");
                        } else {
                            setText(tvDescription, "创建新的位置："+keywords);
                        }
                    } else {
                        // No offset here: rows 0 to size-1 map straight to allList, and the extra
                        // row comes last.
                        PoiItem poiItem = allList.get(position);
                        if (TextUtils.isEmpty(poiItem.getSnippet())) {
                            tvDescription.setVisibility(View.GONE);
                        } else {
                            tvDescription.setText(poiItem.getSnippet());
                            tvDescription.setVisibility(View.VISIBLE);
                            setText(tvDescription, poiItem.getSnippet());
                        }
                        setText(tvName, poiItem.getTitle());
                    }
                }

                @Override
                public int getItemViewType(int position) {
                    // The last position equals allList.size(), so the create row is always
                    // present, even when it is the only row at position 0.
                    if (position == getItemCount() - 1) {
                        return -1;
                    } else {
                        return 0;
                    }
                }

                @Override
                public int getItemCount() {
                    return allList.size() + 1;
                }
            };
            adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int type) {
                    // Opens the add screen with the trimmed text as the proposed name. Its result
                    // comes back under request code 999.
                    if (type == -1) {
                        String keywords = etContent.getText().toString().trim();

                        Intent intent = new Intent(context, LocationAddActivity.class);
                        intent.putExtra("name", keywords);
                        startActivityForResult(intent, 999);
                    } else {
                        PoiItem poiItem = allList.get(position);
                        Intent intent = new Intent();
                        intent.putExtra("poi", poiItem);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });
            recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Colours the first case-insensitive match of the current keywords. For example, title
     * "Central Park" with "park" colours characters 8 to 12. Empty keywords match at 0 with zero
     * length, so nothing is coloured.
     */
    private void setText(TextView titleView, String locationTitle) {
        String keywords = etContent.getText().toString().trim();
        SpannableStringBuilder colorFilterStr = new SpannableStringBuilder(locationTitle);
        int subPosition = locationTitle.toLowerCase().indexOf(keywords.toLowerCase());
        if (subPosition >= 0) {
            colorFilterStr.setSpan(new ForegroundColorSpan(Color.parseColor("#1e90ff")), subPosition, subPosition + keywords.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            titleView.setText(colorFilterStr);
        } else {
            titleView.setText(locationTitle);
        }
    }


    // Debounced search, restarted on every text change
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String keywords = etContent.getText().toString().trim();
            // Bumping the generation before clearing marks any page still in flight as stale.
            searchGeneration++;
            pageNum = 1;
            allList.clear();
            initAdapter();
            if (!TextUtils.isEmpty(keywords)) {
                poiSearch(false);
            } else {
               // Empty text leaves only the create row. The category listing from onCreate is not
               // reloaded.
               refreshLayout.setEnableLoadMore(false);
            }

        }
    };

    /**
     * drop selects the category filter. Keywords and generation are captured now, while pageNum
     * and pageSize are read when the query runs.
     */
    protected void poiSearch(boolean drop) {
        String keywords = etContent.getText().toString().trim();
        final int generation = searchGeneration;

        Observable<ArrayList<PoiItem>> search = Observable.create(new ObservableOnSubscribe<ArrayList<PoiItem>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<PoiItem>> emitter) throws Exception {
                // The arguments are the keyword, the category types (or null) and the city code.
                PoiSearch.Query query = new PoiSearch.Query(keywords, drop ? keyType : null, cityCode);
                query.setPageSize(pageSize);
                query.setPageNum(pageNum);
                PoiSearch poiSearch = new PoiSearch(context, query);
                PoiResult poiResult = poiSearch.searchPOI();
                ArrayList<PoiItem> poiItems = poiResult.getPois();
                emitter.onNext(poiItems);
                emitter.onComplete();
            }
        });

        BaseOb<ArrayList<PoiItem>> baseOb = new BaseOb<ArrayList<PoiItem>>(){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onDataDeal(ArrayList<PoiItem> data) {
                // Stale pages are dropped without touching pageNum. For example, if "ca" is still
                // loading when "caf" resets to generation 2, the "ca" page is ignored.
                if (generation != searchGeneration) {
                    return;
                }
                LogUtil.e(data == null ? "null" : (data.size()));
                if (data != null ) {
                    allList.addAll(data);

                    initAdapter();
                }
                // A full page (30) may have more behind it. A shorter page ends paging.
                if (data != null  && data.size() >= pageSize) {
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.finishLoadMore(true);
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                pageNum ++;
            }
        };
        baseOb.bindObed(search);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new item carries only the returned name as its title, with no id, point or snippet.
        // It is returned as "poi", and this screen closes.
        if (Activity.RESULT_OK == resultCode && requestCode == 999 && data != null) {
            String name = data.getStringExtra("name");

            PoiItem poiItem = new PoiItem(null, null, name, null);
            Intent intent = new Intent();
            intent.putExtra("poi", poiItem);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
