/*
 * Shows one circle post, fetched by the id in the "itemId" intent extra, in a RecyclerView driven
 * by CircleAdapter, and handles every action the adapter reports back. onCreate wires the emoji
 * panel, the comment input bar and the scroll listeners, then loadData fills allList and
 * initAdapter works out from the first entry whether the viewer owns the post. Each server action
 * (praise, comment, delete, privacy toggle, collect) sends a parameter map through Api and, on
 * success, patches the matching ItemCircle in allList and refreshes one adapter row. A single
 * shared VideoView is moved into whichever video row is fully visible, and mCurPos records the row
 * it is playing in. Between opening the input bar and sending, the reply target is held in
 * mainDataPosition, mainViewPosition and subPosition.
 */
package com.sollavio.apple.circle;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.single.ChatUserInfoActivity;
import com.sollavio.apple.circle.adapter.CircleAdapter;
import com.sollavio.apple.circle.model.ItemCircle;
import com.sollavio.apple.circle.tools.PopupType;
import com.sollavio.apple.circle.tools.ProxyVideoCacheManager;
import com.sollavio.apple.circle.tools.Utils;
import com.sollavio.apple.circle.view.BottomChooseDialog;
import com.sollavio.apple.circle.view.Controller;
import com.sollavio.apple.circle.view.SnsPopupWindow;
import com.sollavio.apple.circle.view.XVideoView;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.ui.widget.HLineDivider;
import com.sollavio.base.ui.widget.NoticeDialog;
import com.sollavio.base.utils.ScreenUtil;
import com.sollavio.base.utils.ToastManager;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.dueeeke.videoplayer.util.L;

import io.rong.imkit.emoticon.EmojiTab;
import io.rong.imkit.emoticon.IEmojiItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleDetailActivity extends BaseActivity {

    private EditText etContent;
    private ImageView emojiOrInput;
    private TextView tvSend;

    private FrameLayout emojiContainer;
    /**
     * Input bar that holds etContent and the send button. It is shown by a comment or reply action
     * and hidden again on any scroll or after a successful comment.
     */
    private View layout_panel;

    private RecyclerView recycler;
    /**
     * One player instance is reused for all rows. startPlay detaches it from its previous parent
     * and inserts it into the target row's player container.
     */
    protected VideoView mVideoView;
    protected Controller mController;
    /**
     * Adapter position of the row hosting the player, or -1 when no row has it. startPlay compares
     * against this to avoid restarting the same row.
     */
    protected int mCurPos = -1;
    /**
     * This starts at -1, because it copies mCurPos when the field is initialised. After that, only
     * the idle-state listener in initVideoView writes it, storing the previous mCurPos.
     */
    protected int mLastPos = mCurPos;
    private LinearLayoutManager linearLayoutManager;
    private CircleAdapter adapter;
    private View img_opt;
    private boolean isMine;
    private boolean isFriend;
    /**
     * Data for the adapter. Every action handler looks its post up here by the dataPosition the
     * adapter reports.
     */
    private List<ItemCircle> allList = new ArrayList<>();
    /**
     * Adapter data index of the post being commented on, or -1. It is set by commentClick or the
     * popup's comment item, read by comment(), and reset on any scroll state change and after a
     * successful send.
     */
    private int mainDataPosition = -1;
    private int mainViewPosition = -1;
    /**
     * Index into the target post's comments when replying, or -1. With -1, comment() sends a
     * top-level comment without "fid".
     */
    private int subPosition = -1;
    /**
     * All delayed panel toggles and the auto-play check go through this main-thread handler, so
     * onDestroy can drop every pending one with a single call.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Focus and the keyboard request are posted 200 ms later on the EditText, giving any panel
     * visibility change made just before time to take effect. Nothing happens if the input manager
     * or the field is null.
     */
    private void showSoftKeyBoard() {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (imm != null && etContent != null) {
            etContent.postDelayed(() -> {
                etContent.requestFocus();
                imm.showSoftInput(etContent, 0);
            }, 200L);
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyBoard() {
        // Runs at once, unlike showSoftKeyBoard. Callers that also swap panels delay their own
        // step by 200 ms after calling this.
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (imm != null && etContent != null) {
            imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_detail);

        // The same EmojiTab instance supplies the pager view here and later receives the emoji
        // click listener. Both must therefore use this one object.
        EmojiTab emojiTab = new EmojiTab();
        {
            //表情区域
            emojiContainer = findViewById(R.id.emojiContainer);
            View vp = emojiTab.obtainTabPager(context);
            // The pager fills the width and is fixed at 230 dp, which ScreenUtil.dip2px converts
            // to pixels for the layout params.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout
                    .LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(230));
            vp.setLayoutParams(lp);
            emojiContainer.addView(vp);
        }

        {
            ImageView img_back = findViewById(R.id.img_back);
            img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // The player and controller are created before the recycler listeners, because the detach
        // listener and autoPlayVideo both dereference mVideoView.
        initVideoView();

        {
            recycler = findViewById(R.id.recycler);
            recycler.addItemDecoration(new HLineDivider(0));
            linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            recycler.setLayoutManager(linearLayoutManager);
            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Every scroll state change, including the start of a drag, drops the pending
                    // comment target. After scrolling, the user has to pick a comment or reply
                    // target again before sending.
                    mainDataPosition = -1;
                    mainViewPosition = -1;
                    subPosition = -1;

                    {//收起键盘、表情面板和输入区域
                        hideSoftKeyBoard();
                        // Hiding the panels is deferred 200 ms after the keyboard close request,
                        // the same delay used when the emoji panel is opened.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                emojiContainer.setVisibility(View.GONE);
                                emojiOrInput.setImageResource(R.drawable.rc_emotion_toggle_selector);
                                layout_panel.setVisibility(View.GONE);
                            }
                        }, 200);
                    }

                    // The search for a fully visible video runs only once scrolling has come to
                    // rest, not on every frame.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        autoPlayVideo(recyclerView);
                    }
                }
            });

            recycler.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {

                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                    // When the row holding the shared player leaves the screen, the player is
                    // released. The exception is full screen, where the player is no longer inside
                    // the row.
                    FrameLayout playerContainer = view.findViewById(R.id.player_container);
                    if (playerContainer != null) {
                        View v = playerContainer.getChildAt(0);
                        if (v != null && v == mVideoView && !mVideoView.isFullScreen()) {
                            releaseVideoView();
                        }
                    }
                }
            });
        }

        {
            layout_panel = findViewById(R.id.layout_panel);
            etContent = findViewById(R.id.etContent);
            emojiOrInput = findViewById(R.id.iv_toggle);

            emojiOrInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the emoji panel first hides the keyboard and shows the panel 200 ms
                    // later, so the two do not appear together. Closing it restores the emoji icon
                    // and requests the keyboard on the next message-loop turn.
                    if (emojiContainer.getVisibility() == View.GONE) {
                        hideSoftKeyBoard();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                emojiContainer.setVisibility(View.VISIBLE);
                                emojiOrInput.setImageResource(R.drawable.rc_keyboard_selector);
                            }
                        }, 200);
                    } else {
                        emojiContainer.setVisibility(View.GONE);
                        emojiOrInput.setImageResource(R.drawable.rc_emotion_toggle_selector);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showSoftKeyBoard();
                            }
                        });
                    }
                }
            });

            etContent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    // Touching the field while the emoji panel is open closes the panel. Returning
                    // false lets the EditText still handle the touch, so it can take focus and
                    // raise the keyboard.
                    if (action == MotionEvent.ACTION_DOWN) {
                        int visibility = emojiContainer.getVisibility();
                        if (visibility == View.VISIBLE) {
                            emojiContainer.setVisibility(View.GONE);
                            emojiOrInput.setImageResource(R.drawable.rc_emotion_toggle_selector);
                        }
                    }
                    return false;
                }
            });

            emojiTab.setOnItemClickListener(new IEmojiItemClickListener() {
                @Override
                public void onEmojiClick(String emoji) {
                    // Inserts the emoji text at the current cursor position rather than appending
                    // it.
                    int selectionStart = etContent.getSelectionStart();
                    etContent.getText().insert(selectionStart, emoji);
                }

                @Override
                public void onDeleteClick() {
                    // Only a key-down event is dispatched. The EditText treats it like a backspace
                    // press and removes the character before the cursor or the selected text.
                    etContent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }
            });

            tvSend = findViewById(R.id.tvSend);
            tvSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    comment();
                }
            });
        }

        // loadData is called last, after every view and listener used by its callbacks and by
        // initAdapter has been set up.
        String itemCircleId = getIntent().getStringExtra("itemId");
        loadData(itemCircleId);
    }

    /**
     * Scans the attached children top to bottom and plays the first video row whose player
     * container is fully visible. getLocalVisibleRect reports the visible part in the container's
     * own coordinates: a 300 px container must give top 0 and bottom 300. A row cut off at the top
     * gives top greater than 0, and a row cut off at the bottom gives bottom less than 300; both
     * are skipped.
     */
    private void autoPlayVideo(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }

        int childCount = recyclerView.getChildCount();
        L.d("ChildCount:" + childCount);
        for (int i = 0; i < childCount; i++) {
            View itemView = recyclerView.getChildAt(i);
            if (itemView == null) {
                continue;
            }
            // Rows are recognised through the item view's tag. A row whose tag is not a
            // CircleAdapter.VideoHolder is passed over.
            Object tag = itemView.getTag();
            if (tag instanceof CircleAdapter.VideoHolder) {
                CircleAdapter.VideoHolder holder = (CircleAdapter.VideoHolder) tag;
                Rect rect = new Rect();
                holder.mPlayerContainer.getLocalVisibleRect(rect);
                int videoHeight = holder.mPlayerContainer.getHeight();
                if (rect.top == 0 && rect.bottom == videoHeight) {
                    startPlay(holder);
                    break;
                }
            }

        }
    }

    /**
     * Requests the posts for one id, along with the signed-in user's phone and token. The callback
     * does not check isSuccess: it always clears allList, adds whatever list came back, and calls
     * initAdapter. A null result therefore leaves the list empty, and initAdapter shows its
     * "cannot view" toast.
     */
    private void loadData(String circleId) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", circleId);
        map.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        map.put("token", UserInfoManger.getUserInfo().token);
        Api.circleListById(map, new EntityOb<List<ItemCircle>>(context) {
            @Override
            public void onStart() {
                super.onStart();
                startLoading();
            }

            @Override
            public void onDataDeal(boolean isSuccess, int code, List<ItemCircle> data, String message) {
                stopLoading();
                allList.clear();
                if (data != null) {
                    allList.addAll(data);
                }
                initAdapter();
            }
        });
    }

    /**
     * Sends the new visibility flag as "sign", and changes seetype on the local item only after
     * the server reports success. Example: seetype 1 sends 0; on success seetype becomes 0, so the
     * next time the menu opens it offers the set-private label again.
     */
    private void update(final ItemCircle itemCircle, final int seeType) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", itemCircle.id);
        map.put("sign", seeType);
        Api.circleUpdate(map, new EntityOb<Object>(context) {

            @Override
            public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                if (isSuccess) {
                    itemCircle.seetype = seeType;
                    ToastManager.getInstance().show("设置成功");
                } else {
                    ToastManager.getInstance().show(message);
                }
            }
        });
    }

    /**
     * Ownership is decided from the first entry only. If its phone equals the current user's, the
     * post is Mine; otherwise isCanOpt() chooses between Friend and Unknown. The adapter is built
     * on the first call and reused after that, so the adapter type picked the first time stays in
     * place.
     */
    private void initAdapter() {
        if (allList.isEmpty()) {
            ToastManager.getInstance().show("该生活圈数据无法查看");
        }
        if (allList.size() > 0) {
            ItemCircle itemCircle = allList.get(0);

            // The option button is shown only to the owner, and it opens a one-choice dialog that
            // flips the post's privacy.
            img_opt = findViewById(R.id.img_opt);

            if (TextUtils.equals(itemCircle.mobilePhone, UserInfoManger.getUserInfo().mobilePhone)) {
                isMine = true;
                isFriend = false;
            } else {
                if (itemCircle.isCanOpt()) {
                    isMine = false;
                    isFriend = true;
                } else {
                    isMine = false;
                    isFriend = false;
                }
            }

            if (isMine) {
                img_opt.setVisibility(View.VISIBLE);
                img_opt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new BottomChooseDialog(context,
                                new BottomChooseDialog.ClickListener() {
                                    @Override
                                    public void click(BaseDialog dialog, int position) {
                                        dialog.dismiss();
                                        // The chosen position is ignored because the dialog has a
                                        // single entry. seetype 1 becomes 0, and any other value
                                        // becomes 1.
                                        update(itemCircle, itemCircle.seetype == 1 ? 0 : 1);
                                    }
                                }, itemCircle.seetype == 1 ? "取消私密设置" : "设为私密").show();
                    }
                });
            } else {
                img_opt.setVisibility(View.GONE);
            }
        }
        // Created only once; on later calls the existing adapter and its listener are kept, and
        // only the notify below runs.
        if (adapter == null) {
            CircleAdapter.Type type;
            if (isMine) {
                type = CircleAdapter.Type.Mine;
            } else {
                if (isFriend) {
                    type = CircleAdapter.Type.Friend;
                } else {
                    type = CircleAdapter.Type.Unknown;
                }
            }
            adapter = new CircleAdapter(context, type, null, allList);
            adapter.setOptListener(new CircleAdapter.OptListener() {

                @Override
                public void userClick(String mobilePhone) {
                    ChatUserInfoActivity.startActivity(context, mobilePhone);
                }

                @Override
                public void gpsClick(String address, double jindu, double weidu) {
                    // A longitude or latitude of zero or less is treated as having no location, so
                    // the map screen is not opened. preview takes weidu before jindu, the reverse
                    // of this callback's order.
                    if (jindu <= 0 || weidu <= 0) {
                        return;
                    }
                    LocationDisplayActivity.preview(context, weidu, jindu, address);
                }

                @Override
                public void videoClick(int viewPosition, int dataPosition) {
                    // The post is read from allList by dataPosition; viewPosition is not used
                    // here.
                    ItemCircle item = allList.get(dataPosition);
                    ItemCircle.Media media = item.getVideo();
                    PlayerActivity.startVideoPlayActivity(context, item.mobilePhone,
                            item.getName(), item.createTime, media.url, media.urlcover);
                }

                @Override
                public void videoLongClick(int viewPosition, int dataPosition, View view) {

                }

                @Override
                public void imageClick(int viewPosition, int dataPosition, int imagePosition) {
                    ItemCircle item = allList.get(dataPosition);
                    ImagePagerViewActivity.startImagePagerActivity(context, item.mobilePhone, item.getName(), item.createTime, item.getImages(), imagePosition);
                }

                @Override
                public void imageLongClick(int viewPosition, int dataPosition, int imagePosition, View anchor) {
                    Utils.showPopupMenu(context, new Utils.SimpleListener() {

                        @Override
                        public void onEdit() {

                        }

                        // Collects a single image: media_type 1 with the image URL as "avatar",
                        // and the poster's name and post time passed to collect.
                        @Override
                        public void onCollect() {
                            ItemCircle item = allList.get(dataPosition);
                            String image = item.getImages().get(imagePosition);
                            Map<String, Object> map = new HashMap<>();
                            map.put("media_type", 1);
                            map.put("avatar", image);
                            collect(map, item.getName(), item.createTime);
                        }
                    }, anchor, PopupType.circle_edit_collect);
                }

                @Override
                public void itemLongClick(int viewPosition, int dataPosition, View anchor) {
                    Utils.showPopupMenu(context, new Utils.SimpleListener() {
                        @Override
                        public void onForward() {
                            // Opens CircleCreateActivity with request code 997, pre-filled with
                            // the post's text. The media list and mediaType -1 are added only when
                            // the post has media.
                            ItemCircle item = allList.get(dataPosition);
                            ArrayList<ItemCircle.Media> mediaList = item.medias;
                            Intent intent = new Intent(context, CircleCreateActivity.class);
                            if (mediaList != null && !mediaList.isEmpty()) {
                                intent.putExtra("circleMedias", mediaList);
                                intent.putExtra("mediaType", -1);
                            }
                            intent.putExtra("textContent", item.content);
                            startActivityForResult(intent, 997);
                        }
                    }, anchor, PopupType.circle_forward);
                }

                @Override
                public void commentClick(int viewPosition, int dataPosition, int subPosition) {
                    ItemCircle item = allList.get(dataPosition);
                    ItemCircle.Comment comment = item.comments.get(subPosition);
                    // The reply is refused when the comment's id() equals the current user's phone
                    // number.
                    if (TextUtils.equals(comment.id(), UserInfoManger.getUserInfo().mobilePhone)) {
                        //不能回复自己
                        return;
                    }
                    // The target is stored as indexes, not objects. comment() looks them up again
                    // in allList when the send button is pressed.
                    mainDataPosition = dataPosition;
                    mainViewPosition = viewPosition;
                    CircleDetailActivity.this.subPosition = subPosition;
                    layout_panel.setVisibility(View.VISIBLE);
                    etContent.setHint("回复：" + comment.name() + "（最多输入200个字）");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showSoftKeyBoard();
                        }
                    });
                }

                @Override
                public void commentLongClick(int viewPosition, int dataPosition, int subPosition) {
                    ItemCircle item = allList.get(dataPosition);
                    ItemCircle.Comment comment = item.comments.get(subPosition);

                    // Deleting is offered only when the comment's id() equals the current user's
                    // phone, the same test that blocks replying to oneself.
                    if (!TextUtils.equals(comment.id(), UserInfoManger.getUserInfo().mobilePhone)) {
                        return;
                    }

                    new NoticeDialog(context)
                            .setMessage("确认要删除该评论吗？")
                            .setEnterClickListener(new NoticeDialog.ClickListener() {
                                @Override
                                public void click(BaseDialog dialog) {
                                    dialog.dismiss();
                                    commentDelete(viewPosition, dataPosition, subPosition);
                                }
                            }).show();
                }

                @Override
                public void praiseOrCommentClick(int viewPosition, int dataPosition, View v) {
                    final ItemCircle item = allList.get(dataPosition);
                    final SnsPopupWindow mCommentOrPraisePopupWindow = new SnsPopupWindow(context);
                    // Whether the current user has already praised the post decides the first
                    // action's label. The praise captured here also decides, when the item is
                    // clicked, whether a praise or a cancel request is sent.
                    final ItemCircle.Praise praise = item.myPraise();
                    if (praise == null) {
                        mCommentOrPraisePopupWindow.getmActionItems().set(0, "赞");
                    } else {
                        mCommentOrPraisePopupWindow.getmActionItems().set(0, "取消");
                    }
                    // The label list was changed after construction, so the popup is refreshed
                    // before it is shown.
                    mCommentOrPraisePopupWindow.update();
                    mCommentOrPraisePopupWindow.setmItemClickListener(new SnsPopupWindow.OnItemClickListener() {
                        @Override
                        public void onItemClick(String title, int position) {
                            if (position == 0) {
                                if (praise == null) {
                                    praise(viewPosition, dataPosition);
                                } else {
                                    praiseCancel(viewPosition, dataPosition, praise);
                                }
                            } else {
                                // Commenting from the popup clears subPosition and the reply
                                // hint, so the result is a top-level comment.
                                mainDataPosition = dataPosition;
                                mainViewPosition = viewPosition;
                                CircleDetailActivity.this.subPosition = -1;
                                etContent.setHint("最多输入200个字");
                                layout_panel.setVisibility(View.VISIBLE);
                                // Unlike commentClick, the keyboard request is not posted;
                                // showSoftKeyBoard delays its own focus by 200 ms in either case.
                                showSoftKeyBoard();
                            }
                        }
                    });
                    mCommentOrPraisePopupWindow.showPopupWindow(v);
                }

                @Override
                public void itemDeleteClick(int viewPosition, int dataPosition) {
                    // Deleting the whole post asks for confirmation first; circleDelete runs only
                    // from the dialog's confirm button.
                    new NoticeDialog(context)
                            .setMessage("确认要删除该生活圈吗？")
                            .setEnterClickListener(new NoticeDialog.ClickListener() {
                                @Override
                                public void click(BaseDialog dialog) {
                                    dialog.dismiss();
                                    circleDelete(viewPosition, dataPosition);
                                }
                            }).show();
                }
            });
            recycler.setAdapter(adapter);
        }
        // Notified on every call, so a reload also refreshes an existing adapter. Auto-play is
        // checked 200 ms later, giving the recycler time to lay out the new rows before their
        // visibility is measured.
        adapter.notifyDataSetChanged();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                autoPlayVideo(recycler);
            }
        }, 200);
    }

    //点赞
    private void praise(int viewPosition, int dataPosition) {
        // The server returns the full praise list for the post. That list replaces dianzans, so
        // the row shows the server's state rather than a locally added entry.
        final ItemCircle item = allList.get(dataPosition);
        Map<String, Object> map = new HashMap<>();
        map.put("pyqid", item.id);
        Api.circlePraise(map, new EntityOb<ArrayList<ItemCircle.Praise>>(context) {
            @Override
            public void onStart() {
                super.onStart();
                startLoading();
            }

            @Override
            public void onDataDeal(boolean isSuccess, int code, ArrayList<ItemCircle
                    .Praise> data, String message) {
                stopLoading();
                if (isSuccess) {
                    item.dianzans = data;
                    adapter.notifyItemChanged(viewPosition);
                    ToastManager.getInstance().show("点赞成功");
                } else {
                    ToastManager.getInstance().show(message);
                }
            }
        });
    }

    //取消点赞
    private void praiseCancel(int viewPosition, int dataPosition, final ItemCircle.Praise
            praise) {
        final ItemCircle item = allList.get(dataPosition);
        Map<String, Object> map = new HashMap<>();
        map.put("pyqid", item.id);
        // Sends both the post id and the praise id. On success the same Praise object obtained
        // from myPraise is removed from dianzans with List.remove(Object), which matches using
        // equals.
        map.put("dianzanid", praise.id);
        Api.circlePraiseDelete(map, new EntityOb<Object>(context) {
            @Override
            public void onStart() {
                super.onStart();
                startLoading();
            }

            @Override
            public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                stopLoading();
                if (isSuccess) {
                    ToastManager.getInstance().show("取消成功");
                    item.dianzans.remove(praise);
                    adapter.notifyItemChanged(viewPosition);
                } else {
                    ToastManager.getInstance().show(message);
                }
            }
        });
    }

    /**
     * On success, the post is removed from allList by its data index and the row by its view
     * index. Every row from viewPosition on is then re-bound, because each later row's index has
     * dropped by one.
     */
    private void circleDelete(int viewPosition, int dataPosition) {
        final ItemCircle item = allList.get(dataPosition);
        Map<String, Object> map = new HashMap<>();
        map.put("id", item.id);
        Api.circleDelete(map, new EntityOb<Object>(context) {

            @Override
            public void onStart() {
                super.onStart();
                startLoading();
            }

            @Override
            public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                stopLoading();
                if (isSuccess) {
                    ToastManager.getInstance().show("删除成功");
                    allList.remove(dataPosition);
                    adapter.notifyItemRemoved(viewPosition);
                    adapter.notifyItemRangeChanged(viewPosition, adapter.getItemCount());
                } else {
                    ToastManager.getInstance().show(message);
                }
            }
        });
    }

    private void commentDelete(int viewPosition, int dataPosition, int subPosition) {
        final ItemCircle item = allList.get(dataPosition);
        Map<String, Object> map = new HashMap<>();
        map.put("pyqid", item.id);
        // The comment to delete is identified by its id field. The remaining comments returned by
        // the server replace item.comments wholesale.
        map.put("commentid", item.comments.get(subPosition).id);
        Api.circleCommentDelete(map, new EntityOb<ArrayList<ItemCircle.Comment>>(context) {
            @Override
            public void onStart() {
                super.onStart();
                startLoading();
            }

            @Override
            public void onDataDeal(boolean isSuccess, int code, ArrayList<ItemCircle
                    .Comment> data, String message) {
                stopLoading();
                if (isSuccess) {
                    ToastManager.getInstance().show("删除成功");
                    item.comments = data;
                    adapter.notifyItemChanged(viewPosition);
                } else {
                    ToastManager.getInstance().show(message);
                }
            }
        });
    }

    /**
     * Trimmed empty text is rejected before any request is made. The post is taken from
     * mainDataPosition, and "fid" is added only when subPosition is a valid index into that post's
     * comments. For example, with 3 comments, subPosition 0 to 2 makes a reply, while -1 or 3 make
     * a top-level comment.
     */
    private void comment() {
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastManager.getInstance().show("请输入评论内容");
            return;
        }
        final ItemCircle itemCircle = allList.get(mainDataPosition);
        Map<String, Object> map = new HashMap<>();
        map.put("pyqid", itemCircle.id);

        if (itemCircle.comments != null && (subPosition >= 0 && subPosition <=
                itemCircle.comments.size() - 1)) {
            map.put("fid", itemCircle.comments.get(subPosition).id());
        }

        map.put("content", content);
        Api.circleComment(map, new EntityOb<ArrayList<ItemCircle.Comment>>(context) {

            @Override
            public void onStart() {
                super.onStart();
                {//收起键盘和表情面板
                    // The keyboard and emoji panel close when the request starts, but the input
                    // bar stays visible until the request succeeds.
                    hideSoftKeyBoard();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            emojiContainer.setVisibility(View.GONE);
                            emojiOrInput.setImageResource(R.drawable.rc_emotion_toggle_selector);
                        }
                    }, 200);
                }

                startLoading();
            }

            @Override
            public void onDataDeal(boolean isSuccess, int code,
                                   ArrayList<ItemCircle.Comment> data, String message) {
                stopLoading();
                if (isSuccess) {
                    ToastManager.getInstance().show("评论成功");
                    // The returned list replaces the comments. The field, hint, bar and target are
                    // then reset together. On failure all of them are left as they were, so the
                    // user can send again.
                    itemCircle.comments = data;
                    adapter.notifyItemChanged(mainViewPosition);
                    etContent.setText("");
                    etContent.setHint("最多输入200个字");
                    layout_panel.setVisibility(View.GONE);
                    mainDataPosition = -1;
                    mainViewPosition = -1;
                    subPosition = -1;
                } else {
                    ToastManager.getInstance().show(message);
                }
            }
        });
    }

    /**
     * Common fields are put in first, and putAll(collect) then adds the media fields; a key
     * present in both maps takes the caller's value. The poster's name is used for both "title"
     * and "sourceFrom".
     */
    private void collect(Map<String, Object> collect, String sourceFrom, long createtime) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        map.put("token", UserInfoManger.getUserInfo().token);
        map.put("title", sourceFrom);
        map.put("sourceFrom", sourceFrom);
        map.put("createtime", createtime);
        map.putAll(collect);
        Api.collectAdd(map, new EntityOb<Object>(context) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                stopLoading();
                if (isSuccess) {
                    ToastManager.getInstance().show("收藏成功");
                } else {
                    ToastManager.getInstance().show(message);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                startLoading();
            }
        });
    }

    /**
     * Builds the shared muted, looping player and its controller once. When the player reaches
     * STATE_IDLE it is detached from its row and mCurPos drops to -1, keeping the previous value
     * in mLastPos, so a later startPlay for that row is not skipped.
     */
    protected void initVideoView() {
        mVideoView = new XVideoView(activity);
        mVideoView.setMute(true);
        mVideoView.setLooping(true);
        mVideoView.setOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                switch (playState) {

                    case VideoView.STATE_IDLE:
                        Utils.removeViewFormParent(mVideoView);
                        mLastPos = mCurPos;
                        mCurPos = -1;
                        break;
                }
            }
        });
        mController = new Controller(activity);
        mController.setEnableOrientation(false);
        mVideoView.setVideoController(mController);
    }

    /**
     * Returns early if this row already hosts the player; otherwise any previous playback is
     * released first. The URL is set through ProxyVideoCacheManager's proxy. The row is then
     * looked up again by viewPosition, and if it is no longer laid out the method returns after
     * setting the URL, without attaching or starting the player.
     */
    protected void startPlay(CircleAdapter.VideoHolder holder) {
        if (mCurPos == holder.viewPosition) {
            return;
        }

        if (mCurPos != -1) {
            releaseVideoView();
        }

        final ItemCircle item = allList.get(holder.dataPosition);
        final ItemCircle.Media media = item.getVideo();

        String url = ProxyVideoCacheManager.getProxy(activity).getProxyUrl(media.url);
        mVideoView.setUrl(url);

        View itemView = linearLayoutManager.findViewByPosition(holder.viewPosition);
        if (itemView == null) {
            return;
        }
        CircleAdapter.VideoHolder viewHolder = (CircleAdapter.VideoHolder) itemView.getTag();
        mController.addControlComponent(viewHolder.mPrepareView, true);

        Utils.removeViewFormParent(mVideoView);
        // Because the player is inserted at index 0, it is drawn beneath the container's other
        // children.
        viewHolder.mPlayerContainer.addView(mVideoView, 0);

        //将VideoView添加到VideoViewManager
        VideoViewManager.instance().add(mVideoView, "list");

        // A tap opens the full player. A long press offers play, which passes an extra true flag,
        // and collect, which sends media_type 2 with the video URL as "avatar" and the cover as
        // "avatar1".
        mController.setPressListener(new Controller.PressListener() {
            @Override
            public void press() {
                // The item is read again at tap time, while media is the one captured when
                // playback started.
                ItemCircle item = allList.get(holder.dataPosition);
                PlayerActivity.startVideoPlayActivity(context, item.mobilePhone, item.getName(), item.createTime,
                        media.url, media.urlcover);
            }
        });
        mController.setLongPressListener(new Controller.LongPressListener() {
            @Override
            public void onLongPress() {
                ItemCircle item = allList.get(holder.dataPosition);
                ItemCircle.Media media = item.getVideo();
                Utils.showPopupMenu(context, new Utils.SimpleListener() {
                    @Override
                    public void onPlay() {
                        PlayerActivity.startVideoPlayActivity(context, item.mobilePhone, item.getName(),
                                item.createTime, media.url, media.urlcover, true);
                    }

                    @Override
                    public void onCollect() {
                        Map<String, Object> map = new HashMap<>();
                        map.put("media_type", 2);
                        map.put("avatar", media.url);
                        map.put("avatar1", media.urlcover);
                        collect(map, item.getName(), item.createTime);
                    }

                }, mController.findViewById(R.id.loading), PopupType.circle_play_collect);
            }
        });
        mVideoView.start();
        // mCurPos is updated only after start, and only when the row was found and the player
        // attached.
        mCurPos = holder.viewPosition;
    }

    /**
     * Releases playback, leaves full screen if active, and forces portrait orientation when any
     * other orientation was requested, then marks no row as playing.
     */
    private void releaseVideoView() {
        mVideoView.release();
        if (mVideoView.isFullScreen()) {
            mVideoView.stopFullScreen();
        }
        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mCurPos = -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pause and resume follow the activity lifecycle, so a video in a row stops while the
        // screen is in the background.
        if (mVideoView != null) {
            mVideoView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending posts are removed before super.onDestroy, so no delayed panel change or
        // auto-play check runs after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.release();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the emoji panel by simulating the toggle click, which also requests
        // the keyboard. Next it gives the player a chance to consume the press, and only then
        // falls through to the default behaviour.
        if (emojiContainer != null && emojiContainer.getVisibility() == View.VISIBLE) {
            if (emojiOrInput != null) {
                emojiOrInput.performClick();
            }
            return;
        }

        if (mVideoView != null && mVideoView.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }
}
