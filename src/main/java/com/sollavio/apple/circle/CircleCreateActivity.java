/*
 * Builds and publishes a circle post made of text, an optional location, a visibility setting,
 * users to notify, and either up to nine images or one video. onCreate wires each row to a picker
 * started with its own request code, and onActivityResult folds each picker's result back into
 * shared fields: allList, tipList, the three choose lists, viewType and the PoiItem kept as
 * tvLocation's tag. The submit button calls update, which turns those fields into a parameter map.
 * When media is attached, update uploads it through OssClient keyed by list index and swaps in the
 * remote URLs before calling publish. publish hands the created item back to the caller as the
 * activity result and closes the screen. The media area shows a MediaView when a single video is
 * the only item, and otherwise a three-column grid whose last cell adds more media.
 */
package com.sollavio.apple.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.sollavio.apple.R;
import com.sollavio.apple.card.model.FileType;
import com.sollavio.apple.card.model.FolderType;
import com.sollavio.apple.card.model.OssResult;
import com.sollavio.apple.card.model.Status;
import com.sollavio.apple.card.utils.OssClient;
import com.sollavio.apple.card.utils.OssListener;
import com.sollavio.apple.chat.VideoPreviewActivity;
import com.sollavio.apple.circle.model.Item4Choose;
import com.sollavio.apple.circle.model.ItemCircle;
import com.sollavio.apple.circle.model.ItemTag;
import com.sollavio.apple.circle.tools.MediaChooseUtils;
import com.sollavio.apple.circle.view.BottomChooseDialog;
import com.sollavio.apple.circle.view.MediaChooseDialog;
import com.sollavio.apple.circle.view.MediaView;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.ui.widget.NoticeDialog;
import com.sollavio.base.utils.ImageLoader;
import com.sollavio.base.utils.ParamsUtil;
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

public class CircleCreateActivity extends BaseActivity {

    /**
     * Media waiting to be published, in display order. The grid adapter, the single-video view and
     * the upload in update all read this list, and each item's index becomes its upload key.
     */
    private ArrayList<ItemCircle.Media> allList = new ArrayList();
    private RecyclerView recycler;//用于显示图片列表
    private FrameLayout container;//包裹父元素
    /**
     * Caps the grid at this many cells and sets the remaining-slot count passed to the gallery
     * chooser.
     */
    private int MaxSize = 9; //最大选择数

    private EditText etContent;
    private TextView tvLocation;
    private TextView tvView;//谁能看
    private RecyclerView recyclerTip;
    /**
     * Sent as seetype. Value 1 forbids notifying users, 2 sends the chosen contacts as
     * whocanseeids and 3 sends them as whocantsee. Any other value sends no group, tag or contact
     * lists.
     */
    private int viewType = 0;
    /**
     * Label shown in tvView; the visibility picker's result (request 996) replaces it.
     */
    private String viewText = "公开";

    private ProgressDialog progressDialog;

    private BaseAdapter<ItemCircle.Media> adapter;
    private BaseAdapter<Item4Choose> adapterTip;
    private ArrayList<Item4Choose> chooseGroup = new ArrayList();//选中的圈子
    private ArrayList<Item4Choose> chooseContact = new ArrayList();//选中的联系人
    private ArrayList<ItemTag> chooseTag = new ArrayList();//选中的标签

    /**
     * Backs adapterTip directly, so it is cleared and refilled in place rather than reassigned.
     * update joins its ids into attentionids.
     */
    private ArrayList<Item4Choose> tipList = new ArrayList();//提醒查看

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_create);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // With media attached the post goes out even when the text is blank; a text-only post
        // needs non-blank trimmed content.
        findViewById(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!allList.isEmpty()) {
                    update();
                    return;
                }
                String content = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入文本内容");
                    return;
                }
                update();
            }
        });
        TextView tvTitle = findViewById(R.id.tvTitle);
        etContent = findViewById(R.id.etContent);
        findViewById(R.id.vLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current PoiItem to the chooser when one is set; the choice comes back
                // under request 999.
                Intent intent = new Intent(context, LocationChooseActivity.class);
                if (tvLocation.getTag() instanceof PoiItem)
                    intent.putExtra("poi", (PoiItem) tvLocation.getTag());
                startActivityForResult(intent, 999);
            }
        });
        findViewById(R.id.vTip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With private visibility (1) the user chooser is not opened and a notice is shown
                // instead.
                if (viewType == 1) {
                    NoticeDialog noticeDialog = new NoticeDialog(context);
                    noticeDialog.setMessage("谁可以看选择私密时，不能提醒别人查看");
                    noticeDialog.show();
                } else {
                    Intent intent = new Intent(context, ChooseIMUserActivity.class);
                    intent.putExtra("choose", tipList);
                    startActivityForResult(intent, 995);
                }
            }
        });
        findViewById(R.id.vView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CircleWhoCanViewActivity.class);
                intent.putExtra("viewType", viewType);
                intent.putExtra("chooseContact", chooseContact);
                intent.putExtra("chooseGroup", chooseGroup);
                intent.putExtra("chooseTag", chooseTag);
                startActivityForResult(intent, 996);
            }
        });
        tvView = findViewById(R.id.tvView);
        tvView.setText(viewText);

        recyclerTip = findViewById(R.id.recyclerTip);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerTip.setLayoutManager(linearLayoutManager);
        // Tapping the strip of notified users reopens the chooser with the current tipList, also
        // under request 995.
        recyclerTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChooseIMUserActivity.class);
                intent.putExtra("choose", tipList);
                startActivityForResult(intent, 995);
            }
        });

        tvLocation = findViewById(R.id.tvLocation);

        container = findViewById(R.id.container);
        Intent startIntent = getIntent();
        String textContent = startIntent.getStringExtra("textContent");
        int mediaType = startIntent.getIntExtra("mediaType", 0);//文本。图片。视频
        // mediaType 0 is text-only. Only the else branch creates recycler, and the grid code in
        // initAdapter relies on it existing.
        if (mediaType == 0){
            tvTitle.setText("发表文字");
        }else {
            tvTitle.setText(null);
            //处理图片或者视频
            recycler = new RecyclerView(context);
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3, LinearLayoutManager.VERTICAL, false);
            recycler.setLayoutManager(layoutManager);
            ArrayList<ItemCircle.Media> circleMedias = null;
            Serializable circleMediasSer = startIntent.getSerializableExtra("circleMedias");
            // The extra is cast unchecked and is expected to be an ArrayList of ItemCircle.Media.
            if (circleMediasSer != null) circleMedias = (ArrayList) circleMediasSer;
            initAdapter(circleMedias);
        }
        // Puts the cursor after any text passed in by the caller.
        etContent.setText(textContent);
        etContent.setSelection(etContent.getText().length());
    }

    /**
     * Collects the form state into a parameter map, then either publishes at once or uploads the
     * media first and publishes from the upload callback.
     */
    private void update() {

        // The dialog is created once and reused on later attempts. It cannot be dismissed by
        // tapping outside, and publish is the only place it is dismissed.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage("正在发表...");
        progressDialog.show();

        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("content", etContent.getText().toString().trim());

        //圈子相关属性
        if (tvLocation.getTag() instanceof PoiItem) {
            PoiItem poiItem = (PoiItem) tvLocation.getTag();
            params.put("location", poiItem.getTitle());
            LatLonPoint latLonPoint = poiItem.getLatLonPoint();
            if (latLonPoint != null) {
                params.put("jindu", latLonPoint.getLongitude());
                params.put("weidu", latLonPoint.getLatitude());
            }
        }
        // Ids are joined with a trailing comma, e.g. ids "a" and "b" become "a,b,". The key is
        // omitted when tipList is empty.
        if (!tipList.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (Item4Choose item4Choose : tipList) {
                builder.append(item4Choose.id).append(",");
            }
            params.put("attentionids", builder.toString());
        }
        params.put("seetype", viewType);
        // Groups and tags are sent as lists of id strings, and contacts as one comma-joined
        // string. Each key is added only when its list is non-empty.
        if (viewType == 2 || viewType == 3) {
            if (!chooseGroup.isEmpty()) {
                List<String> groups = new ArrayList<>();
                for (Item4Choose item4Choose : chooseGroup) {
                    groups.add(item4Choose.id);
                }
                params.put("qunids", groups);
            }

            if (!chooseTag.isEmpty()) {
                List<String> labels = new ArrayList<>();
                for (ItemTag item : chooseTag) {
                    labels.add(String.valueOf(item.id));
                }
                params.put("labels", labels);
            }

            if (!chooseContact.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (Item4Choose item4Choose : chooseContact) {
                    builder.append(item4Choose.id).append(",");
                }
                // The same contact string means "allowed to see" under 2 and "hidden from" under
                // 3.
                if (viewType == 2)
                    params.put("whocanseeids", builder.toString());
                else
                    params.put("whocantsee", builder.toString());
            }
        }

        // A text-only post needs no upload and goes straight to the server.
        if (allList.isEmpty()) {
            publish(params);
        } else {
            List<ItemCircle.Media> ossFiles = new ArrayList<>();
            List<ParamsUtil.ParamsThree<String, FileType, String>> map = new ArrayList<>();
            // Each item is keyed by its index. A video adds two entries under the same key, one
            // Image for its cover and one Video for the file. For example, [image, video] yields
            // ("0", Image, url0), ("1", Image, cover1) and ("1", Video, url1).
            for (int i = 0; i < allList.size(); i++) {
                ItemCircle.Media circleMedia = allList.get(i);
                if (circleMedia.isVideo()) {
                    map.add(ParamsUtil.getInstance().create(String.valueOf(i), FileType.Image, circleMedia.urlcover));
                    map.add(ParamsUtil.getInstance().create(String.valueOf(i), FileType.Video, circleMedia.url));
                }else {
                    map.add(ParamsUtil.getInstance().create(String.valueOf(i), FileType.Image, circleMedia.url));
                }
            }
            // The callback receives separate video, image and audio result maps, all keyed by the
            // index strings built above.
            OssClient.getInstance().update(FolderType.Circle, map, new OssListener() {
                @Override
                public void onComplete(Map<String, OssResult> video, Map<String, OssResult> image, Map<String, OssResult> audio) {
                    Log.e("TAG", "set    quanbu tijiao wancheng");
                    Log.e("TAG", "video      " + video);
                    Log.e("TAG", "image      " + image);
                    Log.e("TAG", "audio      " + audio);
                    // An item is kept only when each of its uploads reports Success or Skip. A
                    // video needs both its cover and its file, and any missing or other status
                    // silently drops the item. Kept items have url and urlcover overwritten in
                    // place with the remote URLs.
                    for (int i = 0; i < allList.size(); i++) {
                        ItemCircle.Media circleMedia = allList.get(i);
                        if (circleMedia.isVideo()){
                            OssResult ossResultVideo = video.get(String.valueOf(i));
                            OssResult ossResultImage = image.get(String.valueOf(i));
                            if (ossResultImage != null && (ossResultImage.status == Status.Success || ossResultImage.status == Status.Skip)) {
                                if (ossResultVideo != null && (ossResultVideo.status == Status.Success || ossResultVideo.status == Status.Skip)) {
                                    circleMedia.urlcover = ossResultImage.ossUrl;
                                    circleMedia.url = ossResultVideo.ossUrl;
                                    ossFiles.add(circleMedia);
                                }
                            }
                        }else {
                            OssResult ossResultImage = image.get(String.valueOf(i));
                            if (ossResultImage != null && (ossResultImage.status == Status.Success || ossResultImage.status == Status.Skip)) {
                                circleMedia.url = ossResultImage.ossUrl;
                                ossFiles.add(circleMedia);
                            }
                        }
                    }

                    // The list is sent even when it is empty, for example when every upload
                    // failed.
                    params.put("medias", ossFiles);
                    publish(params);
                }
            });
        }
    }

    /**
     * Sends the post. On success with a non-null item it returns that item under "itemCircle" with
     * RESULT_OK and finishes. Otherwise it shows a failure toast and stays open so the user can
     * submit again.
     */
    private void publish(Map<String, Object> params) {
        Api.circleCreate(params, new EntityOb<ItemCircle>(context) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, ItemCircle data, String message) {
                if (progressDialog != null) progressDialog.dismiss();
                if (isSuccess && data != null) {
                    showToast("发表成功");
                    Intent intent = new Intent();
                    intent.putExtra("itemCircle", data);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    showToast("发表失败");
                }
            }
        });
    }

    /**
     * Replaces tipList's contents with the chosen users; a null argument just clears them.
     */
    private void initTipAdapter(ArrayList<Item4Choose> chooseListTemp) {
        tipList.clear();
        if (chooseListTemp != null) tipList.addAll(chooseListTemp);
        initTipAdapter();
    }

    /**
     * Builds the avatar strip adapter once around tipList; later calls only tell it the data
     * changed.
     */
    private void initTipAdapter() {
        if (adapterTip == null) {
            adapterTip = new BaseAdapter<Item4Choose>(R.layout.item_circle_user, tipList, false) {
                @Override
                protected void convert(View helper, int position, int itemViewType) {
                    final Item4Choose item4Choose = tipList.get(position);
                    ImageView ivHead = helper.findViewById(R.id.ivHead);
                    ImageLoader.getInstance().load(context, item4Choose.avatar, ivHead, new RequestOptions().centerCrop().placeholder(R.drawable.icon_default_chat_head).error(R.drawable.icon_default_chat_head));
                }
            };
            recyclerTip.setAdapter(adapterTip);
        }
        adapterTip.notifyDataSetChanged();
    }

    /**
     * Appends files to allList and then picks the layout. A lone item of type 1 (video, as set in
     * onActivityResult) gets a MediaView; anything else uses the grid. For example, one image, or
     * two or more items, shows the grid with an add cell while below MaxSize.
     */
    private void initAdapter(List<ItemCircle.Media> files) {
        if (files != null) {
            allList.addAll(files);
        }
        if (allList.size() == 1 && allList.get(0).type == 1) {
            MediaView mediaView = new MediaView(context);
            final ItemCircle.Media media = allList.get(0);
            mediaView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Spanned spannedTitle = Html.fromHtml("<font color= '#666666'><small>要删除这个视频吗</small></font> ");
                    Spanned spannedItem = Html.fromHtml("<font color= '#FF0000'>删除</font> ");
                    new BottomChooseDialog(context, new BottomChooseDialog.ClickListener() {
                        @Override
                        public void click(BaseDialog dialog, int index) {
                            // Only index 1 deletes the video. The recursive call with null reruns
                            // the layout choice on the now-empty list, which brings back the grid
                            // with only the add cell.
                            if (index == 1) {
                                dialog.dismiss();
                                allList.remove(0);
                                initAdapter(null);
                            }
                        }
                    }, spannedTitle, spannedItem).show();
                    return true;
                }
            });
            mediaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a preview of the video using its url and cover.
                    VideoPreviewActivity.preview(activity, media.url, media.urlcover);
                }
            });
            // Shows the cover scaled by the stored width and length (height).
            mediaView.setMediaInfo(media.urlcover, media.width, media.length);
            container.removeAllViews();
            container.addView(mediaView);
        } else {
            container.removeAllViews();
            // recycler may still be attached to container from an earlier call. A View can only
            // have one parent, so it is detached before being added again.
            ViewParent parent = recycler.getParent();
            if (parent instanceof ViewGroup)
                ((ViewGroup) parent).removeView(recycler);
            container.addView(recycler, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            initAdapter();
        }
    }

    /**
     * Builds the grid adapter once around allList; later calls only refresh it.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter<ItemCircle.Media>(new BaseAdapter.ViewInter() {
                @Override
                public View createView(ViewGroup viewGroup, int viewType) {
                    View view;
                    if (viewType == -1) {
                        view = LayoutInflater.from(context).inflate(R.layout.item_take_empty, viewGroup, false);
                    } else {
                        view = LayoutInflater.from(context).inflate(R.layout.item_take_image, viewGroup, false);
                    }
                    return view;
                }
            }, allList) {


                // Type -1 marks the trailing add cell, which exists only below MaxSize. For
                // example, 3 items give a count of 4 and position 3 returns -1. At 9 items the
                // count is 9 and every position returns 1.
                @Override
                public int getItemViewType(int position) {
                    if (allList.size() >= MaxSize) {
                        return 1;
                    }
                    if (position == getItemCount() - 1) {
                        return -1;
                    }
                    return 1;
                }

                @Override
                public int getItemCount() {
                    if (allList.size() < MaxSize) {
                        return allList.size() + 1;
                    }
                    return MaxSize;
                }

                @Override
                protected void convert(View helper, int position, int itemViewType) {
                    // The add cell has nothing to bind; image cells load the item's url.
                    if (itemViewType == 1) {
                        ItemCircle.Media circleMedia = allList.get(position);
                        ImageView imageView = helper.findViewById(R.id.imageView);
                        Glide.with(context).load(circleMedia.url).into(imageView);
                    }
                }
            };

            adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int viewType) {
                    if (viewType == -1) {
                        // The dialog is told whether the list is empty. Only the first pick may
                        // include video (takeBoth, ofAll); once anything is present, only images
                        // can be added (takeImage, ofImage).
                        MediaChooseDialog mediaChooseDialog = new MediaChooseDialog(context, allList.isEmpty(), new MediaChooseDialog.ClickListener() {
                            @Override
                            public void click(BaseDialog dialog, int type) {
                                dialog.dismiss();
                                if (type == 0) {
                                    if (allList.isEmpty()) {
                                        MediaChooseUtils.takeBoth(activity);
                                    } else {
                                        MediaChooseUtils.takeImage(activity);
                                    }
                                } else if (type == 1) {
                                    // Asks for at most the remaining slots, e.g. 9 - 4 = 5.
                                    MediaChooseUtils.choose(activity, MaxSize - allList.size(), allList.isEmpty() ? PictureMimeType.ofAll() : PictureMimeType.ofImage());
                                }
                            }
                        });
                        mediaChooseDialog.show();
                    } else if (viewType == 1) {
                        // Opens the pager editor at the tapped item. Its result (request 998)
                        // replaces allList.
                        ImagePagerEditActivity.startImagePagerActivity(activity, allList, position, 998);
                    }
                }
            });
            adapter.setOnItemLongClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, final int position, int itemViewType) {
                    // The add cell cannot be deleted.
                    if (itemViewType == -1) return;
                    Spanned spannedTitle = Html.fromHtml("<font color= '#666666'><small>要删除这张照片吗</small></font> ");
                    Spanned spannedItem = Html.fromHtml("<font color= '#FF0000'>删除</font> ");
                    new BottomChooseDialog(context, new BottomChooseDialog.ClickListener() {
                        @Override
                        public void click(BaseDialog dialog, int index) {
                            if (index == 1) {
                                dialog.dismiss();
                                // Removes by the position captured when the long press happened,
                                // then refreshes the grid without re-running the layout choice.
                                allList.remove(position);
                                initAdapter();
                            }
                        }
                    }, spannedTitle, spannedItem).show();
                }
            });
            recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (Activity.RESULT_OK == resultCode) {
            // A missing result or one without a PoiItem means "no location". The tag is cleared so
            // update leaves out the location keys.
            if (requestCode == 999) {//位置选择
                if (data != null) {
                    Parcelable poiPar = data.getParcelableExtra("poi");
                    if (poiPar instanceof PoiItem) {
                        tvLocation.setTag(poiPar);
                        tvLocation.setText(((PoiItem) poiPar).getTitle());
                    } else {
                        tvLocation.setTag(null);
                        tvLocation.setText("不显示位置");
                    }
                } else {
                    tvLocation.setTag(null);
                    tvLocation.setText("不显示位置");
                }
            } else if (requestCode == 998) {//图片查看，包括删除
                // The editor returns the whole remaining list, which replaces allList. Only the
                // grid is refreshed here; initAdapter(List) is not called, so the layout is not
                // chosen again.
                if (data != null) {
                    ArrayList<ItemCircle.Media> media = ImagePagerEditActivity.dealImagePagerData(data);
                    allList.clear();
                    if (media != null) {
                        allList.addAll(media);
                    }
                    initAdapter();
                }
            } else if (requestCode == 996) {//谁能看选择
                if (data != null) {
                    viewType = data.getIntExtra("viewType", 0);
                    viewText = data.getStringExtra("viewText");
                    // For 2 and 3 the three selections are replaced from the result. For 1 they
                    // are cleared along with the notified users, since private posts cannot notify
                    // anyone. Other values leave the selections in place, but update does not send
                    // them.
                    if (viewType == 2 || viewType == 3) {
                        ArrayList<Item4Choose> chooseGroupTemp = (ArrayList) data.getSerializableExtra("chooseGroup");
                        chooseGroup.clear();
                        if (chooseGroupTemp != null) chooseGroup.addAll(chooseGroupTemp);
                        ArrayList<Item4Choose> chooseContactTemp = (ArrayList) data.getSerializableExtra("chooseContact");
                        chooseContact.clear();
                        if (chooseContactTemp != null) chooseContact.addAll(chooseContactTemp);
                        ArrayList<ItemTag> chooseTagTemp = (ArrayList) data.getSerializableExtra("chooseTag");
                        chooseTag.clear();
                        if (chooseTagTemp != null) chooseTag.addAll(chooseTagTemp);
                    } else if (viewType == 1) {
                        chooseContact.clear();
                        chooseGroup.clear();
                        chooseTag.clear();
                        initTipAdapter(null);
                    }
                    tvView.setText(viewText);
                } else {
                    showToast("获取图片失败");
                }
            } else if (requestCode == 995) {//提醒查看
                if (data != null) {
                    // The returned list replaces tipList and refreshes the avatar strip.
                    ArrayList<Item4Choose> chooseListTemp = (ArrayList) data.getSerializableExtra("choose");
                    initTipAdapter(chooseListTemp);
                } else {
                    showToast("获取图片失败");
                }
            } else if (requestCode == MediaChooseUtils.request_code_ImageTake) {//拍照或者摄像
                // The camera result is copied into a Media: w goes to width, h to length, and
                // type, url and urlcover are copied as is.
                MediaInfo media = (MediaInfo) data.getSerializableExtra("media");
                ArrayList<ItemCircle.Media> circleMedias = new ArrayList<>();
                showLog("request_code_ImageTake " + media);
                if (media != null) {
                    ItemCircle.Media circleMedia = new ItemCircle.Media();
                    circleMedia.type = media.type;
                    circleMedia.width = media.w;
                    circleMedia.length = media.h;
                    circleMedia.url = media.url;
                    circleMedia.urlcover = media.urlcover;
                    circleMedias.add(circleMedia);
                }
                // The new item is appended, and then the layout is chosen again, so a lone
                // recorded video switches to the MediaView.
                initAdapter(circleMedias);

            } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {//相册选择
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                ArrayList<ItemCircle.Media> circleMedias = new ArrayList<>();
                if (selectList != null && !selectList.isEmpty()) {
                    for (LocalMedia media : selectList) {
                        LogUtil.e("原图::" + media.toString());
                        ItemCircle.Media circleMedia = new ItemCircle.Media();
                        // The kind is derived from the media's type string. A video gets a cover
                        // image made from a bitmap of the file and type 1, an image gets type 0,
                        // and any other kind is skipped.
                        int pictureType = PictureMimeType.isPictureType(media.getPictureType());
                        circleMedia.url = media.getPath();
                        circleMedia.width = media.getWidth();
                        circleMedia.length = media.getHeight();
                        if (pictureType == PictureConfig.TYPE_VIDEO) {
                            Bitmap bitmap = MediaUtils.getBitmap(circleMedia.url);
                            circleMedia.urlcover = MediaUtils.tempImage(context, bitmap);
                            circleMedia.type = 1;
                            circleMedias.add(circleMedia);
                        } else if (pictureType == PictureConfig.TYPE_IMAGE){
                            circleMedia.type = 0;
                            circleMedias.add(circleMedia);
                        }
                    }
                }
                // The picked items are appended and the layout is chosen again, the same way as
                // for a camera result.
                initAdapter(circleMedias);
            }
        }
    }
}
