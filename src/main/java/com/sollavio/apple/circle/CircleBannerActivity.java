/*
 * Shows the banner images handed in through the "bannerList" extra, sorted by ordernum, as a
 * vertical list, with a description text shown only when the list is empty. Leaving the screen
 * always returns RESULT_OK with the sorted list in the same extra, so the caller receives it in
 * ordernum order even when nothing changed.
 */
package com.sollavio.apple.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.sollavio.apple.R;
import com.sollavio.apple.circle.model.ItemBanner;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.utils.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 相册封面横幅：按顺序查看全部封面图，返回时把列表（"bannerList"）交回相册页
 */
public class CircleBannerActivity extends BaseActivity {

    /**
     * Holds only ItemBanner entries copied from the extra; the adapter reads this same list, so
     * sorting it before setAdapter fixes the display order.
     */
    private ArrayList<ItemBanner> bannerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_banner);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Anything other than an ArrayList, including a missing extra (null fails instanceof),
        // leaves the list empty; elements that are not ItemBanner are skipped instead of failing a
        // cast.
        Serializable ser = getIntent().getSerializableExtra("bannerList");
        if (ser instanceof ArrayList) {
            for (Object o : (ArrayList) ser) {
                if (o instanceof ItemBanner) {
                    bannerList.add((ItemBanner) o);
                }
            }
        }
        Collections.sort(bannerList, new Comparator<ItemBanner>() {
            @Override
            public int compare(ItemBanner o1, ItemBanner o2) {
                // Ascending order: banners with ordernum 1, 3, 2 show as 1, 2, 3; Collections.sort
                // is stable, so equal numbers keep their incoming order.
                return o1.ordernum - o2.ordernum;
            }
        });
        findViewById(R.id.tvDescription).setVisibility(bannerList.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setAdapter(new BaseAdapter<ItemBanner>(R.layout.item_pager_image, bannerList) {
            @Override
            protected void convert(View helper, int position, int viewType) {
                ImageView image = helper.findViewById(R.id.image);
                ImageLoader.getInstance().load(context, bannerList.get(position).url, image);
            }
        });
    }

    /**
     * The result is set before super.onBackPressed because the activity finishes there; both the
     * back icon and the system back key come through here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("bannerList", bannerList);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
