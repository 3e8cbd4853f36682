/*
 * Lets the user edit an ordered list of items, each with a title (remark), a link (pathUrl) and an
 * image path (imgPath), and save the list to the server. Items come from the "allList" argument
 * or, when it is absent or empty, from Api.findDynamics; initRich then binds them to
 * DynamicEditAdapter. The adapter's per-item actions go through optListener, which treats
 * adapter.getDataOptPosition() as the current item. Title and link edits happen in
 * TextEditActivity, and images come from the camera or the gallery; each result returns through
 * onActivityResult and is written to that same position. Saving validates every item, uploads all
 * images through OssClient, replaces the local paths with the returned URLs, then posts the whole
 * DynamicInfo.
 */
package com.sollavio.apple.card.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.sollavio.apple.R;
import com.sollavio.apple.card.activity.TextEditActivity;
import com.sollavio.apple.card.model.DynamicInfo;
import com.sollavio.apple.card.model.FileType;
import com.sollavio.apple.card.model.FolderType;
import com.sollavio.apple.card.model.OssResult;
import com.sollavio.apple.card.model.RichInfo;
import com.sollavio.apple.card.model.Status;
import com.sollavio.apple.card.model.ViewType;
import com.sollavio.apple.card.utils.BackClickListener;
import com.sollavio.apple.card.utils.CheckEncodeUtil;
import com.sollavio.apple.card.utils.DataChangedListener;
import com.sollavio.apple.card.utils.DynamicEditAdapter;
import com.sollavio.apple.card.utils.DynamicOptListener;
import com.sollavio.apple.card.utils.OssClient;
import com.sollavio.apple.card.utils.OssListener;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.view.ItemChooseDialog;
import com.sollavio.base.ui.fragment.BaseFragment;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.ui.widget.HLineDivider;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.utils.ParamsUtil;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SpanUtils;

import io.rong.imkit.MediaUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class DynamicEditFragment extends BaseFragment {
    /**
     * Holds the list being edited, plus the phone and token sent with it on save; the adapter
     * shares the same list reference.
     */
    private DynamicInfo dynamicInfo;
    private Context context;
    private HeadBar headBar;
    private NestedScrollView scrollView;
    private RecyclerView recycler;
    private DynamicEditAdapter adapter;
    private BackClickListener backClickListener;
    private DataChangedListener<ArrayList<RichInfo>> dataChangedListener;
    private DynamicOptListener optListener;
    /**
     * Camera output file, created just before the capture starts and read back in onActivityResult
     * under request_code_ImageTake.
     */
    private File tempImageFile;
    /**
     * Set to this in onAttach so the anonymous listeners can pass the fragment to
     * TextEditActivity.comeIn.
     */
    private DynamicEditFragment fragment;
    /**
     * Created on the first save and reused for later saves.
     */
    private ProgressDialog progressDialog;

    /**
     * These request codes tell the four startActivityForResult flows apart in onActivityResult, so
     * each must be distinct.
     */
    private int request_code_ImageTake = 996;
    private int request_code_ImageChoose = 995;
    private int request_code_Link = 993;
    private int request_code_Title = 992;


    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_dynamic_edit;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the layout manager, dialogs, adapter and image compressor created later.
        this.context = context;
        this.fragment = this;
    }

    @Override
    public void initView(View view) {
        headBar = view.findViewById(R.id.headBar);
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backClickListener != null) {
                    // Tells the host which screen the back press came from; nothing happens if no
                    // listener was set.
                    backClickListener.backClick(ViewType.Edit_Company);
                }
            }
        });
        scrollView = view.findViewById(R.id.scrollView);
        recycler = view.findViewById(R.id.recycler);
        // The recycler never scrolls on its own, so the surrounding scroll view handles all
        // vertical scrolling.
        recycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recycler.addItemDecoration(new HLineDivider(Color.parseColor("#ffffff"), 5.0F));
        view.findViewById(R.id.btSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving starts only when every item passes checkData.
                if (checkData()) onBtSaveClicked();
            }
        });

        // The adapter calls these handlers. Every handler except add acts on the item at
        // adapter.getDataOptPosition(), so the adapter must set that position before it calls one.
        optListener = new DynamicOptListener() {
            @Override
            public void titleClick() {
                // Opens the text editor prefilled with the current title; the reply arrives in
                // onActivityResult under request_code_Title.
                String title = dynamicInfo.list.get(adapter.getDataOptPosition()).remark;
                TextEditActivity.comeIn(fragment, title, request_code_Title);
            }

            @Override
            public void linkClick() {
                String url = dynamicInfo.list.get(adapter.getDataOptPosition()).pathUrl;

                // Links are stored GBK URL-encoded after editing (see onActivityResult), so an
                // encoded link is decoded before it is shown for editing. If decoding fails, the
                // raw value is shown.
                if (!TextUtils.isEmpty(url) && CheckEncodeUtil.hasUrlEncoded(url)) {
                    try {
                        url = URLDecoder.decode(url, "GBK");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                TextEditActivity.comeIn(fragment, url, request_code_Link);
            }

            @Override
            public void imageClick() {
                // Option 0 takes a photo and option 1 picks one from the gallery; each first
                // requests the runtime permissions it needs.
                ItemChooseDialog takeAndChoose = new ItemChooseDialog(context, "拍照", "从相册选择", new ItemChooseDialog.ClickListener() {
                    @Override
                    public void click(BaseDialog dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            PermissionUtils.permission("STORAGE", "CAMERA")
                                    .callback(new PermissionUtils.SingleCallback() {
                                        @Override
                                        public void callback(boolean isAllGranted, List<String> granted, List<String> permanentDenied, List<String> denied) {
                                            if (isAllGranted) {
                                                // The temp file is made before the camera opens so
                                                // that onActivityResult knows where the photo was
                                                // written.
                                                tempImageFile = MediaUtils.getTempImageFile(context);
                                                MediaUtils.takeImage(DynamicEditFragment.this, tempImageFile, request_code_ImageTake);
                                            } else {
                                                // If any permission is refused, a two-colour message
                                                // is built and shown through showPermissionDialog,
                                                // and the camera does not open.
                                                SpannableStringBuilder builder = SpanUtils.with(null)
                                                        .append("盾生活").setForegroundColor(Color.parseColor("#5194EB"))
                                                        .append("需要打开文件存储、照相机等权限\r\n是否前往设置打开?").setForegroundColor(Color.parseColor("#333333"))
                                                        .create();
                                                showPermissionDialog(99, builder);
                                            }
                                        }
                                    })
                                    .request();
                        } else if (which == 1) {
                            PermissionUtils.permission("STORAGE")
                                    .callback(new PermissionUtils.SingleCallback() {
                                        @Override
                                        public void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) {
                                            if (isAllGranted) {
                                                MediaUtils.chooseImage(DynamicEditFragment.this, request_code_ImageChoose);
                                            } else {
                                                SpannableStringBuilder builder = SpanUtils.with(null)
                                                        .append("盾生活").setForegroundColor(Color.parseColor("#5194EB"))
                                                        .append("需要打开文件存储权限\r\n是否前往设置打开?").setForegroundColor(Color.parseColor("#333333"))
                                                        .create();
                                                // Same refusal handling as the camera branch, but
                                                // for storage only.
                                                showPermissionDialog(99, builder);
                                            }
                                        }
                                    })
                                    .request();
                        }
                    }
                });
                takeAndChoose.show();
            }

            @Override
            public void add(int position) {
                RichInfo richInfo = new RichInfo();
                // position is the insert index, so it must lie between 0 and the list size or add
                // throws IndexOutOfBoundsException.
                dynamicInfo.list.add(position, richInfo);
                // A full refresh is used because every row after the insert point shifts down by
                // one.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void delete() {
                dynamicInfo.list.remove(adapter.getDataOptPosition());
                // The range refresh after the removal rebinds the rows that moved up, so their
                // positions stay correct.
                adapter.notifyItemRemoved(adapter.getDataOptPosition());
                adapter.notifyItemRangeChanged(adapter.getDataOptPosition(), adapter.getItemCount());
            }

            @Override
            public void up() {
                // Swaps the current item with the previous one. At position 0 the index would be
                // -1 and the swap would throw, so this must only be called for later items.
                Collections.swap(dynamicInfo.list, adapter.getDataOptPosition(), adapter.getDataOptPosition() - 1);
                // Rebinds from the upper of the two swapped rows to the end. Example: position 3
                // swaps items 3 and 2 and refreshes from row 2.
                adapter.notifyItemRangeChanged(adapter.getDataOptPosition() - 1, adapter.getItemCount());
            }

            @Override
            public void down() {
                // Swaps the current item with the next one, so the current position must be below
                // the last index.
                Collections.swap(dynamicInfo.list, adapter.getDataOptPosition(), adapter.getDataOptPosition() + 1);
                adapter.notifyItemRangeChanged(adapter.getDataOptPosition(), adapter.getItemCount());
            }
        };
    }

    /**
     * Scans from the last item to the first and stops at the first failure, so when several items
     * are bad the toast names the highest-numbered one. Each item needs a non-empty title, link
     * and image, and the link must begin with http, which also covers https. Item numbers shown
     * are 1-based, so index 2 is reported as 3. An empty list passes.
     */
    private boolean checkData() {
        for (int i = dynamicInfo.list.size() - 1; i >= 0; i--) {
            RichInfo richInfo = dynamicInfo.list.get(i);
            if (isEmpty(richInfo.remark) || isEmpty(richInfo.pathUrl) || isEmpty(richInfo.imgPath)) {
                showToast("请完善第" + (i + 1) + "条动态信息");
                return false;
            } else if (!richInfo.pathUrl.startsWith("http") && !richInfo.pathUrl.startsWith("https")) {
                showToast("第" + (i + 1) + "条动态信息链接地址有误");
                return false;
            } else if (!richInfo.pathUrl.toLowerCase().startsWith("http") && !richInfo.pathUrl.toLowerCase().startsWith("https")) {
                showToast("第" + (i + 1) + "条动态信息链接地址有误");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new DynamicInfo is made each time the view is created; when arguments are present,
        // their "allList" supplies the items.
        dynamicInfo = new DynamicInfo();
        Bundle arguments = getArguments();
        if (null != arguments) {
            dynamicInfo.list = arguments.getParcelableArrayList("allList");
        }
        // With no arguments, or a null or empty list, the server copy is loaded instead.
        if (dynamicInfo.list == null || dynamicInfo.list.isEmpty()) {
            loadData();
        } else {
            initRich();
        }
    }

    /**
     * Fetches the user's saved items using their phone and token. The callback ignores state and
     * code and uses whatever list arrives, with null turned into an empty list, so the editor
     * always opens.
     */
    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        Api.findDynamics(params, new EntityOb<ArrayList<RichInfo>>(getContext()) {
            @Override
            public void onDataDeal(boolean state, int code, ArrayList<RichInfo> list, String msg) {
                DynamicEditFragment.this.dynamicInfo.list = list;
                if (DynamicEditFragment.this.dynamicInfo.list == null)
                    DynamicEditFragment.this.dynamicInfo.list = new ArrayList<>();
                initRich();
            }
        });
    }

    /**
     * Called once dynamicInfo.list is known to be non-null, either from onViewCreated or from the
     * loadData callback.
     */
    private void initRich() {
        // The adapter is made only once and holds a reference to dynamicInfo.list; changing that
        // reference later would leave the adapter showing the old list.
        if (adapter == null) {
            adapter = new DynamicEditAdapter(context, dynamicInfo.list);
            adapter.setOptListener(optListener);
            recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a progress dialog, uploads the images, then posts the data. Every path that ends the
     * save dismisses the dialog first.
     */
    private void onBtSaveClicked() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage("正在保存...");
        progressDialog.show();

        //上传资源文件
        List temps = new ArrayList<>();
        for (int i = 0; i < dynamicInfo.list.size(); i++) {
            RichInfo richInfo = dynamicInfo.list.get(i);
            // Each upload entry is keyed by the item's index as a string, for example "0" or "1",
            // so that onComplete can match results back to items.
            temps.add(ParamsUtil.getInstance().create(String.valueOf(i), FileType.Image, richInfo.imgPath));
        }
        // Uploads all entries together. onComplete receives results split by media type, and only
        // imageMap is used here.
        OssClient.getInstance().update(FolderType.Card, temps, new OssListener() {
            @Override
            public void onComplete(Map<String, OssResult> videoMap, Map<String, OssResult> imageMap, Map<String, OssResult> audioMap) {
                Log.e("TAG", "set    quanbu tijiao wancheng");
                Log.e("TAG", "video      " + videoMap);
                Log.e("TAG", "image      " + imageMap);
                Log.e("TAG", "audio      " + audioMap);
                // Paths are replaced in place as the loop runs; if item k fails, the items before
                // k keep their new URLs.
                for (int i = 0; i < dynamicInfo.list.size(); i++) {
                    RichInfo richInfo = dynamicInfo.list.get(i);//当前节点
                    OssResult result = imageMap.get(String.valueOf(i));//当前上传结果
                    // The OSS URL replaces the path only on Success or Skip; on any other status
                    // the save is abandoned and a failure is shown.
                    if (result != null && (result.status == Status.Success || result.status == Status.Skip)) {
                        richInfo.imgPath = result.ossUrl;
                    } else {
                        if (null != progressDialog)
                            progressDialog.dismiss();
                        DynamicEditFragment.this.showToast("保存失败");
                        return;
                    }
                }
                // The credentials are attached to the payload just before it is posted.
                dynamicInfo.mobilePhone = (UserInfoManger.getUserInfo().mobilePhone);
                dynamicInfo.token = UserInfoManger.getUserInfo().token;
                // On success, dataChangedListener receives the list the server returns, not the
                // local list.
                Api.uploadDynamics(dynamicInfo, new EntityOb<ArrayList<RichInfo>>(context) {
                    @Override
                    public void onDataDeal(boolean state, int code, ArrayList<RichInfo> list, String msg) {
                        if (null != progressDialog)
                            progressDialog.dismiss();
                        if (state) {
                            DynamicEditFragment.this.showToast("保存成功");
                            if (dataChangedListener != null) dataChangedListener.dataChanged(list, true);
                        } else DynamicEditFragment.this.showToast("保存失败");
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and the item stays unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == request_code_ImageTake) {
                if (tempImageFile != null) {
                    // The camera wrote into tempImageFile, so its path is used directly.
                    dealFile(tempImageFile.getAbsolutePath());
                } else showToast("获取图片失败");
            } else if (requestCode == request_code_ImageChoose) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    // The gallery returns a content Uri, which is turned into a file path so the
                    // image can be compressed.
                    String path = MediaUtils.getRealFilePath(context, uri);
                    dealFile(path);
                } else showToast("获取图片失败");
            } else if (requestCode == request_code_Title || requestCode == request_code_Link) {
                if (data != null) {
                    String result = data.getStringExtra("data");
                    if (requestCode == request_code_Title) {
                        // Both edits go to the item that was current when the editor opened. This
                        // relies on getDataOptPosition not changing in the meantime.
                        int position = adapter.getDataOptPosition();
                        dynamicInfo.list.get(position).remark = result;
                        adapter.notifyDataSetChanged();
                    } else if (requestCode == request_code_Link) {
                        try {
                            // The link is stored GBK URL-encoded, and linkClick decodes it before
                            // the next edit. If encoding throws, the plain text is kept.
                            result = URLEncoder.encode(result, "GBK");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int position = adapter.getDataOptPosition();
                        dynamicInfo.list.get(position).pathUrl = result;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Compresses the picked image with Luban and stores the resulting path in the current item.
     * ignoreBy(1024) leaves files below that size uncompressed, and the filter keeps empty paths
     * and GIFs out of compression.
     */
    private void dealFile(String path) {
        Luban.with(context)
                .ignoreBy(1024)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File result) {
                        // A null result is treated as an error, so the original path is still
                        // stored.
                        if (null != result) {
                            int position = adapter.getDataOptPosition();
                            dynamicInfo.list.get(position).imgPath = result.getAbsolutePath();
                            adapter.notifyDataSetChanged();
                        } else {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        int position = adapter.getDataOptPosition();
                        dynamicInfo.list.get(position).imgPath = path;
                        adapter.notifyDataSetChanged();
                    }
                }).load(path)
                .launch();
    }

    /**
     * The listener receives the server's saved list after a successful save.
     */
    public void setOnDataChangedListener(DataChangedListener<ArrayList<RichInfo>> dataChangedListener) {
        this.dataChangedListener = dataChangedListener;
    }

    public void setOnBackClickListener(BackClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }
}
