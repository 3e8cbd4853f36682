/*
 * Edits the banner image list of a PaperInfo received through the "paperInfo" extra and saves it
 * back to the server. Rows are drawn straight from paperInfo.banner, the same list that adding,
 * deleting and saving change, so each change is followed by an adapter refresh. New images come
 * from the camera or the gallery, pass through Luban compression in dealFile and are appended as
 * local paths. Saving uploads every entry through OssClient, replaces each local path with the
 * returned URL and calls Api.updatePaperInfo. On success it finishes with RESULT_OK and the
 * updated PaperInfo under "paperInfo".
 */
package com.sollavio.apple.card.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.card.model.FileType;
import com.sollavio.apple.card.model.FolderType;
import com.sollavio.apple.card.model.OssResult;
import com.sollavio.apple.card.model.PaperInfo;
import com.sollavio.apple.card.model.RichInfo;
import com.sollavio.apple.card.model.Status;
import com.sollavio.apple.card.utils.OssClient;
import com.sollavio.apple.card.utils.OssListener;
import com.sollavio.apple.chat.PicturePreviewActivity;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.view.ItemChooseDialog;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.ui.widget.HLineDivider;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.utils.ImageLoader;
import com.sollavio.base.utils.ParamsUtil;
import com.sollavio.base.utils.ScreenUtil;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.bumptech.glide.request.RequestOptions;

import io.rong.imkit.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class BannerManagerActivity extends BaseActivity {

    HeadBar headBar;
    RecyclerView recycler;

    private Context context;
    private ProgressDialog progressDialog;
    private PaperInfo paperInfo;
    private BaseAdapter<RichInfo> adapter;
    /**
     * Height of each banner row: half the screen width, e.g. 1080 px wide gives 540 px.
     */
    private int bannerHeight;
    /**
     * Height of the add tile: 50 dp converted to pixels.
     */
    private int addSize;
    /**
     * Target file of a camera capture, kept in a field because onActivityResult reads the photo
     * from this file, not from the result intent.
     */
    private File tempImageFile;
    /**
     * The two request codes tell camera and gallery results apart in onActivityResult.
     */
    private int request_code_ImageTake = 998;
    private int request_code_ImageChoose = 997;
    /**
     * Cap on banner images: once the list reaches it, the add tile disappears and getItemCount
     * stops growing.
     */
    private int maxImage = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_banner_manager);
        bannerHeight = (int) (ScreenUtil.getScreenWidth(context) * 0.5f);
        addSize = ScreenUtil.dip2px(50);
        ButterKnife.bind(this);
        headBar.setTitle("图片管理");
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created once and reused for later saves; touches outside cannot dismiss it while
                // the upload runs.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCanceledOnTouchOutside(false);
                }
                progressDialog.setMessage("正在保存...");
                progressDialog.show();

                // Each entry is keyed by its index as a string, e.g. the third banner under "2",
                // and the same key finds its result in imageResults below.
                List files = new ArrayList<>();
                for (int i = 0; i < paperInfo.banner.size(); i++) {
                    RichInfo richInfo = paperInfo.banner.get(i);
                    files.add(ParamsUtil.getInstance().create(String.valueOf(i), FileType.Image, richInfo.pathUrl));
                }
                OssClient.getInstance().update(FolderType.Card, files, new OssListener() {
                    @Override
                    public void onComplete(Map<String, OssResult> videoResults, Map<String, OssResult> imageResults, Map<String, OssResult> audioResults) {
                        Log.e("TAG", "set    quanbu tijiao wancheng");
                        Log.e("TAG", "video      " + videoResults);
                        Log.e("TAG", "image      " + imageResults);
                        Log.e("TAG", "audio      " + audioResults);

                        boolean allUploaded = true;
                        // Walks the list again in the same order, writing each returned URL over
                        // the local path of the entry at that index.
                        for (int i = 0; i < paperInfo.banner.size(); i++) {
                            RichInfo richInfo = paperInfo.banner.get(i);
                            OssResult result = imageResults.get(String.valueOf(i));
                            // Entries whose upload failed or has no result stop the save, so the
                            // saved info never holds a local path.
                            if (result != null && (result.status == Status.Success || result.status == Status.Skip)) {
                                richInfo.pathUrl = result.ossUrl;
                            } else {
                                allUploaded = false;
                            }
                        }
                        // The dialog is dismissed here because the server update, which would
                        // otherwise dismiss it, is skipped.
                        if (!allUploaded) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            showToast("保存失败");
                            return;
                        }

                        // The server update runs only when every upload succeeded; its own result
                        // decides success.
                        Api.updatePaperInfo(paperInfo, new EntityOb<PaperInfo>(context) {
                            @Override
                            public void onDataDeal(boolean success, int code, PaperInfo resultBean, String msg) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                if (success) {
                                    showToast("保存成功");

                                    Intent intent = new Intent();
                                    // The returned object's pathUrl fields now hold the uploaded
                                    // URLs.
                                    intent.putExtra("paperInfo", paperInfo);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    showToast("保存失败");
                                }
                            }
                        });
                    }
                });
            }
        });

        // A missing or wrongly typed extra falls back to an empty PaperInfo with an empty banner
        // list, so the adapter and the save loop never see null.
        Parcelable parcelableExtra = getIntent().getParcelableExtra("paperInfo");
        paperInfo = null;
        if (parcelableExtra instanceof PaperInfo) {
            paperInfo = (PaperInfo) parcelableExtra;
        }
        if (paperInfo == null) {
            paperInfo = new PaperInfo();
        }
        if (paperInfo.banner == null) {
            paperInfo.banner = new ArrayList<>();
        }
        // Overwrites any incoming token with the current user's before the object is sent on save.
        paperInfo.token = UserInfoManger.getUserInfo().token;

        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recycler.addItemDecoration(new HLineDivider(Color.parseColor("#ffffff"), 5));
        initAdapter();
    }

    private void initAdapter() {
        // The adapter is built once; later calls, e.g. after dealFile appends an image, only
        // refresh it.
        if (adapter == null) {
            adapter = new BaseAdapter<RichInfo>(new BaseAdapter.ViewInter() {
                @Override
                public View createView(ViewGroup parent, int viewType) {
                    View inflate;
                    RecyclerView.LayoutParams layoutParams;
                    // The add tile is a bare ImageView of height addSize; image rows inflate the
                    // edit layout at bannerHeight.
                    if (viewType == -1) {
                        inflate = new ImageView(context);
                        inflate.setBackgroundColor(Color.WHITE);
                        ((ImageView) inflate).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, addSize);
                    } else {
                        inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_banner_edit, parent, false);
                        layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
                    }
                    inflate.setLayoutParams(layoutParams);
                    return inflate;
                }
            }, paperInfo.banner) {
                // Below the cap there is one extra row for the add tile, e.g. 3 images give 4
                // rows; at or above the cap exactly maxImage rows show, so entries past the sixth
                // are not displayed.
                @Override
                public int getItemCount() {
                    if (paperInfo.banner.size() >= maxImage) {
                        return maxImage;
                    }
                    return paperInfo.banner.size() + 1;
                }

                // Type -1 marks the add tile, which is the row after the last image and appears
                // only while the list is under the cap; every other row is an image row of type 0.
                @Override
                public int getItemViewType(int position) {
                    if (paperInfo.banner.size() >= maxImage) {
                        return 0;
                    }
                    if (position < paperInfo.banner.size()) {
                        return 0;
                    }
                    return -1;
                }

                @Override
                protected void convert(View view, int position, int viewType) {
                    if (viewType == -1) {
                        ImageView imageView = (ImageView) view;

                        ImageLoader.getInstance().load(context, R.drawable.card_add, imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAddDialog();
                            }
                        });
                    } else {
                        // position is captured when the row is bound, so after a deletion the rows
                        // below must be rebound to refresh it, which showDeleteDialog does.
                        ImageView ivPic = (ImageView) view.findViewById(R.id.iv_pic);
                        View delPic = view.findViewById(R.id.iv_del);
                        final RichInfo richInfo = paperInfo.banner.get(position);
                        ImageLoader.getInstance().load(context, richInfo.pathUrl, ivPic, new RequestOptions().placeholder(R.drawable.shape_image_placeholder));
                        delPic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDeleteDialog(position);
                            }
                        });
                        ivPic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the picture opens a full preview from
                                // richInfo.imageUrl(), not from pathUrl directly.
                                PicturePreviewActivity.preview(context, richInfo.imageUrl());
                            }
                        });
                    }
                }
            };
            recycler.setAdapter(adapter);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Option 0 takes a photo and option 1 picks from the gallery. Each first requests its
     * permissions and, if any is refused, shows the permission dialog instead of launching.
     */
    private void showAddDialog() {
        new ItemChooseDialog(context, "拍照", "从相册选择", new ItemChooseDialog.ClickListener() {
            @Override
            public void click(BaseDialog dialog, int position) {
                dialog.dismiss();
                if (position == 0) {
                    //拍照
                    PermissionUtils.permission("STORAGE", "CAMERA").callback(new PermissionUtils.SingleCallback() {
                        @Override
                        public void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) {
                            if (isAllGranted) {
                                // A new temp file for each capture; the camera writes into it, and
                                // onActivityResult later reads its path.
                                tempImageFile = MediaUtils.getTempImageFile(context);
                                MediaUtils.takeImage(BannerManagerActivity.this, tempImageFile, request_code_ImageTake);
                            } else {
                                SpannableStringBuilder build = SpanUtils.with(null)
                                        .append("盾生活")
                                        .setForegroundColor(Color.parseColor("#5194EB"))
                                        .append("需要打开文件存储、照相机等权限\r\n是否前往设置打开?")
                                        .setForegroundColor(Color.parseColor("#333333"))
                                        .create();
                                showPermissionDialog(99, build);
                            }
                        }
                    }).request();
                } else if (position == 1) {
                    //从相册
                    PermissionUtils.permission("STORAGE").callback(new PermissionUtils.SingleCallback() {
                        @Override
                        public void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) {
                            if (isAllGranted) {
                                MediaUtils.chooseImage(BannerManagerActivity.this, request_code_ImageChoose);
                            } else {
                                SpannableStringBuilder build = SpanUtils.with(null)
                                        .append("盾生活")
                                        .setForegroundColor(Color.parseColor("#5194EB"))
                                        .append("需要打开文件存储权限\r\n是否前往设置打开?")
                                        .setForegroundColor(Color.parseColor("#333333"))
                                        .create();
                                showPermissionDialog(99, build);
                            }
                        }
                    }).request();
                }
            }
        }).show();
    }

    private void showDeleteDialog(final int index) {
        new AlertDialog.Builder(context)
                .setMessage("确定要删除吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Counts are compared around the removal because at the cap the add tile
                        // reappears. Removing one of 6 images (6 rows) leaves 5 images plus the
                        // tile, still 6 rows, so a full refresh is used instead of a removal
                        // animation.
                        int countBefore = adapter.getItemCount();
                        paperInfo.banner.remove(index);
                        if (adapter.getItemCount() == countBefore) {
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        // Otherwise, e.g. going from 3 images (4 rows) to 2 (3 rows), the row
                        // animates out and every row from index onward is rebound so its captured
                        // position matches the list again.
                        adapter.notifyItemRemoved(index);
                        adapter.notifyItemRangeChanged(index, adapter.getItemCount());
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored and leave the list unchanged.
        if (RESULT_OK == resultCode) {
            if (requestCode == request_code_ImageTake) {
                // Null means no capture file was set up, so there is no photo to read.
                if (tempImageFile != null) {
                    String path = tempImageFile.getAbsolutePath();
                    dealFile(path);
                } else {
                    showToast("获取图片失败");
                }
            } else if (requestCode == request_code_ImageChoose) {
                if (data == null || data.getData() == null) {
                    showToast("获取图片失败");
                    return;
                }
                Uri uri = data.getData();
                // The gallery returns a content Uri; it is resolved to a file path because
                // dealFile and Luban work from a path.
                String path = MediaUtils.getRealFilePath(context, uri);
                dealFile(path);
            }
        }
    }

    /**
     * Adds one image to the list after compression; if compression fails, the original path is
     * added instead, so the picked image is still kept.
     */
    private void dealFile(final String path) {
        // With ignoreBy, Luban does not compress files smaller than the given size in KB, here
        // 1024.
        Luban.with(context)
                .ignoreBy(1024)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Empty paths and GIF files, in any letter case, are excluded from
                        // compression.
                        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        if (file != null) {
                            RichInfo info = new RichInfo();
                            info.pathUrl = file.getAbsolutePath();
                            paperInfo.banner.add(info);
                            initAdapter();
                        } else {
                            // A null result takes the same fallback as an error.
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            showLog(e.getStackTrace());
                        } else {
                            showLog("luban  onError");
                        }
                        // Falls back to the uncompressed original, which a later save uploads as
                        // it is.
                        RichInfo info = new RichInfo();
                        info.pathUrl = path;
                        paperInfo.banner.add(info);
                        initAdapter();
                    }
                }).load(path).launch();
    }
}
