/*
 * Lets the user pick a location to attach, or choose to show none, and returns the choice to the
 * caller as a "poi" result. onCreate shows any preselected item and starts a single high-accuracy
 * AMap location request. onLocationChanged turns the fix into a city entry at the top of the list
 * and starts a paged nearby POI search around it. Each page is appended to allList, which backs
 * the adapter. Load-more fetches the following pages. A search screen opened with request code 999
 * can also supply the result, which is then forwarded unchanged.
 */
package com.sollavio.apple.circle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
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

public class LocationChooseActivity extends BaseActivity implements AMapLocationListener {

    private BaseAdapter<PoiItem> adapter;
    private RefreshLayout refreshLayout;
    /**
     * Item passed in through the "poi" extra. The row equal to it gets the check mark, and it is
     * removed from search pages so it is not listed twice.
     */
    private PoiItem selectedPoi;
    /**
     * Built from the located city. Its id holds the city code, which the search button hands to
     * the search screen.
     */
    private PoiItem cityPoi;
    private AMapLocationClient mlocationClient;
    /**
     * Both stay zero until a successful fix, and poiSearch treats that pair as having no position.
     */
    private double latitude, longitude;
    private RecyclerView recycler;

    /**
     * Backs the adapter with a one-row offset, because row 0 is the "hide location" entry. After a
     * fix the order is city entry, then the preselected item, then search results.
     */
    ArrayList<PoiItem> allList = new ArrayList<>();
    /**
     * One-based page index, advanced after every handled page so that load-more asks for the next
     * one.
     */
    private int pageNum      = 1;
    private int pageSize     = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_choose);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Without a fix, no "cityCode" extra is sent. Request code 999 is matched in
        // onActivityResult.
        findViewById(R.id.img_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, LocationSearchActivity.class);
                if (cityPoi != null) {
                    String poiId = cityPoi.getPoiId();
                    intent.putExtra("cityCode", poiId);
                }
                startActivityForResult(intent, 999);
            }
        });

        refreshLayout =  findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                poiSearch();
            }
        });
        // Pull-to-refresh is never used. Load-more stays off until a full page has arrived.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        recycler = findViewById(R.id.recycler);
        recycler.addItemDecoration(new HLineDivider());
        recycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        Intent intent = getIntent();
        // A missing extra or one of another type leaves selectedPoi null.
        Parcelable poiPar = intent.getParcelableExtra("poi");

        if (poiPar instanceof PoiItem){
            selectedPoi = (PoiItem)poiPar;
        }

        if (selectedPoi != null) {
            allList.add(selectedPoi);
        }

        // Binds the list before locating, so the hide row and any preselected item show while the
        // fix is pending.
        initAdapter();
        mlocationClient = new AMapLocationClient(context.getApplicationContext());

        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // setOnceLocation below asks for a single fix, and the cache allows a stored recent
        // position to be returned.
        mLocationOption.setInterval(1000);
        mLocationOption.setLocationCacheEnable(true);
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        mLocationOption.setOnceLocation(true);
        mlocationClient.setLocationOption(mLocationOption);
        // Paired with stopLoading at the end of onLocationChanged, which runs on both success and
        // failure.
        startLoading();
        mlocationClient.startLocation();
    }

    /**
     * Creates and attaches the adapter on the first call only. Later calls just notify it, so it
     * is called after every change to allList.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter<PoiItem>(R.layout.item_location_choose, allList) {
                @Override
                protected void convert(View helper, int position, int type) {
                    TextView tvName= helper.findViewById(R.id.tvName);
                    TextView tvDescription = helper.findViewById(R.id.tvDescription);
                    View vChoose = helper.findViewById(R.id.vChoose);

                    // Position 0 is the "hide location" entry; list items follow it
                    if (position == 0) {

                        tvName.setText("不显示位置");
                        tvName.setTextColor(Color.parseColor("#1e90ff"));
                        tvDescription.setVisibility(View.GONE);
                        vChoose.setVisibility(View.GONE);
                    } else {
                        tvName.setTextColor(Color.parseColor("#333333"));
                        // Row 1 shows allList[0], row 2 shows allList[1], and so on.
                        PoiItem poiItem = allList.get(position - 1);
                        if (TextUtils.isEmpty(poiItem.getSnippet())) {
                            tvDescription.setVisibility(View.GONE);
                        } else {
                            tvDescription.setText(poiItem.getSnippet());
                            tvDescription.setVisibility(View.VISIBLE);
                        }
                        tvName.setText(poiItem.getTitle());
                        // Matching uses equals, so an equal item from a search page is marked even
                        // when it is a different instance.
                        if (poiItem.equals(selectedPoi)) {
                            vChoose.setVisibility(View.VISIBLE);
                        } else {
                            vChoose.setVisibility(View.GONE);
                        }

                    }
                }

                @Override
                public int getItemCount() {
                    // The extra row is the hide entry. With an empty list it is the only row
                    // shown.
                    return allList.size() + 1;
                }
            };
            adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int type) {
                    // Row 0 returns RESULT_OK with no "poi" extra, which tells it apart from
                    // leaving with back, where no result is set.
                    if (position == 0) {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();

                    } else {
                        PoiItem poiItem = allList.get(position - 1);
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

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // AMap reports success as error code 0. A null location or any other code takes the
        // failure branch.
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            Log.e("AmapError", amapLocation.getPoiName());
            latitude = amapLocation.getLatitude();
            longitude = amapLocation.getLongitude();
            String cityName = amapLocation.getCity();
            // City entry: the id is the city code, the title is the city name, with no point and
            // no snippet.
            cityPoi = new PoiItem(amapLocation.getCityCode(), null, cityName, null);
            LogUtil.e("cityPoi    " + cityPoi);
            // Skipped when equal to the preselected item. Otherwise it goes in front of it at
            // index 0.
            if (!cityPoi.equals(selectedPoi))
                allList.add(0, cityPoi);
            poiSearch();
        } else {
            // No search is started on failure, so the list keeps only what onCreate added.
            refreshLayout.setEnableLoadMore(false);
            initAdapter();
        }
        stopLoading();
    }

    /**
     * Builds a one-shot source for page pageNum, and BaseOb delivers its list to onDataDeal. It is
     * called once after a fix and again on each load-more.
     */
    protected void poiSearch() {
        Observable<ArrayList<PoiItem>> search ;
        // With no fix, an empty page is emitted, so paging ends with "no more data".
        if (latitude == 0 && longitude == 0) {
            search = Observable.create(new ObservableOnSubscribe<ArrayList<PoiItem>>() {
                @Override
                public void subscribe(ObservableEmitter<ArrayList<PoiItem>> emitter) throws Exception {
                    ArrayList<PoiItem> poiItems = new ArrayList<>();
                    emitter.onNext(poiItems);
                    emitter.onComplete();
                }
            });
        } else {
            search = Observable.create(new ObservableOnSubscribe<ArrayList<PoiItem>>() {
                @Override
                public void subscribe(ObservableEmitter<ArrayList<PoiItem>> emitter) throws Exception {
                    PoiSearch.Query query = new PoiSearch.Query("", "汽车服务|汽车销售|汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|地名地址信息|公共设施");
                    query.setPageSize(pageSize);
                    query.setPageNum(pageNum);
                    com.amap.api.services.poisearch.PoiSearch poiSearch = new com.amap.api.services.poisearch.PoiSearch(context, query);
                    // Searches within a 2000 radius of the fix, using an empty keyword and the
                    // category list above.
                    poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 2000));
                    PoiResult poiResult = poiSearch.searchPOI();
                    ArrayList<PoiItem> poiItems = poiResult.getPois();
                    emitter.onNext(poiItems);
                    emitter.onComplete();
                }
            });
        }

        BaseOb<ArrayList<PoiItem>> baseOb = new BaseOb<ArrayList<PoiItem>>(){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onDataDeal(ArrayList<PoiItem> data) {
                LogUtil.e(data == null ? "null" : (data.size()));
                int fetched = data == null ? 0 : data.size();
                if (data != null) {

                    // The preselected item already sits near the top, so equal entries are dropped
                    // from the page.
                    if (selectedPoi != null)
                    data.remove(selectedPoi);

                    allList.addAll(data);
                    initAdapter();
                }
                // A full page (30 of 30) may have more behind it; a short page, for example 12,
                // ends paging. This check uses the size before the preselected item has been
                // removed.
                if (data != null && fetched >= pageSize) {
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.finishLoadMore(true);
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                // Advanced even for a short or empty page.
                pageNum ++;
            }
        };
        baseOb.bindObed(search);
    }

    @Override
    protected void onDestroy() {
        // Stops and destroys the client so no further fixes are delivered to this finished screen.
        if(null != mlocationClient){
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a PoiItem returned by the search screen is forwarded, and it closes this screen as
        // well. Other results leave this screen open.
        if (Activity.RESULT_OK == resultCode && requestCode == 999 && data != null) {
            Parcelable poiSer = data.getParcelableExtra("poi");
            if (poiSer instanceof PoiItem) {
                Intent intent = new Intent();
                intent.putExtra("poi", poiSer);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }
}
