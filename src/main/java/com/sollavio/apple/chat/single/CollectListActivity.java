/*
 * Shows the user's saved collection items, fetched from the server, in a vertical list and lets
 * the user act on them. onCreate reads the mode extra, sets up the header and list, then calls
 * loadData. The server callback hands the item list to initAdapter, which copies it into allList;
 * the adapter, the click handlers and delete all index that list by position. In Show mode a tap
 * opens a preview for image, video or audio items. In Choose mode a tap returns the tapped item as
 * the "collect" result and finishes. A long press offers preview and delete, or delete only, and
 * delete removes the row once the server reports success.
 */
package com.sollavio.apple.chat.single;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.AudioPreviewActivity;
import com.sollavio.apple.chat.PicturePreviewActivity;
import com.sollavio.apple.chat.VideoPreviewActivity;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.utils.ToastManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import io.rong.imkit.utils.RongDateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectListActivity extends BaseActivity {

    /**
     * Show previews tapped items; Choose hands the tapped item back to the caller as the activity
     * result.
     */
    public enum Mode {
        Show, Choose
    }

    private TextView tvEmpty;
    private RecyclerView recycler;

    /**
     * Backing list shared by the adapter and every click handler; initAdapter refills it in place,
     * so the adapter keeps working on the same list reference.
     */
    private List<Collect> allList = new ArrayList<>();

    /**
     * Stays Show when the starting intent carries no mode extra or a value of another type.
     */
    private Mode mode = Mode.Show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_list);

        // A missing extra gives null, which fails the instanceof check and keeps the default mode.
        Serializable modeSer = getIntent().getSerializableExtra("mode");
        if (modeSer instanceof Mode)
            mode = (Mode) modeSer;

        HeadBar headBar = findViewById(R.id.headBar);
        headBar.setTitle("收藏列表");
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));

        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recycler = findViewById(R.id.recycler);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(manager);

        tvEmpty = findViewById(R.id.tvEmpty);

        // 请求数据
        loadData();
    }

    /**
     * Sends the signed-in user's phone number and token to fetch the list. onDataDeal ignores
     * isSuccess and code and passes data straight to initAdapter, where a null list clears allList
     * and shows the empty message.
     */
    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        Api.collectList(params, new EntityOb<List<Collect>>(context) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, List<Collect> data, String message) {
                initAdapter(data);
            }
        });
    }

    /**
     * Created on the first initAdapter call and reused on every later call.
     */
    private BaseAdapter<Collect> adapter;

    /**
     * Replaces allList with the given items, builds the adapter and its listeners only the first
     * time, then refreshes the list and toggles the empty message. Example: a null or empty list
     * leaves allList empty and makes tvEmpty visible, while three items hide it.
     */
    private void initAdapter(List<Collect> list) {
        allList.clear();
        if (list != null) {
            allList.addAll(list);
        }
        // The adapter is attached to recycler only inside this block, so later calls just refresh
        // the existing adapter over the refilled allList.
        if (adapter == null) {
            // type   0 未知   1图片  2视频  3音频  4位置  5商品链接  6普通网页  7文件  8名片
            adapter = new BaseAdapter<Collect>(new BaseAdapter.ViewInter() {
                @Override
                public View createView(ViewGroup viewGroup, int viewType) {
                    // Picks a row layout from the view type, which is the item's media_type. Types
                    // 4, 5 and 6 share the text layout, and any value outside 1 to 8 falls back to
                    // the generic layout.
                    View view;
                    if (viewType == 1) {
                        view = LayoutInflater.from(context).inflate(R.layout.item_choose_collect_image, viewGroup, false);
                    } else if (viewType == 2) {
                        view = LayoutInflater.from(context).inflate(R.layout.item_choose_collect_video, viewGroup, false);
                    } else if (viewType == 3) {
                        view = LayoutInflater.from(context).inflate(R.layout.item_choose_collect_audio, viewGroup, false);
                    } else if (viewType == 4 || viewType == 5 || viewType == 6) {
                        view = LayoutInflater.from(context).inflate(R.layout.item_choose_collect_text, viewGroup, false);
                    } else if (viewType == 7) {
                        view = LayoutInflater.from(context).inflate(R.layout.item_choose_collect_file, viewGroup, false);
                    } else if (viewType == 8) {
                        view = LayoutInflater.from(context).inflate(R.layout.item_choose_collect_card, viewGroup, false);
                    } else {
                        view = LayoutInflater.from(context).inflate(R.layout.item_choose_collect, viewGroup, false);
                    }
                    return view;
                }
            }, allList) {

                @Override
                public int getItemViewType(int position) {
                    Collect collect = allList.get(position);
                    return collect.media_type;
                }

                @Override
                protected void convert(View helper, int position, int itemViewType) {
                    // Every row layout must contain tvTime and tvName, since both are filled
                    // before the per-type branch.
                    int viewType = getItemViewType(position);
                    Collect item = allList.get(position);

                    TextView tvTime = helper.findViewById(R.id.tvTime);
                    TextView tvName = helper.findViewById(R.id.tvName);

                    // createtime is formatted with the chat library's conversation-style date
                    // formatter.
                    String time = RongDateUtils.getConversationFormatDate(item.createtime, context);
                    tvTime.setText(time);
                    tvName.setText(item.sourceFrom);

                    if (viewType == 1) {
                        // Images load from avatar, and a placeholder shows until Glide finishes.
                        ImageView ivContent = helper.findViewById(R.id.ivContent);
                        Glide.with(context)
                                .load(item.avatar)
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.shape_image_placeholder)
                                )
                                .into(ivContent);
                    } else if (viewType == 2) {
                        ImageView ivContent = helper.findViewById(R.id.ivContent);
                        // Videos use avatar1 as the thumbnail when it is present and otherwise
                        // fall back to avatar.
                        if (!TextUtils.isEmpty(item.avatar1)) {
                            Glide.with(context)
                                    .load(item.avatar1)
                                    .apply(new RequestOptions()
                                            .placeholder(R.drawable.shape_image_placeholder)
                                    )
                                    .into(ivContent);
                        } else {
                            Glide.with(context)
                                    .load(item.avatar)
                                    .apply(new RequestOptions()
                                            .placeholder(R.drawable.shape_image_placeholder)
                                    )
                                    .into(ivContent);
                        }
                    } else if (viewType == 3) {
                        TextView tvDuration = helper.findViewById(R.id.tvDuration);
                        // Duration defaults to 3 and is read from the JSON in content. Empty
                        // content, a parse failure or a missing duration key all keep 3. Example:
                        // content {"duration":12} shows 12.
                        int duration = 3;
                        String content = item.content;
                        if (!TextUtils.isEmpty(content)) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                duration = jsonObject.optInt("duration", 3);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        tvDuration.setText(String.valueOf(duration));
                    } else if (viewType == 4 || viewType == 5 || viewType == 6) {
                        // These three types show their raw content string as text.
                        TextView tvContent = helper.findViewById(R.id.tvContent);
                        tvContent.setText(item.content);
                    } else if (viewType == 7) {
                        TextView tvFileName = helper.findViewById(R.id.tvFileName);
                        TextView tvSize = helper.findViewById(R.id.tvSize);
                    } else if (viewType == 8) {
                        String content = item.content;
                        Map map = new Gson().fromJson("", Map.class);
                        showLog("map    " + map);
                        ImageView ivCardHead = helper.findViewById(R.id.ivCardHead);
                        TextView tvCardName = helper.findViewById(R.id.tvCardName);
                        TextView tvCardId = helper.findViewById(R.id.tvCardId);
                        try {
                            // Card content is JSON with userId, portraitUri and name, and
                            // optString gives an empty string for a missing key. Any exception is
                            // only logged, so the row still shows its time and name.
                            JSONObject jsonObject = new JSONObject(content);
                            String userId = jsonObject.optString("userId");
                            String portraitUri = jsonObject.optString("portraitUri");
                            String name = jsonObject.optString("name");
                            Glide.with(context)
                                    .load(portraitUri)
                                    .apply(new RequestOptions()
                                            .placeholder(R.drawable.rc_default_portrait)
                                    )
                                    .into(ivCardHead);
                            tvCardName.setText(name);
                            tvCardId.setText(userId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            };

            adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int itemViewType) {
                    // In Choose mode the whole Collect goes back in the result intent. In Show
                    // mode only types 1 to 3 react to a tap.
                    Collect collect = allList.get(position);
                    if (mode == Mode.Choose) {
                        Intent intent = new Intent();
                        // CollectPlugin reads this back as a Serializable extra under the same key
                        // "collect".
                        intent.putExtra("collect", collect);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        int media_type = collect.media_type;
                        if (media_type == 1) {
                            PicturePreviewActivity.preview(CollectListActivity.this, collect.avatar);
                        } else if (media_type == 2) {
                            // Video preview gets both the media URL and the avatar1 thumbnail.
                            VideoPreviewActivity.preview(CollectListActivity.this, collect.avatar, collect.avatar1);
                        } else if (media_type == 3) {
                            AudioPreviewActivity.preview(CollectListActivity.this, collect.avatar);
                        }
                    }
                }
            });

            // 长按：预览 / 删除
            adapter.setOnItemLongClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int itemViewType) {
                    // Image, video and audio items get a two-entry menu where which 0 is preview
                    // and 1 is delete. Other types get a delete-only menu where which 0 is delete.
                    Collect collect = allList.get(position);
                    int media_type = collect.media_type;
                    if (media_type == 1 || media_type == 2 || media_type == 3) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setItems(new String[]{"预览", "删除"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    if (media_type == 1) {
                                        PicturePreviewActivity.preview(CollectListActivity.this, collect.avatar);
                                    } else if (media_type == 2) {
                                        VideoPreviewActivity.preview(CollectListActivity.this, collect.avatar, collect.avatar1);
                                    } else {
                                        AudioPreviewActivity.preview(CollectListActivity.this, collect.avatar);
                                    }
                                } else {
                                    // Passes the position captured at long press; delete removes
                                    // that index from allList after the server confirms.
                                    delete(collect, position);
                                }
                            }
                        });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    delete(collect, position);
                                }
                            }
                        });
                        builder.show();
                    }
                }
            });
            recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        if (allList.isEmpty()) {
            tvEmpty.setText("您目前没有收藏数据，请到聊天中进行添加");
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes one item on the server by its id, sent as collectids, with a loading indicator shown
     * from onStart until the response. On success the row at position is removed from allList and
     * the list is refreshed. The server message is toasted either way.
     */
    private void delete(Collect collect, int position) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        map.put("token", UserInfoManger.getUserInfo().token);
        map.put("collectids", collect.id);
        Api.collectDelete(map, new EntityOb<Object>(context) {
            @Override
            public void onStart() {
                super.onStart();
                startLoading();
            }

            @Override
            public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                if (isSuccess) {
                    allList.remove(position);
                    adapter.notifyDataSetChanged();
                }
                ToastManager.getInstance().show(message);
                stopLoading();
            }
        });
    }
}
