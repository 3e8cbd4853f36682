/*
 * Shows a card profile screen: a head view holding a banner and four menu entries sits above a
 * RecyclerView of rich media items, and edit, menu, back and data events are handed to listeners.
 * Subclasses inflate head in their initMenuView before calling up to it, fetch a card in loadData
 * and fill the head fields in initInfo. Every card then passes through initData, which refreshes
 * the banner, the subclass info and the media list in that order. Video thumbnails and audio
 * durations are filled in on a pool thread, and a generation counter drops work for an older card.
 * Playback is stopped on pause, hide and destroy.
 */
package com.sollavio.apple.card.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jzvd.Jzvd;

import com.sollavio.apple.R;
import com.sollavio.apple.card.model.PaperInfo;
import com.sollavio.apple.card.model.RichInfo;
import com.sollavio.apple.card.model.RichInfoType;
import com.sollavio.apple.card.model.ViewType;
import com.sollavio.apple.card.utils.BackClickListener;
import com.sollavio.apple.card.utils.DataOptListener;
import com.sollavio.apple.card.utils.EditClickListener;
import com.sollavio.apple.card.utils.MenuClickListener;
import com.sollavio.apple.card.utils.RichInfoAdapter;
import com.sollavio.apple.view.BannerConfig;
import com.sollavio.base.ui.fragment.BaseFragment;
import com.sollavio.base.ui.widget.HLineDivider;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.utils.ScreenUtil;
import com.sollavio.base.utils.ThreadManager;

import io.rong.imkit.MediaUtils;

import java.util.ArrayList;

public abstract class PaperInfoBaseFragment extends BaseFragment {

    protected HeadBar headBar;
    protected BackClickListener backClickListener;
    private MenuClickListener menuClickListener;
    private DataOptListener onDataOptListener;
    protected EditClickListener editClickListener;
    /**
     * Request code passed to the edit listener; onActivityResult reloads the card only for a
     * result that carries this code and RESULT_OK.
     */
    protected final int request_code_Edit_info          = 999;

    /**
     * Header view that the adapter shows above the media rows; it is null until a subclass
     * inflates it in its initMenuView override.
     */
    protected View head;
    private BannerConfig bannerConfig;
    private RelativeLayout bannerContainer;
    private BannerConfig.BannerView bannerView;
    protected ImageView ivCover;
    protected PaperInfo paperInfo;
    /**
     * bannerList is handed to the banner view by reference, so initBanner refills it in place
     * instead of replacing it.
     */
    protected ArrayList<RichInfo> bannerList = new ArrayList<>();
    /**
     * richList is likewise held by the adapter, so initRich clears and refills this same list.
     */
    protected ArrayList<RichInfo> richList = new ArrayList<>();
    private RecyclerView recycler;
    private RichInfoAdapter adapter;
    /**
     * Half the screen width, computed in initMenuView and used for both the banner layout and the
     * banner view.
     */
    private int bannerHeight;
    /**
     * Raised on the main thread by each initRich call; the pool task and its posted updates
     * compare against it and stop once a newer card has loaded. It is volatile so the pool thread
     * sees the new value.
     */
    private volatile int richGeneration;
    /**
     * Main-looper handler used to bring adapter updates back from the pool thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the view setup and the loaders below, so those paths need the fragment to be
        // attached.
        this.context = context;
    }

    @Override
    public void initView(View view) {
        // headBar is looked up first because subclass initInfoView overrides set its title and
        // back icon.
        headBar = view.findViewById(R.id.headBar);
        headBar.setRightIcon(R.drawable.card_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( editClickListener != null ){
                    editClickListener.editClick(request_code_Edit_info);
                }
            }
        });
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        // initMenuView runs before the recycler is set up; it lays out head and computes the
        // bannerHeight that initBanner uses later.
        initMenuView(view);
        initInfoView(view);
        // Created here so initBanner can build the banner view lazily on the first card that has
        // banner items.
        bannerConfig = new BannerConfig(ImageView.ScaleType.CENTER_CROP);
        recycler = view.findViewById(R.id.recycler);
        // White divider between rows, with 5.0f passed as its size.
        recycler.addItemDecoration(new HLineDivider(Color.parseColor("#ffffff"), 5.0f));
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false){
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });
        recycler.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                showLog("onChildViewDetachedFromWindow");
                // Rows without a video view give null here and are skipped.
                Jzvd jzVd = (Jzvd) view.findViewById(R.id.videoView);
                // reset the playing video once its item scrolls away, unless it is in screen mode 2
                if (jzVd != null && null != Jzvd.CURRENT_JZVD && jzVd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl()) && null != Jzvd.CURRENT_JZVD && Jzvd.CURRENT_JZVD.currentScreen != 2) {
                    Jzvd.resetAllVideos();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits for the view, because loadData may call initData at once, and initData
        // touches headBar, the banner views and the recycler.
        loadData();
    }

    protected void initMenuView(View view) {
        // Subclasses must assign head before calling this method. head gets RecyclerView layout
        // params because the adapter shows it as a row.
        head.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View bannerLayout = head.findViewById(R.id.bannerLayout);
        bannerContainer = head.findViewById(R.id.bannerContainer);
        ivCover = head.findViewById(R.id.ivCover);
        // For example, a 1080-pixel-wide screen gives a 540-pixel banner.
        bannerHeight = (int) (ScreenUtil.getScreenWidth(context) * 0.5f);
        bannerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight));
        View menuPerson = head.findViewById(R.id.menuPerson);
        View menuDynamic = head.findViewById(R.id.menuDynamic);
        View menuCo = head.findViewById(R.id.menuCo);
        View menuShare = head.findViewById(R.id.menuShare);
        // Each of the four menu entries forwards its ViewType to menuClickListener; a click is
        // ignored while no listener is set.
        menuPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( menuClickListener != null ){
                    menuClickListener.menuClick(ViewType.Show_Person);
                }
            }
        });
        menuDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( menuClickListener != null ){
                    menuClickListener.menuClick(ViewType.Show_Dynamic);
                }
            }
        });
        menuCo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( menuClickListener != null ){
                    menuClickListener.menuClick(ViewType.Show_Company);
                }
            }
        });
        menuShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( menuClickListener != null ){
                    menuClickListener.menuClick(ViewType.Show_Share);
                }
            }
        });
    }

    /**
     * Empty hook; subclasses override it to set the title and back action on headBar.
     */
    protected void initInfoView(View view) {

    }

    /**
     * Entry point for every loaded or edited card. The listener is told about the card before the
     * views refresh. initBanner, initInfo and initRich all read paperInfo, so it must be set first
     * and must not be null.
     */
    protected void initData(PaperInfo info){
        paperInfo = info;
        if( onDataOptListener != null ){
            onDataOptListener.dataGet(paperInfo);
        }
        initBanner();
        initInfo();
        initRich();
    }

    protected abstract void loadData();

    protected abstract void initInfo();

    /**
     * With no banner items, the subclass placeholder is shown and any existing banner view is
     * paused and taken off the container, but kept for reuse. Otherwise the banner view is moved
     * out of any parent, added back at bannerHeight if no banner child is found, then refreshed
     * and set to auto-play.
     */
    private void initBanner() {
        bannerList.clear();
        if (paperInfo.banner != null) {
            bannerList.addAll(paperInfo.banner);
        }
        if (bannerList.isEmpty()) {
            initBannerPlaceHolder();
            if (bannerView != null) {
                bannerView.pausePlay();
                bannerContainer.removeView(bannerView);
            }
            return;
        }
        if (bannerView == null) {
            // Built only once; later cards reuse it because it holds bannerList itself.
            bannerView = bannerConfig.new BannerView<>(context, bannerList);
            bannerView.setOnItemClickListener(new BannerConfig.OnItemClickListener() {
                @Override
                public void onItemClick(int position, BannerConfig.Banner content) {

                }
            });
        }
        // A view can have only one parent, so it is detached before it can be added again.
        ViewParent parent = bannerView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(bannerView);
        }
        boolean bannerAdded = false;
        int childCount = bannerContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = bannerContainer.getChildAt(i);
            if (child instanceof BannerConfig.BannerView) {
                bannerAdded = true;
                break;
            }
        }
        if (!bannerAdded) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight);
            bannerContainer.addView(bannerView, layoutParams);
        }
        bannerView.notifyDataSetChanged();
        bannerView.autoPlay();
        bannerContainer.setVisibility(View.VISIBLE);
    }

    protected abstract void initBannerPlaceHolder();

    /**
     * Copies the card's media into richList, starts the background fill, and attaches the adapter
     * on first use with head as its header.
     */
    private void initRich() {
        richList.clear();
        if (paperInfo.multiMedia != null) {
            richList.addAll(paperInfo.multiMedia);
        }
        // The pool thread loops over a copy, so a later initRich that clears richList does not
        // disturb it. The RichInfo objects are shared, so the values written below show up in the
        // adapter.
        final ArrayList<RichInfo> items = new ArrayList<>(richList);
        // Capturing the new generation lets this task tell whether it is still current.
        final int generation = ++richGeneration;
        ThreadManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                // The loop ends early as soon as another initRich raises richGeneration.
                for (int i = 0; i < items.size() && generation == richGeneration; i++) {
                    RichInfo richInfo = items.get(i);
                    if (richInfo.mediaType == RichInfoType.typeVideo) {
                        // A video gets a thumbnail only when it has a source and no image yet. The
                        // frame from MediaUtils is saved through tempImage, and that path is
                        // stored on the item.
                        if (!TextUtils.isEmpty(richInfo.pathUrl) && TextUtils.isEmpty(richInfo.imgPath)) {
                            Bitmap bitmap = MediaUtils.getBitmap(richInfo.pathUrl);
                            if (bitmap != null) {
                                richInfo.imgPath = MediaUtils.tempImage(context, bitmap);
                                final int index = i;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null && generation == richGeneration) {
                                            // index + 1 turns the list index into an adapter
                                            // position one further down, since the adapter also
                                            // holds head; item 0 refreshes position 1.
                                            adapter.notifyItemChanged(index + 1);
                                        }
                                    }
                                });
                            }
                        }
                    } else if (richInfo.mediaType == RichInfoType.typeAudio) {
                        // Durations are fetched only while still 0, so an item that has already
                        // been measured is not probed again.
                        if (!TextUtils.isEmpty(richInfo.pathUrl) && richInfo.duration == 0) {
                            richInfo.duration = MediaUtils.getDuration(richInfo.pathUrl);
                            final int index = i;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null && generation == richGeneration) {
                                        adapter.notifyItemChanged(index + 1);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
        // The adapter is created once over richList; later cards reuse it and only call
        // notifyDataSetChanged.
        if (adapter == null) {
            adapter = new RichInfoAdapter(context, head, richList);
            recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the adapter's media player and resets every video when the screen leaves the
        // foreground.
        if (adapter != null) {
            adapter.releaseMediaPlayer();
        }
        Jzvd.resetAllVideos();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding stops playback; showing the fragment again does not restart it.
        if( hidden ){
            if (adapter != null) {
                adapter.releaseMediaPlayer();
            }
            Jzvd.resetAllVideos();
        }
    }

    @Override
    public void onDestroy() {
        // Playback is released before super.onDestroy runs.
        if (adapter != null) {
            adapter.releaseMediaPlayer();
        }
        Jzvd.resetAllVideos();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an edit result with RESULT_OK and a PaperInfo extra under "paperInfo" reruns
        // initData; any other result leaves the current card as it is.
        if( Activity.RESULT_OK == resultCode && request_code_Edit_info == requestCode ){
            if( data != null ){
                Parcelable parcelableExtra = data.getParcelableExtra("paperInfo");
                if( parcelableExtra instanceof PaperInfo ){
                    initData((PaperInfo) parcelableExtra);
                }
            }
        }
    }

    /**
     * Listeners can be set or replaced at any time, because each click checks for null when it
     * fires.
     */
    public void setOnMenuClickListener(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public void setOnDataOptListener(DataOptListener optListener) {
        this.onDataOptListener = optListener;
    }

    public void setOnBackClickListener(BackClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    public void setEditClickListener(EditClickListener editClickListener) {
        this.editClickListener = editClickListener;
    }
}
