/*
 * Builds the home screen from three parts: a title bar whose share icon asks for storage
 * permission before sharing, seven menu entries, and an auto-playing image banner. The menu
 * entries open other screens, a browser page or a coming-soon toast. onViewCreated first shows the
 * fallback state through initBanner(null), then fetches banner data asynchronously, and the
 * callback calls initBanner again with the result. The banner view is created once and reused, and
 * onResume and onPause start and pause its playback. allBannerList is final and refilled in place,
 * and the view is given that same list when it is created.
 */
package com.sollavio.apple.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sollavio.apple.R;
import com.sollavio.apple.home.bean.ContactBanner;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.util.JumpIntent;
import com.sollavio.apple.util.RouterUtil;
import com.sollavio.apple.util.ShareUtils;
import com.sollavio.apple.view.BannerConfig;
import com.sollavio.apple.view.MenuView;
import com.sollavio.base.ui.fragment.BaseFragment;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.utils.ImageLoader;
import com.sollavio.base.utils.ScreenUtil;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {
    private ViewGroup bannerContainer;
    private int bannerHeight;
    private BannerConfig bannerConfig;
    private BannerConfig.BannerView bannerView;
    private ImageView ivCover;
    /**
     * Cleared and refilled on each initBanner call instead of being reassigned; 5 is only the
     * initial capacity.
     */
    private final List<BannerConfig.Banner> allBannerList = new ArrayList<>(5);

    /**
     * Stores the title in the arguments bundle under the key "title".
     */
    public static HomeFragment newInstance(String title) {
        HomeFragment homeFragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HeadBar headBar = view.findViewById(R.id.headBar);
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setTitle("盾生活").setRightIcon(R.drawable.icon_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing happens only in onGranted; on denial a toast is shown and nothing is
                // shared.
                PermissionUtils.permission("STORAGE").callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        ShareUtils.shareTo("盾生活", "我在使用盾生活，你也来试试", null, "http://app.example/download.html");
                    }

                    @Override
                    public void onDenied() {
                        ToastUtils.showShort("很抱歉,由于没有存储权限,无法分享");
                    }
                }).request();
            }
        });
        headBar.setTitleColor(R.color.white);
        // Banner height is half the screen width, so a 1080 px wide screen gives 540 px. The same
        // value sizes bannerLayout and the banner view added later.
        bannerHeight = (int) (ScreenUtil.getScreenWidth(context) * 0.5f);
        // FIT_XY stretches each image to fill the banner box whatever its aspect ratio.
        bannerConfig = new BannerConfig(ImageView.ScaleType.FIT_XY);
        RelativeLayout bannerLayout = view.findViewById(R.id.bannerLayout);
        bannerContainer = view.findViewById(R.id.bannerContainer);
        ivCover = view.findViewById(R.id.ivCover);
        bannerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight));

        MenuView menu1 = view.findViewById(R.id.menu_1);
        MenuView menu2 = view.findViewById(R.id.menu_2);
        MenuView menu3 = view.findViewById(R.id.menu_3);
        MenuView menu4 = view.findViewById(R.id.menu_4);
        MenuView menu5 = view.findViewById(R.id.menu_5);
        MenuView menu6 = view.findViewById(R.id.menu_6);
        MenuView menu7 = view.findViewById(R.id.menu_7);
        menu1.setMenu(R.drawable.icon_menu_ysc, "云商城", v -> RouterUtil.gotoGDMall(getContext()));
        menu2.setMenu(R.drawable.icon_menu_ryl, "如意聊", v -> RouterUtil.gotoGDRY(getContext()));
        menu3.setMenu(R.drawable.icon_menu_bxfcg, "八仙茯茶馆", v-> RouterUtil.gotoTeaMall(getContext()));
        menu4.setMenu(R.drawable.icon_menu_yrt, "御仁堂健康中心", v-> RouterUtil.gotoBegoniaMall(getContext()));
        // Entries 5 and 6 only show the coming-soon toast.
        menu5.setMenu(R.drawable.icon_menu_xdyy, "兄弟影业", v-> showTip());
        menu6.setMenu(R.drawable.icon_menu_ysy, "云书院", v-> showTip());
        menu7.setMenu(R.drawable.icon_menu_gw, "官网", v-> RouterUtil.gotoBrowser(getContext(), "http://www.app.example/"));

        // Shows the cover image before the request returns, so the area is not blank while
        // loading.
        initBanner(null);
        loadBanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        // bannerView stays null until a non-empty list arrives, so both lifecycle hooks check for
        // null.
        if (bannerView != null) {
            bannerView.autoPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerView != null) {
            bannerView.pausePlay();
        }
    }

    private void loadBanner() {
        Api.getBannerImages(new EntityOb<List<ContactBanner>>(context) {
            @Override
            public void onDataDeal(boolean success, int code, List<ContactBanner> data, String msg) {
                // Runs without checking success; if data is null, initBanner falls back to the
                // cover image.
                initBanner(data);
            }
        });
    }

    private void initBanner(List<ContactBanner> banner) {
        allBannerList.clear();
        if (null != banner) {
            allBannerList.addAll(banner);
        }
        // With no banners, shows the static cover, stops playback and empties the container. The
        // view object itself is kept for reuse.
        if (allBannerList == null || allBannerList.isEmpty()) {
            ImageLoader.getInstance().load(context, R.drawable.card_banner_person, ivCover);
            if (bannerView != null) {
                bannerView.pausePlay();
                bannerContainer.removeAllViews();
            }
            return;
        }
        // Built only on the first non-empty load; later loads reuse it with the refilled list.
        if (bannerView == null) {
            bannerView = bannerConfig.new BannerView<>(getContext(),allBannerList);
            bannerView.setOnItemClickListener(new BannerConfig.OnItemClickListener() {
                @Override
                public void onItemClick(int position, BannerConfig.Banner banner) {
                    // For ContactBanner entries, htmlUrl is jumpLink.
                    JumpIntent.openWithBrowse(context, banner.htmlUrl());
                }
            });
        }
        // addView throws if the child already has a parent, so the view is first detached from
        // wherever it sits.
        ViewParent parent = bannerView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(bannerView);
        }
        // Looks for any BannerView child in the container; if one is found, adding is skipped.
        boolean bannerAdded = false;
        int childCount = bannerContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = bannerContainer.getChildAt(i);
            if (v instanceof BannerConfig.BannerView) {
                bannerAdded = true;
                break;
            }
        }
        if (!bannerAdded) {
            // Uses the same half-width height as the surrounding layout.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight);
            bannerContainer.addView(bannerView, p);
        }
        // Refreshes and restarts on every load, because the empty branch may have paused playback.
        bannerView.notifyDataSetChanged();
        bannerView.autoPlay();
        bannerContainer.setVisibility(View.VISIBLE);
    }

    private void showTip(){
        Toast.makeText(getActivity(), "即将上线，敬请期待", Toast.LENGTH_SHORT).show();
    }
}
