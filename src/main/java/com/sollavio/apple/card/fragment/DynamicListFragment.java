/*
 * Shows the user's saved items as a list of cover images with titles, and opens an item's link in
 * DynamicCompanyContentActivity when the item is tapped. When the view is created, the list is
 * loaded from Api.findDynamics; an empty or missing result hides the list and shows a notice
 * instead. The edit icon sends the shown items to DynamicEditActivity as "allList", and an OK
 * result carrying an "allList" extra replaces them through initAdapter. allList is the single list
 * the adapter reads, so it is cleared and refilled rather than reassigned.
 */
package com.sollavio.apple.card.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.card.activity.DynamicCompanyContentActivity;
import com.sollavio.apple.card.activity.DynamicEditActivity;
import com.sollavio.apple.card.model.RichInfo;
import com.sollavio.apple.card.model.ViewType;
import com.sollavio.apple.card.utils.BackClickListener;
import com.sollavio.apple.card.utils.ShadowTextView;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ui.fragment.BaseFragment;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.ui.widget.HLineDivider;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.utils.ImageLoader;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicListFragment extends BaseFragment {

    private HeadBar headBar;
    private TextView noticeTextView;
    private RecyclerView recycler;
    private BackClickListener backClickListener;
    private BaseAdapter<RichInfo> adapter;
    private ArrayList<RichInfo> allList = new ArrayList<>();

    /**
     * Matches the edit screen's result in onActivityResult.
     */
    private int request_code_Edit_info = 999;

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_dynamic_company;
    }

    @Override
    public void initView(View view) {
        headBar = view.findViewById(R.id.headBar);
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setTitle("公司动态");
        headBar.setRightIcon(R.drawable.card_edit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), DynamicEditActivity.class);
                // The shown items are passed to the editor as its starting data.
                intent.putParcelableArrayListExtra("allList", allList);
                startActivityForResult(intent, request_code_Edit_info);
            }
        });
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backClickListener != null) {
                    // Tells the host which screen the back press came from; nothing happens if no
                    // listener was set.
                    backClickListener.backClick(ViewType.Show_Dynamic);
                }
            }
        });
        recycler = view.findViewById(R.id.recycler);
        noticeTextView = view.findViewById(R.id.noticeTextView);
        recycler.addItemDecoration(new HLineDivider());
        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        Api.findDynamics(params, new EntityOb<ArrayList<RichInfo>>(getContext()) {
            @Override
            public void onDataDeal(boolean state, int code, ArrayList<RichInfo> list, String msg) {
                // Only a non-empty list builds the adapter. Otherwise the notice replaces the
                // list, and state and code are not checked.
                if (null != list && !list.isEmpty()) {
                    initAdapter(list);
                } else {
                    recycler.setVisibility(View.GONE);
                    noticeTextView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Copies list into allList, treating null as empty, and switches between the list and the
     * notice. It creates the adapter only once and attaches it only when it is not already set, so
     * repeated calls just refresh the rows.
     */
    private void initAdapter(List<RichInfo> list) {
        allList.clear();
        if (null != list) allList.addAll(list);
        recycler.setVisibility(allList.isEmpty() ? View.GONE : View.VISIBLE);
        noticeTextView.setVisibility(allList.isEmpty() ? View.VISIBLE : View.GONE);
        if (adapter == null) {
            adapter = new BaseAdapter<RichInfo>(R.layout.item_dynamic_company, allList) {
                @Override
                protected void convert(View view, int position, int type) {
                    RichInfo richInfo = allList.get(position);
                    ImageView ivCover = view.findViewById(R.id.ivCover);
                    ShadowTextView tvRemark = view.findViewById(R.id.tvRemark);
                    // The cover shows a placeholder drawable until the image loads.
                    ImageLoader.getInstance().load(DynamicListFragment.this.context, richInfo.imgPath, ivCover, new RequestOptions().placeholder(R.drawable.shape_image_placeholder));
                    tvRemark.setText(richInfo.remark);
                }
            };
            adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int type) {
                    RichInfo richInfo = allList.get(position);
                    Intent intent = new Intent(getActivity(), DynamicCompanyContentActivity.class);
                    // The item's link is passed as stored, under the "Url" extra.
                    intent.putExtra("Url", richInfo.pathUrl);
                    startActivity(intent);
                }
            });
        }
        if (recycler.getAdapter() != adapter) recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void setOnBackClickListener(BackClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not OK leave the shown list unchanged.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == request_code_Edit_info) {
                if (data != null) {
                    // A missing extra gives null, which initAdapter treats as an empty list.
                    ArrayList<RichInfo> temps = data.getParcelableArrayListExtra("allList");
                    // The returned list replaces the shown one even when it is empty.
                    initAdapter(temps);
                }
            }

        }
    }
}
