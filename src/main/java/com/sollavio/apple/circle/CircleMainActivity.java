/*
 * Shows the friends feed: a header with the user's name, avatar and the tips related to the user,
 * followed by the posts in allList, paged from the server by the id of the last loaded post. The
 * scroll listener asks for the next page when the end is reached, and any child screen started
 * with REQUEST_REFRESH that returns OK reloads from the start. OptListener receives taps from
 * CircleAdapter and either opens viewers, shows popups, or records a pending comment target in the
 * three position fields that comment() later sends. Each server reply replaces the affected post's
 * praise or comment list and redraws that one row.
 */
package com.sollavio.apple.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.circle.adapter.CircleAdapter;
import com.sollavio.apple.circle.model.ItemCircle;
import com.sollavio.apple.circle.model.ItemTip;
import com.sollavio.apple.circle.tools.CircleTipManager;
import com.sollavio.apple.circle.tools.PopupType;
import com.sollavio.apple.circle.tools.Utils;
import com.sollavio.apple.circle.view.SnsPopupWindow;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.ui.widget.HLineDivider;
import com.sollavio.base.ui.widget.NoticeDialog;
import com.sollavio.base.utils.ImageLoader;
import com.sollavio.base.utils.ToastManager;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生活圈（好友动态）：与我相关的提示（赞、评论、提醒谁看）在动态之上，看过即清空；自己和好友的动态，
 * 新的在前，分页加载；点赞、评论、回复、删除、转发、收藏与详情页相同
 */
public class CircleMainActivity extends BaseActivity {

    /**
     * Shared by posting, forwarding and onActivityResult; only this code together with RESULT_OK
     * triggers a full reload.
     */
    private static final int REQUEST_REFRESH = 16;

    private RecyclerView recycler;
    private LinearLayoutManager linearLayoutManager;
    private CircleAdapter adapter;
    private View layout_panel;
    private EditText etContent;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place, never
     * replaced.
     */
    private List<ItemCircle> allList = new ArrayList<>();
    /**
     * Sent as "size"; a page shorter than this ends paging.
     */
    private int pageSize = 10;
    /**
     * Blocks overlapping requests; set before a request and cleared in its callback.
     */
    private boolean isLoading;
    /**
     * Stops next-page requests once a short page arrives; a refresh ignores it and recomputes it.
     */
    private boolean hasMore = true;
    /**
     * Pending comment target: index into allList, adapter row used for redraw, and the comment
     * being replied to; -1 means none, and subPosition -1 means a top-level comment.
     */
    private int mainDataPosition = -1;
    private int mainViewPosition = -1;
    private int subPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_main);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 发表：带图片或视频（在发表页里选择）；长按发表纯文字
        View img_opt = findViewById(R.id.img_opt);
        // A tap opens the composer with an empty media list and mediaType -1, while the long press
        // below sends only mediaType 0 and no media list.
        img_opt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CircleCreateActivity.class);
                intent.putExtra("circleMedias", new ArrayList<ItemCircle.Media>());
                intent.putExtra("mediaType", -1);
                startActivityForResult(intent, REQUEST_REFRESH);
            }
        });
        img_opt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(context, CircleCreateActivity.class);
                intent.putExtra("mediaType", 0);
                startActivityForResult(intent, REQUEST_REFRESH);
                return true;
            }
        });

        layout_panel = findViewById(R.id.layout_panel);
        etContent = findViewById(R.id.etContent);
        findViewById(R.id.tvSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment();
            }
        });

        recycler = findViewById(R.id.recycler);
        recycler.addItemDecoration(new HLineDivider(0));
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // 滑动时放弃正在输入的评论对象
                    mainDataPosition = -1;
                    mainViewPosition = -1;
                    subPosition = -1;
                    layout_panel.setVisibility(View.GONE);
                    hideSoftInput();
                }
                // Asks for more only when scrolling stops with the adapter's last position
                // visible; loadData itself drops the call if a load is running or no more pages
                // exist.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && linearLayoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadData(false);
                }
            }
        });
        // The header is built here, before the adapter, and building it clears the tips, so they
        // appear only in this first creation of the screen.
        adapter = new CircleAdapter(context, CircleAdapter.Type.Friend, createHeader(), allList);
        adapter.setOptListener(new OptListener());
        recycler.setAdapter(adapter);

        // The first load is a refresh, so it starts from id "0".
        loadData(true);
    }

    /**
     * Built once; the signed-in user's fields are read directly, so getUserInfo must return a user
     * here.
     */
    private View createHeader() {
        View header = LayoutInflater.from(context).inflate(R.layout.circle_host_header, recycler, false);
        final UserBean me = UserInfoManger.getUserInfo();
        TextView hostId = header.findViewById(R.id.host_id);
        hostId.setText(me.getIMName());
        ImageView avatar = header.findViewById(R.id.friend_avatar);
        ImageLoader.getInstance().load(context, me.avatar, avatar, new RequestOptions().centerCrop()
                .placeholder(R.drawable.icon_default_chat_head).error(R.drawable.icon_default_chat_head));
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalCircleActivity.startActivity(context, true, false, me.mobilePhone);
            }
        });
        // 与我相关的提示：每条打开对应的动态详情；显示后清空
        ViewGroup layoutTips = header.findViewById(R.id.layout_tips);
        // Each tip becomes a row showing either its media image or its text, never both, and opens
        // the post with the tip's dataId.
        for (final ItemTip tip : CircleTipManager.getInstance().getWithMeData()) {
            View row = LayoutInflater.from(context).inflate(R.layout.item_circle_tip, layoutTips, false);
            ImageLoader.getInstance().load(context, tip.getUserAvatar(), (ImageView) row.findViewById(R.id.ivHead),
                    new RequestOptions().centerCrop().placeholder(R.drawable.icon_default_chat_head).error(R.drawable.icon_default_chat_head));
            ((TextView) row.findViewById(R.id.tvName)).setText(tip.getUserName());
            ((TextView) row.findViewById(R.id.tvType)).setText(tip.getType(context));
            ImageView ivMedia = row.findViewById(R.id.ivMedia);
            TextView tvContent = row.findViewById(R.id.tvContent);
            ivMedia.setVisibility(tip.isMedia() ? View.VISIBLE : View.GONE);
            tvContent.setVisibility(tip.isMedia() ? View.GONE : View.VISIBLE);
            if (tip.isMedia()) {
                ImageLoader.getInstance().load(context, tip.getMedia(), ivMedia);
            } else {
                tvContent.setText(tip.getContent());
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CircleDetailActivity.class);
                    intent.putExtra("itemId", tip.dataId);
                    startActivity(intent);
                }
            });
            layoutTips.addView(row);
        }
        CircleTipManager.getInstance().clearWithMe();
        return header;
    }

    /**
     * A refresh sends id "0"; a next page sends the id of the last loaded post as a cursor.
     * Example: with 10 posts loaded and the last id 57, the request is id=57, size=10; a reply of
     * 10 items keeps hasMore true, a reply of 4 sets it false.
     */
    private void loadData(final boolean refresh) {
        // A refresh ignores hasMore but still waits for a running load, so a refresh asked for
        // during a load is dropped.
        if (isLoading || (!refresh && !hasMore)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("id", refresh || allList.isEmpty() ? "0" : allList.get(allList.size() - 1).id);
        map.put("size", pageSize);
        isLoading = true;
        Api.circleList(map, new EntityOb<List<ItemCircle>>(context) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, List<ItemCircle> data, String message) {
                // Cleared on both success and failure so a failed request never blocks later
                // loads.
                isLoading = false;
                if (!isSuccess) {
                    ToastManager.getInstance().show(message);
                    return;
                }
                // Clearing only after success keeps the old posts on screen when a refresh fails.
                if (refresh) {
                    allList.clear();
                }
                if (data != null) {
                    allList.addAll(data);
                }
                // A null reply counts as the end of paging.
                hasMore = data != null && data.size() >= pageSize;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other results, including a cancel, leave the feed untouched.
        if (resultCode == RESULT_OK && requestCode == REQUEST_REFRESH) {
            loadData(true);
        }
    }

    /**
     * Receives adapter callbacks: dataPosition always indexes allList, while viewPosition is only
     * handed back to the adapter for redraws.
     */
    private class OptListener implements CircleAdapter.OptListener {

        @Override
        public void userClick(String mobilePhone) {
            // The user's own posts open the personal page with the first flag true and the second
            // false; anyone else gets the reverse.
            boolean isMine = TextUtils.equals(mobilePhone, UserInfoManger.getUserInfo().mobilePhone);
            PersonalCircleActivity.startActivity(context, isMine, !isMine, mobilePhone);
        }

        @Override
        public void gpsClick(String location, double jindu, double weidu) {
            // The argument order changes here: the callback gives jindu then weidu, preview takes
            // weidu then jindu.
            LocationDisplayActivity.preview(context, weidu, jindu, location);
        }

        @Override
        public void videoClick(int viewPosition, int dataPosition) {
            ItemCircle item = allList.get(dataPosition);
            ItemCircle.Media media = item.getVideo();
            // Passes the poster's phone, name, post time and the video's url and cover to the
            // player.
            PlayerActivity.startVideoPlayActivity(context, item.mobilePhone, item.getName(), item.createTime, media.url, media.urlcover);
        }

        @Override
        public void videoLongClick(int viewPosition, int dataPosition, View contentView) {
            // 与详情页相同：适配器不调用它（视频的长按在详情页由播放器处理）
        }

        @Override
        public void imageClick(int viewPosition, int dataPosition, int index) {
            ItemCircle item = allList.get(dataPosition);
            ImagePagerViewActivity.startImagePagerActivity(context, item.mobilePhone, item.getName(), item.createTime, item.getImages(), index);
        }

        @Override
        public void imageLongClick(int viewPosition, final int dataPosition, final int index, View contentView) {
            // Only the collect action is handled: it saves the long-pressed image as media_type 1
            // with the post's name and time.
            Utils.showPopupMenu(context, new Utils.SimpleListener() {
                @Override
                public void onCollect() {
                    ItemCircle item = allList.get(dataPosition);
                    Map<String, Object> map = new HashMap<>();
                    map.put("media_type", 1);
                    map.put("avatar", item.getImages().get(index));
                    collect(map, item.getName(), item.createTime);
                }
            }, contentView, PopupType.circle_edit_collect);
        }

        @Override
        public void itemLongClick(int viewPosition, final int dataPosition, View contentView) {
            // 转发：带着文字和图片/视频进入发表页
            Utils.showPopupMenu(context, new Utils.SimpleListener() {
                @Override
                public void onForward() {
                    ItemCircle item = allList.get(dataPosition);
                    Intent intent = new Intent(context, CircleCreateActivity.class);
                    // Media go along only when present, with mediaType -1 as in the tap-to-post
                    // path; a text-only post sends just textContent.
                    if (item.medias != null && !item.medias.isEmpty()) {
                        intent.putExtra("circleMedias", item.medias);
                        intent.putExtra("mediaType", -1);
                    }
                    intent.putExtra("textContent", item.content);
                    startActivityForResult(intent, REQUEST_REFRESH);
                }
            }, contentView, PopupType.circle_forward);
        }

        @Override
        public void praiseOrCommentClick(final int viewPosition, final int dataPosition, View v) {
            ItemCircle item = allList.get(dataPosition);
            SnsPopupWindow popupWindow = new SnsPopupWindow(context);
            // The user's own praise, looked up before the popup opens, sets the first item's label
            // and decides between praise and praiseCancel.
            final ItemCircle.Praise praise = item.myPraise();
            popupWindow.getmActionItems().set(0, praise == null ? "赞" : "取消");
            popupWindow.setmItemClickListener(new SnsPopupWindow.OnItemClickListener() {
                @Override
                public void onItemClick(String title, int position) {
                    if (position == 0) {
                        if (praise == null) {
                            praise(viewPosition, dataPosition);
                        } else {
                            praiseCancel(viewPosition, dataPosition, praise);
                        }
                    } else {
                        // Any other item opens the panel for a top-level comment on this post.
                        mainDataPosition = dataPosition;
                        mainViewPosition = viewPosition;
                        subPosition = -1;
                        etContent.setHint("评论（最多输入200个字）");
                        layout_panel.setVisibility(View.VISIBLE);
                        etContent.requestFocus();
                    }
                }
            });
            popupWindow.showPopupWindow(v);
        }

        @Override
        public void commentClick(int viewPosition, int dataPosition, int commentPosition) {
            ItemCircle.Comment comment = allList.get(dataPosition).comments.get(commentPosition);
            // 不能回复自己
            if (TextUtils.equals(comment.id(), UserInfoManger.getUserInfo().mobilePhone)) {
                return;
            }
            // Setting subPosition makes comment() send the tapped comment's id() as fid, turning
            // the comment into a reply.
            mainDataPosition = dataPosition;
            mainViewPosition = viewPosition;
            subPosition = commentPosition;
            etContent.setHint("回复：" + comment.name() + "（最多输入200个字）");
            layout_panel.setVisibility(View.VISIBLE);
            etContent.requestFocus();
        }

        @Override
        public void commentLongClick(final int viewPosition, final int dataPosition, final int commentPosition) {
            ItemCircle.Comment comment = allList.get(dataPosition).comments.get(commentPosition);
            // Only the user's own comments can be deleted; a long press on anyone else's does
            // nothing.
            if (!TextUtils.equals(comment.id(), UserInfoManger.getUserInfo().mobilePhone)) {
                return;
            }
            new NoticeDialog(context)
                    .setMessage("确认要删除该评论吗？")
                    .setEnterClickListener(new NoticeDialog.ClickListener() {
                        @Override
                        public void click(BaseDialog dialog) {
                            dialog.dismiss();
                            commentDelete(viewPosition, dataPosition, commentPosition);
                        }
                    }).show();
        }

        @Override
        public void itemDeleteClick(final int viewPosition, final int dataPosition) {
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
    }

    /**
     * The server returns the whole updated praise list, which replaces the post's list instead of
     * adding one entry, then only that row is rebound.
     */
    private void praise(final int viewPosition, int dataPosition) {
        final ItemCircle item = allList.get(dataPosition);
        Map<String, Object> map = new HashMap<>();
        map.put("pyqid", item.id);
        Api.circlePraise(map, new EntityOb<ArrayList<ItemCircle.Praise>>(context) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, ArrayList<ItemCircle.Praise> data, String message) {
                if (isSuccess) {
                    item.dianzans = data;
                    adapter.notifyItemChanged(viewPosition);
                } else {
                    ToastManager.getInstance().show(message);
                }
            }
        });
    }

    private void praiseCancel(final int viewPosition, int dataPosition, final ItemCircle.Praise praise) {
        final ItemCircle item = allList.get(dataPosition);
        Map<String, Object> map = new HashMap<>();
        map.put("pyqid", item.id);
        map.put("dianzanid", praise.id);
        Api.circlePraiseDelete(map, new EntityOb<Object>(context) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                if (isSuccess) {
                    // Removes the same object that was captured when the popup opened.
                    item.dianzans.remove(praise);
                    adapter.notifyItemChanged(viewPosition);
                } else {
                    ToastManager.getInstance().show(message);
                }
            }
        });
    }

    /**
     * Sends the text for the pending target set by praiseOrCommentClick or commentClick. Empty or
     * whitespace-only text is refused with a toast; a missing or out-of-range target only hides
     * the panel.
     */
    private void comment() {
        String content = etContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastManager.getInstance().show("请输入评论内容");
            return;
        }
        if (mainDataPosition < 0 || mainDataPosition >= allList.size()) {
            layout_panel.setVisibility(View.GONE);
            return;
        }
        final ItemCircle item = allList.get(mainDataPosition);
        // Copied now because scrolling resets the fields before the reply may arrive.
        final int viewPosition = mainViewPosition;
        Map<String, Object> map = new HashMap<>();
        map.put("pyqid", item.id);
        // fid is added only while subPosition still points inside the comment list; otherwise the
        // text goes in as a top-level comment.
        if (item.comments != null && subPosition >= 0 && subPosition < item.comments.size()) {
            map.put("fid", item.comments.get(subPosition).id());
        }
        map.put("content", content);
        Api.circleComment(map, new EntityOb<ArrayList<ItemCircle.Comment>>(context) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, ArrayList<ItemCircle.Comment> data, String message) {
                if (isSuccess) {
                    // Success replaces the comments with the server's list and clears the pending
                    // target; failure keeps the text, panel and target for a retry.
                    item.comments = data;
                    adapter.notifyItemChanged(viewPosition);
                    etContent.setText("");
                    layout_panel.setVisibility(View.GONE);
                    hideSoftInput();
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
     * Deletes by the comment's id field (replies use id()); the server's reply replaces the post's
     * comment list.
     */
    private void commentDelete(final int viewPosition, int dataPosition, int commentPosition) {
        final ItemCircle item = allList.get(dataPosition);
        Map<String, Object> map = new HashMap<>();
        map.put("pyqid", item.id);
        map.put("commentid", item.comments.get(commentPosition).id);
        Api.circleCommentDelete(map, new EntityOb<ArrayList<ItemCircle.Comment>>(context) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, ArrayList<ItemCircle.Comment> data, String message) {
                if (isSuccess) {
                    item.comments = data;
                    adapter.notifyItemChanged(viewPosition);
                } else {
                    ToastManager.getInstance().show(message);
                }
            }
        });
    }

    /**
     * Common fields go in first and putAll(collect) last, so a key the caller also supplies
     * overrides them; the image path adds media_type and avatar.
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
                ToastManager.getInstance().show(isSuccess ? "收藏成功" : message);
            }
        });
    }

    /**
     * On success the post leaves allList and its row leaves the adapter, then rows from
     * viewPosition on are rebound so they pick up their new positions.
     */
    private void circleDelete(final int viewPosition, final int dataPosition) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", allList.get(dataPosition).id);
        Api.circleDelete(map, new EntityOb<Object>(context) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                if (isSuccess) {
                    allList.remove(dataPosition);
                    adapter.notifyItemRemoved(viewPosition);
                    adapter.notifyItemRangeChanged(viewPosition, adapter.getItemCount());
                } else {
                    ToastManager.getInstance().show(message);
                }
            }
        });
    }
}
