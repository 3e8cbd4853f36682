/*
 * Shows one user's personal album of circle posts: a header with avatar, name and a banner
 * carousel above a paged list that the adapter renders. onCreate reads the target phone and the
 * own-album and friend flags, builds the views, then sends independent requests for the banner,
 * the user info and the first page, whose callbacks fill the header or the list. Pages are fetched
 * by cursor: each load-more sends the id of the last shown item, and onDealData rebuilds the
 * displayed list from the accumulated raw items. Picking or capturing media opens the create
 * screen for a result, and a successful result reloads the first page.
 */
package com.sollavio.apple.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollavio.apple.PhoneApplication;
import com.sollavio.apple.R;
import com.sollavio.apple.chat.single.ChatUserInfoActivity;
import com.sollavio.apple.circle.adapter.PersonalCircleAdapter;
import com.sollavio.apple.circle.model.ItemBanner;
import com.sollavio.apple.circle.model.ItemCircle;
import com.sollavio.apple.circle.model.ItemPersonalCircle;
import com.sollavio.apple.circle.tools.MediaChooseUtils;
import com.sollavio.apple.circle.tools.TitleBarAlphaChangeHelper;
import com.sollavio.apple.circle.view.MediaChooseDialog;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.view.BannerConfig;
import com.sollavio.base.ui.activity.BaseTitleBarActivity;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.ui.widget.pullrecyclerview.CircleRecyclerView;
import com.sollavio.base.ui.widget.pullrecyclerview.interfaces.OnRefreshListener2;
import com.sollavio.base.ui.widget.pullrecyclerview.mode.Mode;
import com.sollavio.base.utils.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cjt2325.cameralibrary.model.MediaInfo;
import com.facebook.stetho.common.LogUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import io.rong.imkit.MediaUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List host: it answers refresh and load-more from the pull list, and the new-post and item-click
 * callbacks from the adapter.
 */
public class PersonalCircleActivity extends BaseTitleBarActivity implements OnRefreshListener2, CircleRecyclerView.OnPreDispatchTouchListener, PersonalCircleAdapter.OnItemClickedListener {

    /**
     * True when the shown album is the current user's own; it selects the request used and adds a
     * leading synthetic list item.
     */
    private boolean isMine;
    private boolean isFriend;
    /**
     * Phone of the album owner; it may be empty, in which case the banner and user-info requests
     * fall back to the current user's phone.
     */
    private String mMobilePhone;
    private CircleRecyclerView recyclerView;
    /**
     * Raw items as returned by the server, accumulated across pages and cleared only on refresh.
     */
    private List<ItemPersonalCircle> originalList;
    /**
     * What the adapter shows: the optional synthetic item followed by the result of
     * parseCircleList over originalList, rebuilt after every response.
     */
    private List<ItemPersonalCircle> allList;
    private HostViewHolder hostViewHolder;
    private PersonalCircleAdapter adapter;
    /**
     * Items requested per call, and the threshold for detecting the last page: fewer than 10
     * returned means no more pages.
     */
    private int pageSize = 10;

    /**
     * Extra keys written here must match the keys onCreate reads; a missing boolean defaults to
     * false there.
     */
    public static void startActivity(Context context, boolean isMine, boolean isFriend, String mobilePhone) {
        Intent intent = new Intent(context, PersonalCircleActivity.class);
        intent.putExtra("mobilePhone", mobilePhone);
        intent.putExtra("isMine", isMine);
        intent.putExtra("isFriend", isFriend);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_circle);
        allList = new ArrayList<>();
        originalList = new ArrayList<>();
        mMobilePhone = getIntent().getStringExtra("mobilePhone");
        isFriend = getIntent().getBooleanExtra("isFriend", false);
        isMine = getIntent().getBooleanExtra("isMine", false);
        // initViews must run before the three requests, because their callbacks use
        // hostViewHolder, recyclerView and adapter.
        initViews();
        loadBanner();
        loadUserInfo();
        startLoading();
    }

    private void initViews() {
        // The left title text starts fully transparent; its first text is set here only for the
        // own album, and loadUserInfo replaces it with the user's name once that request succeeds.
        getTitleBar().getLeftTextView().setAlpha(0f);
        if (isMine) {
            getTitleBar().setLeftText("我的相册");
        }
        setLeftTextColor(Color.parseColor("#040404"));
        setTitleMode(18);
        setTitleLeftIcon(R.drawable.back_left);
        // The header is created before it is added to the list, and its avatar view is passed to
        // the title bar helper below.
        hostViewHolder = new HostViewHolder(this, mMobilePhone);
        recyclerView = (CircleRecyclerView) findViewById(R.id.recycler);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnPreDispatchTouchListener(this);
        recyclerView.addHeaderView(hostViewHolder.getView());
        adapter = new PersonalCircleAdapter(this);
        adapter.setOnItemClickedListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.autoRefresh();
        // The helper reports a progress and a color as the list scrolls; the status bar switches
        // to dark icons once progress exceeds 1 and its holder takes the reported color.
        TitleBarAlphaChangeHelper.handle(getTitleBar(), recyclerView.getRecyclerView(), hostViewHolder.friend_avatar, new TitleBarAlphaChangeHelper.OnTitleBarAlphaColorChangeListener() {
            @Override
            public void onChange(float changedProgress, int changedColor) {
                setStatusBarDark(changedProgress > 1);
                setStatusBarHolderBackgroundColor(changedColor);
            }
        });
    }

    @Override
    protected boolean isTranslucentStatus() {
        // Together with isFitsSystemWindows returning false, the layout draws under a translucent
        // status bar, so the header can extend behind it.
        return true;
    }

    @Override
    protected boolean isFitsSystemWindows() {
        return false;
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // With nothing loaded, or only one entry (for the own album that is just the synthetic
        // leading item), there is no cursor worth paging from, so load-more is ignored.
        if (allList.isEmpty() || allList.size() == 1)
            return;
        loadData(false);
    }

    @Override
    public boolean onPreTouch(MotionEvent ev) {
        return false;
    }

    @Override
    public void onCreateNewCircle() {
        // Choice 0 captures a photo or video through MediaChooseUtils.takeBoth; choice 1 opens the
        // gallery for up to 9 items of any type. Both results come back in onActivityResult.
        MediaChooseDialog mediaChooseDialog = new MediaChooseDialog(context, true, new MediaChooseDialog.ClickListener() {
            @Override
            public void click(BaseDialog dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    MediaChooseUtils.takeBoth(activity);//请求多媒体
                } else if (which == 1) {
                    MediaChooseUtils.choose(activity, 9, PictureMimeType.ofAll());
                }
            }
        });
        mediaChooseDialog.show();
    }

    @Override
    public void onClicked(ItemCircle bean, int position) {
        // Passes the same owner phone and flags on so the detail screen sees the same viewing
        // context as this list.
        Intent intent = new Intent(this, CircleDetailActivity.class);
        intent.putExtra("itemId", bean.id);
        intent.putExtra("isFriend", isFriend);
        intent.putExtra("isMine", isMine);
        intent.putExtra("mobilePhone", mMobilePhone);
        startActivity(intent);
    }

    /**
     * Request code for the create screen; a RESULT_OK return under it reloads the first page.
     */
    private static final int REQUEST_REFRESH = 16;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch runs only on RESULT_OK, so a cancelled picker, camera or editor changes
        // nothing.
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_REFRESH) { //创建圈子返回刷新
                loadData(true);
            } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {//选择多媒体
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                ArrayList<ItemCircle.Media> circleMedias = new ArrayList<>();
                if (selectList != null && !selectList.isEmpty()) {
                    // Each picked item is mapped to a Media with its path and size, and height is
                    // stored in the length field. Videos get type 1 and a cover from a bitmap of
                    // the file; images get type 0; any other type is skipped.
                    for (LocalMedia next : selectList) {
                        LogUtil.e("原图::" + next.toString());
                        ItemCircle.Media circleMedia = new ItemCircle.Media();
                        int pictureType = PictureMimeType.isPictureType(next.getPictureType());
                        circleMedia.url = next.getPath();
                        circleMedia.width = next.getWidth();
                        circleMedia.length = next.getHeight();
                        if (pictureType == PictureConfig.TYPE_VIDEO) {
                            Bitmap bitmap = MediaUtils.getBitmap(circleMedia.url);
                            circleMedia.urlcover = MediaUtils.tempImage(context, bitmap);
                            circleMedia.type = 1;
                            circleMedias.add(circleMedia);
                        } else if (pictureType == PictureConfig.TYPE_IMAGE) {
                            circleMedia.type = 0;
                            circleMedias.add(circleMedia);
                        }
                    }
                }
                // The create screen opens even if no item was mapped, with an empty media list.
                Intent intent = new Intent(context, CircleCreateActivity.class);
                intent.putExtra("circleMedias", circleMedias);
                intent.putExtra("mediaType", -1); // 姑且视为混合选择类型
                startActivityForResult(intent, REQUEST_REFRESH);
            } else if (requestCode == MediaChooseUtils.request_code_ImageTake) {
                // The camera result arrives as one serialized MediaInfo whose type, size, url and
                // cover are copied straight across.
                MediaInfo media = (MediaInfo) data.getSerializableExtra("media");
                ArrayList<ItemCircle.Media> circleMedias = new ArrayList<>();
                if (media != null) { //拍照视频、小视频、拍照
                    ItemCircle.Media circleMedia = new ItemCircle.Media();
                    circleMedia.type = media.type;
                    circleMedia.width = media.w;
                    circleMedia.length = media.h;
                    circleMedia.url = media.url;
                    circleMedia.urlcover = media.urlcover;
                    circleMedias.add(circleMedia);
                }
                Intent intent = new Intent(context, CircleCreateActivity.class);
                intent.putExtra("circleMedias", circleMedias);
                intent.putExtra("mediaType", -1); // 姑且视为混合选择类型
                startActivityForResult(intent, REQUEST_REFRESH);
            } else if (requestCode == 998 && data != null) {// 封面横幅编辑返回
                Serializable bannerListSer = data.getSerializableExtra("bannerList");
                ArrayList<ItemBanner> itemBanners = null;
                if (bannerListSer != null) {
                    itemBanners = (ArrayList<ItemBanner>) bannerListSer;
                }
                hostViewHolder.initBanner(itemBanners);
            }
        }
    }

    /**
     * Cursor paging: refresh sends id 0, while load-more sends the id of the last entry in
     * allList, falling back to 0 if it is empty. Example: with items whose ids end at 57, the next
     * request carries id 57 and size 10.
     */
    private void loadData(boolean startRefresh) {
        Map<String, Object> temMap = new HashMap<>();
        if (startRefresh) {
            temMap.put("id", 0);
        } else {
            if (!allList.isEmpty()) {
                temMap.put("id", allList.get(allList.size() - 1).id);
            } else {
                temMap.put("id", 0);
            }
        }
        temMap.put("size", pageSize);
        // The own album and another user's album use different endpoints; only the latter carries
        // friendPhone.
        if (isMine) { //查看自己的相册接口
            Api.getMyPersonPyq(temMap, new EntityOb<List<ItemPersonalCircle>>(context) {
                @Override
                public void onDataDeal(boolean success, int errcode, List<ItemPersonalCircle> datas, String message) {
                    // Both callbacks hand off to onDealData with the same refresh flag and then
                    // stop the loading indicator.
                    PersonalCircleActivity.this.onDealData(startRefresh, success, errcode, datas, message);
                    stopLoading();
                }
            });
        } else {// 查看他人相册接口
            temMap.put("friendPhone", mMobilePhone);
            Api.getMyPyq(temMap, new EntityOb<List<ItemPersonalCircle>>(context) {
                @Override
                public void onDataDeal(boolean success, int errcode, List<ItemPersonalCircle> datas, String message) {
                    PersonalCircleActivity.this.onDealData(startRefresh, success, errcode, datas, message);
                    stopLoading();
                }
            });
        }
    }

    /**
     * Turns one response into the visible list. A successful empty page shows a toast saying there
     * is no more data; a failure shows the server message. The list is then rebuilt from scratch
     * rather than appended, so the synthetic item and the grouping done by parseCircleList stay
     * consistent.
     */
    private void onDealData(boolean startRefresh, boolean success, int errcode, List<ItemPersonalCircle> datas, String message) {
        recyclerView.compelete();
        if (success && (datas == null || datas.isEmpty()))
            showToast("没有更多数据了");
        else if (!success) {
            showToast(message);
        }
        if (startRefresh) {
            // A refresh drops old items even when the request failed, so a failed refresh leaves
            // only the synthetic item for the own album.
            originalList.clear();
        }
        // A null page, or one shorter than pageSize, means the server has no more items. The list
        // switches to refresh-only, so load-more stops firing. A full page on refresh allows
        // load-more again.
        if (datas == null || datas.size() < pageSize) {
            // Example: with pageSize 10, a page of 7 switches to refresh-only; a page of 10 after
            // load-more keeps the current mode.
            recyclerView.setMode(Mode.REFRESH);
        } else if (startRefresh) {
            recyclerView.setMode(Mode.BOTH);
        }
        if (datas != null && !datas.isEmpty()) {
            originalList.addAll(datas);
        }
        allList.clear();
        if (isMine) {
            // For the own album a synthetic entry with viewHolderType 3, flagged as today and
            // first in its day, always leads the list.
            ItemPersonalCircle itemCircle = new ItemPersonalCircle();
            itemCircle.viewHolderType = 3;
            itemCircle.isToday = true;
            itemCircle.isFirstInDay = true;
            allList.add(itemCircle);
        }
        allList.addAll(ItemPersonalCircle.parseCircleList(originalList, isMine));
        adapter.setList(allList, isMine);
    }

    /**
     * The banner is looked up by the owner's phone, or the current user's when none was passed;
     * the result goes straight to initBanner, so a failed or empty response removes any shown
     * banner.
     */
    private void loadBanner() {
        Map<String, Object> params = new HashMap<>();
        params.put("friendphone", TextUtils.isEmpty(mMobilePhone) ? UserInfoManger.getUserInfo().mobilePhone : mMobilePhone);
        Api.circleBanner(params, new EntityOb<List<ItemBanner>>(context) {
            @Override
            public void onDataDeal(boolean success, int errcode, List<ItemBanner> bannerInfos, String message) {
                hostViewHolder.initBanner(bannerInfos);
            }
        });
    }

    /**
     * The request carries the current user's phone and token, plus the target id, which falls back
     * the same way as in loadBanner.
     */
    private void loadUserInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("id", TextUtils.isEmpty(mMobilePhone) ? UserInfoManger.getUserInfo().mobilePhone : mMobilePhone);
        Api.searchUserInfo(params, new EntityOb<UserBean>(this) {
            @Override
            public void onDataDeal(boolean success, int errcode, UserBean userBean, String message) {
                // Only a successful, non-null user fills the header and replaces the title's left
                // text with the user's name.
                if (success && userBean != null) {
                    hostViewHolder.loadHostData(userBean);
                    getTitleBar().setLeftText(userBean.getIMName());
                }
            }
        });
    }

    /**
     * Owns the list header view: avatar, name, cover and a lazily created banner carousel whose
     * items are kept in bannerList.
     */
    private static class HostViewHolder {
        private final Activity context;
        private final int bannerHeight;
        private BannerConfig bannerConfig;
        private BannerConfig.BannerView<ItemBanner> bannerView;
        private ViewGroup bannerContainer;
        private View rootView;
        private ArrayList<ItemBanner> bannerList = new ArrayList<>();
        private ImageView friend_avatar;
        private TextView hostid;
        private TextView ivCover;

        /**
         * The banner area is sized to the full screen width and half that height; for example a
         * 1080-pixel-wide screen gives a 1080 by 540 banner.
         */
        public HostViewHolder(final Activity context, final String mobilePhone) {
            this.context = context;
            bannerConfig = new BannerConfig(ImageView.ScaleType.CENTER_CROP);
            rootView = LayoutInflater.from(context).inflate(R.layout.circle_host_header, null);
            ViewGroup bannerLayout = rootView.findViewById(R.id.bannerLayout);
            int screenWidth = ScreenUtil.getScreenWidth(context);
            bannerHeight = (int) (ScreenUtil.getScreenWidth(context) * 0.5f);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, bannerHeight);
            bannerLayout.setLayoutParams(lp);
            hostid = (TextView) rootView.findViewById(R.id.host_id);
            bannerContainer = rootView.findViewById(R.id.bannerContainer);
            ivCover = rootView.findViewById(R.id.ivCover);
            friend_avatar = rootView.findViewById(R.id.friend_avatar);
            friend_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatUserInfoActivity.startActivity(context, mobilePhone);
                }
            });
            ivCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the owner of the album may edit the banner: the editor opens under
                    // request code 998 only when the passed phone equals the current user's.
                    if (TextUtils.equals(mobilePhone, UserInfoManger.getUserInfo().mobilePhone)) {
                        Intent intent = new Intent(context, CircleBannerActivity.class);
                        intent.putExtra("bannerList", bannerList);
                        context.startActivityForResult(intent, 998);
                    }
                }
            });
        }

        public void loadHostData(UserBean userBean) {
            if (userBean == null) {
                return;
            }
            // Loads with the application context, so the request is not tied to this activity, and
            // shows the default head icon until the avatar arrives.
            Glide.with(PhoneApplication.getInstance()).load(userBean.avatar)
                    .apply(new RequestOptions().placeholder(R.drawable.icon_default_chat_head))
                    .into(friend_avatar);
            hostid.setText(userBean.getIMName());
        }

        /**
         * Replaces the banner contents. An empty or null input pauses and removes the carousel but
         * keeps the view for reuse. Otherwise the view is created once with bannerList, detached
         * from any parent, added to the container if no BannerView is already inside, refreshed
         * and set playing.
         */
        private void initBanner(List<ItemBanner> bannerInfos) {
            bannerList.clear();
            if (bannerInfos != null) {
                bannerList.addAll(bannerInfos);
            }
            if (bannerList.isEmpty()) {
                if (bannerView != null) {
                    bannerView.pausePlay();
                    bannerContainer.removeView(bannerView);
                }
                return;
            }
            if (bannerView == null) {
                bannerView = bannerConfig.new BannerView<ItemBanner>(context, bannerList);
                bannerView.setOnItemClickListener(new BannerConfig.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, BannerConfig.Banner data) {
                        // A tap on any banner item acts like a tap on the cover, so it follows the
                        // same owner-only check.
                        ivCover.performClick();
                    }
                });
            }
            ViewParent parent = bannerView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(bannerView);
            }
            int childCount = bannerContainer.getChildCount();
            boolean exist = false;
            for (int i = 0; i < childCount; i++) {
                View child = bannerContainer.getChildAt(i);
                if (child instanceof BannerConfig.BannerView) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                bannerContainer.addView(bannerView, layoutParams);
            }
            bannerView.notifyDataSetChanged();
            bannerView.autoPlay();
            bannerContainer.setVisibility(View.VISIBLE);
        }

        public View getView() {
            return rootView;
        }
    }
}
