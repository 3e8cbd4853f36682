/*
 * Base fragment for editing a PaperInfo record. The screen has a header with the banner, menu
 * entries and save button, followed by a RecyclerView of rich items (text, image, video, audio)
 * held in paperInfo.multiMedia. Subclasses supply the header view, load the record and render its
 * fields; initData then fills the banner, the info, the adapter and the background work that
 * derives video covers and audio durations. Row actions come back through an OptListener that
 * opens dialogs, pickers or other activities, and their results return in onActivityResult, which
 * compresses images with Luban and inserts items at the adapter's operation position. Saving
 * uploads the record's file paths through OssClient, swaps in the returned URLs and sends the
 * record with Api.updatePaperInfo.
 */
package com.sollavio.apple.card.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jzvd.Jzvd;

import com.sollavio.apple.R;
import com.sollavio.apple.card.activity.AudioRecordActivity;
import com.sollavio.apple.card.activity.BannerManagerActivity;
import com.sollavio.apple.card.activity.TextEditActivity;
import com.sollavio.apple.card.model.FileType;
import com.sollavio.apple.card.model.FolderType;
import com.sollavio.apple.card.model.OssResult;
import com.sollavio.apple.card.model.PaperInfo;
import com.sollavio.apple.card.model.RichInfo;
import com.sollavio.apple.card.model.RichInfoType;
import com.sollavio.apple.card.model.RichText;
import com.sollavio.apple.card.model.Status;
import com.sollavio.apple.card.model.Type;
import com.sollavio.apple.card.model.ViewType;
import com.sollavio.apple.card.utils.BackClickListener;
import com.sollavio.apple.card.utils.DataChangedListener;
import com.sollavio.apple.card.utils.MenuClickListener;
import com.sollavio.apple.card.utils.OptListener;
import com.sollavio.apple.card.utils.OssClient;
import com.sollavio.apple.card.utils.OssListener;
import com.sollavio.apple.card.utils.RichInfoEditAdapter;
import com.sollavio.apple.card.utils.RichTextDialog;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.view.BannerConfig;
import com.sollavio.apple.view.ItemChooseDialog;
import com.sollavio.base.ui.fragment.BaseFragment;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.ui.widget.HLineDivider;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.ui.widget.NoticeDialog;
import com.sollavio.base.utils.ParamsUtil;
import com.sollavio.base.utils.ScreenUtil;
import com.sollavio.base.utils.ThreadManager;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.google.gson.Gson;

import io.rong.imkit.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public abstract class PaperInfoEditBaseFragment extends BaseFragment {

    /**
     * Header view shown as the adapter's first row. It is never assigned in this class, so a
     * subclass must set it before initView runs, because initMenuView reads it at once.
     */
    protected View head;

    /**
     * Request codes for startActivityForResult. All eleven values differ, so exactly one fixed
     * branch of onActivityResult matches each. The two protected ones can also be used by
     * subclasses to start the audio link editor and the QR code picker.
     */
    protected int request_code_AudioInput_Rich = 990;
    protected int request_code_ImageChoose_QrCode = 991;
    private int request_code_Banner = 999;
    private int request_code_ImageTake_Logo = 998;
    private int request_code_ImageChoose_Logo = 997;
    private int request_code_ImageTake_Rich = 996;
    private int request_code_ImageChoose_Rich = 995;
    private int request_code_AudioChoose_Rich = 994;
    private int request_code_AudioRecorder_Rich = 989;
    private int request_code_VideoChoose_Rich = 993;
    private int request_code_VideoInput_Rich = 992;

    /**
     * Set in onAttach. The dialogs, pickers, Luban and MediaUtils calls below all take this
     * context.
     */
    protected Context context;
    /**
     * Same object as this. It is kept so anonymous listeners can pass the fragment to MediaUtils
     * and startActivityForResult.
     */
    protected PaperInfoEditBaseFragment fragment;
    protected HeadBar headBar;
    RecyclerView recycler;

    protected ImageView ivCover;
    private ViewGroup bannerContainer;
    protected PaperInfo paperInfo;
    private View bannerOpt;

    private ProgressDialog progressDialog;
    /**
     * Half the screen width in pixels, computed in initMenuView; a 1080 px wide screen gives 540.
     * It sizes both the banner layout and the BannerView added to the container.
     */
    private int bannerHeight;

    private MenuClickListener menuClickListener;
    protected BackClickListener backClickListener;
    private RichInfoEditAdapter adapter;
    private DataChangedListener<PaperInfo> dataChangedListener;
    private BannerConfig bannerConfig;
    private BannerConfig.BannerView bannerView;

    private OptListener optListener;
    /**
     * Camera output file, set just before a camera intent starts. The logo and rich-image camera
     * paths share it, so the latest launch decides which file the next camera result reads.
     */
    private File tempImageFile;

    /**
     * Main-looper handler that brings background results back to the UI thread and delays the
     * scroll in recyclerMove.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Keeps the attach context and a self reference before any view code runs.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        fragment = this;
    }

    /**
     * Wires the title bar, the list, the header menu and the OptListener. Order matters:
     * initMenuView needs head, and optListener must exist before initData calls initAdapter, which
     * hands it to the adapter.
     */
    @Override
    public void initView(View view) {

        headBar = view.findViewById(R.id.headBar);
        // Title bar color comes from a theme attribute, so it follows the current custom style.
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));

        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        recycler = view.findViewById(R.id.recycler);

        // Vertical layout manager whose canScrollVertically always returns true.
        LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        recycler.setLayoutManager(manager);
        recycler.addItemDecoration(new HLineDivider(Color.parseColor("#ffffff"), 5.0f));

        recycler.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            // When a row leaves the window, playback is reset if that row's player holds the URL
            // now playing, so a video scrolled off screen stops. It is left alone when the current
            // player's screen state is 2.
            @Override
            public void onChildViewDetachedFromWindow(View view) {
                showLog("onChildViewDetachedFromWindow");
                //释放掉view
                Jzvd jzvd = view.findViewById(R.id.videoView);
                if (jzvd != null && Jzvd.CURRENT_JZVD != null &&
                        jzvd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl())) {
                    if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.currentScreen != 2) {
                        Jzvd.resetAllVideos();
                    }
                }

            }
        });

        initMenuView(view);
        initInfoView(view);

        bannerConfig = new BannerConfig(ImageView.ScaleType.CENTER_CROP);

        // Callbacks the adapter fires for its add, move and delete controls. Each insert, move and
        // delete works on adapter.getDataOptPosition(), a data index; the adapter row for data
        // index i is i + 1, as every notify call here adds one for the header row.
        optListener = new OptListener() {
            @Override
            public void addClick() {
                recyclerMove();
            }

            @Override
            public void imageAdd() {
                // Offers camera or gallery. The camera needs storage and camera permission, the
                // gallery only storage; on denial a dialog asks the user to grant them in
                // settings. Results arrive under the Rich image request codes.
                new ItemChooseDialog(context, "拍照", "从相册选择", new ItemChooseDialog.ClickListener() {
                    @Override
                    public void click(BaseDialog dialog, int position) {
                        dialog.dismiss();
                        if (position == 0) {
                            // 相机
                            PermissionUtils.permission("STORAGE", "CAMERA").callback(new PermissionUtils.SingleCallback() {
                                @Override
                                public void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) {
                                    if (isAllGranted) {
                                        // A fresh temp file per launch; onActivityResult reads the
                                        // photo from this same field.
                                        tempImageFile = MediaUtils.getTempImageFile(context);
                                        MediaUtils.takeImage(fragment, tempImageFile, request_code_ImageTake_Rich);
                                    } else {
                                        SpannableStringBuilder builder = SpanUtils.with(null)
                                                .append("盾生活").setForegroundColor(Color.parseColor("#5194EB"))
                                                .append("需要打开文件存储、照相机等权限\r\n是否前往设置打开?").setForegroundColor(Color.parseColor("#333333")).create();
                                        showPermissionDialog(99, builder);
                                    }
                                }
                            }).request();
                        } else if (position == 1) {
                            PermissionUtils.permission("STORAGE").callback(new PermissionUtils.SingleCallback() {
                                @Override
                                public void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) {
                                    if (isAllGranted) {
                                        MediaUtils.chooseImage(fragment, request_code_ImageChoose_Rich);
                                    } else {
                                        SpannableStringBuilder builder = SpanUtils.with(null)
                                                .append("盾生活").setForegroundColor(Color.parseColor("#5194EB"))
                                                .append("需要打开文件存储权限\r\n是否前往设置打开?").setForegroundColor(Color.parseColor("#333333")).create();
                                        showPermissionDialog(99, builder);
                                    }
                                }
                            }).request();
                        }
                    }
                }).show();
            }

            @Override
            public void textAdd() {
                // Text items are written in a dialog: enter hands the RichText to insertText,
                // cancel adds nothing.
                RichTextDialog dialog = new RichTextDialog(context);
                dialog.setOnResultListener(new RichTextDialog.ResultListener() {
                    @Override
                    public void enter(RichText richText) {
                        insertText(richText);
                    }

                    @Override
                    public void cancel() {

                    }
                });
                dialog.show();
            }

            @Override
            public void videoAdd() {
                // Position 0 opens the video picker, position 1 the link editor; both results end
                // in addRichInfo with typeVideo.
                new ItemChooseDialog(context, "视频库", "视频链接", new ItemChooseDialog.ClickListener() {
                    @Override
                    public void click(BaseDialog dialog, int position) {
                        dialog.dismiss();
                        if (position == 0) {
                            MediaUtils.chooseVideo(fragment, request_code_VideoChoose_Rich);
                        } else if (position == 1) {
                            TextEditActivity.comeIn(fragment, request_code_VideoInput_Rich, "视频链接");
                        }
                    }
                }).show();
            }

            @Override
            public void audioAdd() {
                // Position 0 opens a second dialog that chooses between the audio picker and the
                // recorder; position 1 opens the link editor.
                new ItemChooseDialog(context, "音频库", "音频链接", new ItemChooseDialog.ClickListener() {
                    @Override
                    public void click(BaseDialog dialog, int position) {
                        dialog.dismiss();
                        if (position == 0) {
                            new ItemChooseDialog(fragment.getContext(), "选择内容", "录音", new ItemChooseDialog.ClickListener() {
                                @Override
                                public void click(BaseDialog dialog, int position) {
                                    dialog.dismiss();
                                    if (position == 0) {
                                        MediaUtils.chooseAudio(fragment, request_code_AudioChoose_Rich);
                                    } else if (position == 1) {
                                        Intent intent = new Intent(fragment.getContext(), AudioRecordActivity.class);
                                        // The recorder starts only when some activity resolves the
                                        // intent; otherwise the tap does nothing.
                                        if (intent.resolveActivity(fragment.getContext().getPackageManager()) != null) {
                                            fragment.startActivityForResult(intent, request_code_AudioRecorder_Rich);
                                        }
                                    }
                                }
                            }).show();

                        } else if (position == 1) {
                            TextEditActivity.comeIn(fragment, request_code_AudioInput_Rich, "音频链接");
                        }
                    }
                }).show();
            }

            @Override
            public void delete() {
                // Deletes after confirmation. Example: with getDataOptPosition() at 2, multiMedia
                // item 2 is removed, adapter row 3 is reported gone, and rows from 3 onward are
                // refreshed so later rows rebind.
                new NoticeDialog(context).setMessage("确认删除当前资料文件？").setCancelClickListener(new NoticeDialog.ClickListener() {
                    @Override
                    public void click(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                }).setEnterClickListener(new NoticeDialog.ClickListener() {
                    @Override
                    public void click(BaseDialog dialog) {
                        dialog.dismiss();
                        paperInfo.multiMedia.remove(adapter.getDataOptPosition());
                        adapter.notifyItemRemoved(adapter.getDataOptPosition() + 1);
                        adapter.notifyItemRangeChanged(adapter.getDataOptPosition() + 1, adapter.getItemCount());
                    }
                }).show();
            }

            @Override
            public void up() {
                // Swaps the item with the one above. Example: at position 3, items 3 and 2 trade
                // places and the refresh starts at row 3, which now shows data item 2, so both
                // moved rows rebind. Needs a position of at least 1, since Collections.swap throws
                // for index -1.
                Collections.swap(paperInfo.multiMedia, adapter.getDataOptPosition(), adapter.getDataOptPosition() - 1);
                adapter.notifyItemRangeChanged(adapter.getDataOptPosition() - 1 + 1, adapter.getItemCount());
            }

            @Override
            public void down() {
                // Swaps the item with the one below. Example: at position 3, items 3 and 4 trade
                // places and rows from 4 (data item 3) onward are refreshed, which covers row 5
                // too. Needs a position below the last index.
                Collections.swap(paperInfo.multiMedia, adapter.getDataOptPosition(), adapter.getDataOptPosition() + 1);
                adapter.notifyItemRangeChanged(adapter.getDataOptPosition() + 1, adapter.getItemCount());
            }
        };
    }

    /**
     * Scrolls the list down by 80 dp, converted to pixels, 200 ms later on the main looper. Called
     * after the add control is tapped and after each insert, which has already scrolled the new
     * row into view.
     */
    private void recyclerMove() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recycler.scrollBy(0, ScreenUtil.dip2px(80));
            }
        }, 200);
    }

    /**
     * Starts the subclass load once the view exists. Edit actions read paperInfo and adapter, so
     * they rely on initData having run first.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    /**
     * Sizes the header, finds the banner and menu views and routes each click to a private
     * handler. btSave is looked up in the fragment view, not in head.
     */
    protected void initMenuView(View view) {
        // The header is shown as a list row, so it needs RecyclerView.LayoutParams: full width,
        // wrapped height.
        head.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View bannerLayout = head.findViewById(R.id.bannerLayout);
        bannerContainer = head.findViewById(R.id.bannerContainer);
        ivCover = head.findViewById(R.id.ivCover);
        bannerHeight = (int) (ScreenUtil.getScreenWidth(context) * 0.5f);
        bannerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));

        View menuPerson = head.findViewById(R.id.menuPerson);
        View menuDynamic = head.findViewById(R.id.menuDynamic);
        View menuCo = head.findViewById(R.id.menuCo);
        View menuShare = head.findViewById(R.id.menuShare);
        View btSave = view.findViewById(R.id.btSave);
        bannerOpt = head.findViewById(R.id.bannerOpt);

        bannerOpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBannerOptClicked();
            }
        });
        menuPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuPersonClicked();
            }
        });
        menuDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuDynamicClicked();
            }
        });
        menuCo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuCoClicked();
            }
        });
        menuShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuShareClicked();
            }
        });
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtSaveClicked();
            }
        });
    }

    /**
     * 在base里只对数据处理
     * 子类需要对表头显示处理
     */
    protected void initData(final PaperInfo paperInfo) {
        // Stores the record, then replaces null banner and multiMedia lists with empty ones, so
        // the banner view, the adapter and the index code can use them without null checks. The
        // banner view and adapter are built over these list objects.
        this.paperInfo = paperInfo;

        if (paperInfo.banner == null) {
            paperInfo.banner = new ArrayList<>();
        }

        if (paperInfo.multiMedia == null) {
            paperInfo.multiMedia = new ArrayList<>();
        }

        // Order: banner and info fill the header, initAdapter binds the list, and initRichCover
        // then fills missing covers and durations in the background.
        initBanner();
        initInfo();
        initAdapter();
        initRichCover();
    }

    /**
     * Shows the carousel from paperInfo.banner. For an empty list, the subclass shows its
     * placeholder and any existing BannerView is paused and removed. Otherwise the view is built
     * once and added to the container if it is not already there.
     */
    private void initBanner() {
        if (paperInfo.banner.isEmpty()) {
            initBannerPlaceHolder();
            if (bannerView != null) {
                bannerView.pausePlay();
                bannerContainer.removeView(bannerView);
            }
            return;
        }
        if (bannerView == null) {
            // The view is created over the paperInfo.banner list itself, so the banner result
            // branch refills that list in place instead of replacing it.
            bannerView = bannerConfig.new BannerView<>(context, paperInfo.banner);
            bannerView.setOnItemClickListener(new BannerConfig.OnItemClickListener() {
                @Override
                public void onItemClick(int position, BannerConfig.Banner banner) {

                }
            });
        }
        // Looks for a BannerView among the container's children, so a repeat call does not add it
        // twice.
        boolean viewInParend = false;
        int childCount = bannerContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = bannerContainer.getChildAt(i);
            if (childAt instanceof BannerConfig.BannerView) {
                viewInParend = true;
                break;
            }
        }
        if (!viewInParend) {
            // Android throws IllegalStateException when a view that still has a parent is added,
            // so it is detached first.
            ViewParent parent = bannerView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(bannerView);
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
            bannerContainer.addView(bannerView, layoutParams);
        }
        // Every call refreshes from the current list and restarts auto play, including the first.
        bannerView.notifyDataSetChanged();
        bannerView.autoPlay();
        bannerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Subclass shows its placeholder when the banner list is empty.
     */
    protected abstract void initBannerPlaceHolder();

    /**
     * Subclass renders the PaperInfo fields into the header. It is called again after each field,
     * logo or QR code change.
     */
    protected abstract void initInfo();

    /**
     * Adds a text item whose remark is the RichText as JSON from Gson. It is inserted at
     * getDataOptPosition() like addRichInfo, but no cover work starts, since text has no cover or
     * duration.
     */
    private void insertText(RichText richText) {
        RichInfo richInfo = new RichInfo();
        // mediaType: 1视频 2图片 3音频 4文字
        richInfo.mediaType = RichInfoType.typeText;
        String remark = new Gson().toJson(richText);
        richInfo.remark = remark;
        Log.e("Tag", remark);
        // Inserts at the data index and reports the row as index plus one. Example: position 2
        // puts the item at multiMedia[2], announces row 3 inserted, then rebinds rows from 3 on.
        paperInfo.multiMedia.add(adapter.getDataOptPosition(), richInfo);
        adapter.notifyItemInserted(adapter.getDataOptPosition() + 1);
        adapter.notifyItemRangeChanged(adapter.getDataOptPosition() + 1, adapter.getItemCount());
        recycler.scrollToPosition(adapter.getDataOptPosition() + 1);
        recyclerMove();
    }

    /**
     * Fills missing video covers and audio durations on a pool thread. It walks a copy of
     * multiMedia so the real list can change on the UI thread meanwhile; the copy holds the same
     * RichInfo objects, so fields set here appear in the real list. Items with a cover or a
     * nonzero duration are skipped, so repeat calls only handle new items.
     */
    private void initRichCover() {
        final List<RichInfo> items = new ArrayList<>(paperInfo.multiMedia);
        ThreadManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < items.size(); i++) {
                    final RichInfo richInfo = items.get(i);
                    if (richInfo.mediaType == RichInfoType.typeVideo) {
                        // Only a video with a path and no cover yet is handled. When
                        // MediaUtils.getBitmap returns null, the item stays without a cover and no
                        // row is refreshed.
                        if (!TextUtils.isEmpty(richInfo.pathUrl) && TextUtils.isEmpty(richInfo.imgPath)) {
                            Bitmap bitmap = MediaUtils.getBitmap(richInfo.pathUrl);
                            if (bitmap != null) {
                                // The field is written off the main thread. The adapter is only
                                // told on the main looper, at the row where the item stands then.
                                richInfo.imgPath = MediaUtils.tempImage(context, bitmap);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int index = paperInfo.multiMedia.indexOf(richInfo);
                                        if (adapter != null && index >= 0) {
                                            adapter.notifyItemChanged(index + 1);
                                        }
                                    }
                                });
                            }
                        }
                    } else if (richInfo.mediaType == RichInfoType.typeAudio) {
                        // Audio needs a path and a zero duration. Whatever MediaUtils.getDuration
                        // returns is stored, then the row is refreshed.
                        if (!TextUtils.isEmpty(richInfo.pathUrl) && richInfo.duration == 0) {
                            richInfo.duration = MediaUtils.getDuration(richInfo.pathUrl);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The index is looked up again on the main thread because the
                                    // item may have moved or been deleted; -1 means it is gone and
                                    // no row is refreshed.
                                    int index = paperInfo.multiMedia.indexOf(richInfo);
                                    if (adapter != null && index >= 0) {
                                        adapter.notifyItemChanged(index + 1);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * The adapter is created only on the first call, with head as its first row and multiMedia as
     * its data, and receives optListener. Later calls only refresh all rows.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new RichInfoEditAdapter(context, head, paperInfo.multiMedia);
            adapter.setOptListener(optListener);
            recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Empty hook for subclasses to find their info views; called from initView after initMenuView.
     */
    protected void initInfoView(View view) {

    }

    /**
     * Subclass obtains the PaperInfo to edit; started from onViewCreated.
     */
    protected abstract void loadData();

    /**
     * Opens the banner manager with the whole record. Its result comes back under
     * request_code_Banner and changes only the banner list.
     */
    private void onBannerOptClicked() {
        Intent intent = new Intent(context, BannerManagerActivity.class);
        intent.putExtra("paperInfo", paperInfo);
        startActivityForResult(intent, request_code_Banner);
    }

    /**
     * Each menu handler forwards its ViewType to the listener; without a listener the tap does
     * nothing.
     */
    private void onMenuPersonClicked() {
        if (null != menuClickListener) {
            menuClickListener.menuClick(ViewType.Edit_Person);
        }
    }

    private void onMenuDynamicClicked() {
        if (null != menuClickListener) {
            menuClickListener.menuClick(ViewType.Edit_Dynamic);
        }
    }

    private void onMenuCoClicked() {
        if (null != menuClickListener) {
            menuClickListener.menuClick(ViewType.Edit_Company);
        }
    }

    private void onMenuShareClicked() {
        if (null != menuClickListener) {
            menuClickListener.menuClick(ViewType.Edit_Share);
        }
    }

    /**
     * Saves in two steps: first the file paths are uploaded through OssClient, then the record
     * with the returned URLs is posted through Api.updatePaperInfo. The progress dialog is made
     * once, reused on later saves, and dismissed on each failure and finish path.
     */
    private void onBtSaveClicked() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage("正在保存...");
        progressDialog.show();
        // Each entry names a result key, a file type and a path. Logo and QR code use fixed keys,
        // and rich items use their list index. Example: multiMedia [text, video, image] yields key
        // 1 as Video and key 1 as Image for the video and its cover, plus key 2 as Image; text
        // adds nothing.
        List paramsList = new ArrayList<>();
        paramsList.add(ParamsUtil.getInstance().create("ivLogo", FileType.Image, paperInfo.headPicture));
        paramsList.add(ParamsUtil.getInstance().create("ivQrCode", FileType.Image, paperInfo.weChatCode));
        // The keys are list indices at this moment and are read back by index in the callback, so
        // the list must keep its order until then.
        for (int i = 0; i < paperInfo.multiMedia.size(); i++) {
            RichInfo richInfo = paperInfo.multiMedia.get(i);
            if (richInfo.mediaType == RichInfoType.typeVideo) {
                paramsList.add(ParamsUtil.getInstance().create(String.valueOf(i), FileType.Video, richInfo.pathUrl));
                paramsList.add(ParamsUtil.getInstance().create(String.valueOf(i), FileType.Image, richInfo.imgPath));
            } else if (richInfo.mediaType == RichInfoType.typeImage) {
                paramsList.add(ParamsUtil.getInstance().create(String.valueOf(i), FileType.Image, richInfo.pathUrl));
            } else if (richInfo.mediaType == RichInfoType.typeAudio) {
                paramsList.add(ParamsUtil.getInstance().create(String.valueOf(i), FileType.Audio, richInfo.pathUrl));
            }
        }

        // The callback gets one result map per file type, keyed as built above, so a video's two
        // entries with the same key land in different maps.
        OssClient.getInstance().update(FolderType.Card, paramsList, new OssListener() {
            @Override
            public void onComplete(Map<String, OssResult> videoMap, Map<String, OssResult> imageMap, Map<String, OssResult> audioMap) {
                Log.e("TAG", "set    quanbu tijiao wancheng");
                Log.e("TAG", "video      " + videoMap);
                Log.e("TAG", "image      " + imageMap);
                Log.e("TAG", "audio      " + audioMap);

                // A failed upload stops the save, so no local path is sent. A result is used when
                // it succeeded or was skipped, and either way its ossUrl is taken; a field with no
                // path has no result and stays as it is.
                for (Map<String, OssResult> results : Arrays.asList(videoMap, imageMap, audioMap)) {
                    for (OssResult result : results.values()) {
                        if (result.status != Status.Success && result.status != Status.Skip) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            showToast("保存失败");
                            return;
                        }
                    }
                }
                OssResult ossResult;
                ossResult = imageMap.get("ivLogo");
                if (ossResult != null && (ossResult.status == Status.Success || ossResult.status == Status.Skip)) {
                    paperInfo.headPicture = ossResult.ossUrl;
                }

                ossResult = imageMap.get("ivQrCode");
                if (ossResult != null && (ossResult.status == Status.Success || ossResult.status == Status.Skip)) {
                    paperInfo.weChatCode = ossResult.ossUrl;
                }

                // Walks the items in the same order as when the params were built, so index i
                // finds the results for item i; text items have none.
                for (int i = 0; i < paperInfo.multiMedia.size(); i++) {
                    RichInfo richInfo = paperInfo.multiMedia.get(i);
                    if (richInfo.mediaType == RichInfoType.typeVideo) {
                        // A video reads the same key from two maps: its URL from videoMap and its
                        // cover from imageMap.
                        OssResult videoResult = videoMap.get(String.valueOf(i));
                        OssResult imageResult = imageMap.get(String.valueOf(i));
                        if (videoResult != null && (videoResult.status == Status.Success || videoResult.status == Status.Skip)) {
                            richInfo.pathUrl = videoResult.ossUrl;
                        }
                        if (imageResult != null && (imageResult.status == Status.Success || imageResult.status == Status.Skip)) {
                            richInfo.imgPath = imageResult.ossUrl;
                        }

                    } else if (richInfo.mediaType == RichInfoType.typeImage) {
                        OssResult imageResult = imageMap.get(String.valueOf(i));
                        if (imageResult != null && (imageResult.status == Status.Success || imageResult.status == Status.Skip)) {
                            richInfo.pathUrl = imageResult.ossUrl;
                        }
                    } else if (richInfo.mediaType == RichInfoType.typeAudio) {
                        OssResult audioResult = audioMap.get(String.valueOf(i));
                        if (audioResult != null && (audioResult.status == Status.Success || audioResult.status == Status.Skip)) {
                            richInfo.pathUrl = audioResult.ossUrl;
                        }
                    }
                }
                // Phone and token come from the signed-in user and travel with the record in the
                // update call.
                paperInfo.mobilePhone = UserInfoManger.getUserInfo().mobilePhone;
                paperInfo.token = UserInfoManger.getUserInfo().token;

                // The callback's paperInfo parameter shadows the field, hence the qualified this
                // below.
                Api.updatePaperInfo(paperInfo, new EntityOb<PaperInfo>(context) {
                    @Override
                    public void onDataDeal(boolean success, int code, PaperInfo paperInfo, String message) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (success) {
                            showToast("保存成功");
                            // After a successful save, the temp audio and image folders are
                            // deleted and then passed to MediaUtils.updateFile; the record now
                            // holds the ossUrl values rather than those local paths.
                            File tempAudioFolder = MediaUtils.getTempAudioFolder(context);
                            File tempImageFolder = MediaUtils.getTempImageFolder(context);
                            MediaUtils.deleteFile(tempAudioFolder);
                            MediaUtils.deleteFile(tempImageFolder);
                            MediaUtils.updateFile(context, tempAudioFolder);
                            MediaUtils.updateFile(context, tempImageFolder);
                            // The server's record replaces the local one only when a listener is
                            // set and the server returned one. The listener then gets the current
                            // record with true, while the banner branch reports false.
                            if (dataChangedListener != null) {
                                if (null != paperInfo) {
                                    PaperInfoEditBaseFragment.this.paperInfo = paperInfo;
                                }
                                dataChangedListener.dataChanged(PaperInfoEditBaseFragment.this.paperInfo, true);
                            }
                        } else {
                            showToast("保存失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Called from subclass code for the logo. It offers the same camera or gallery choice as
     * imageAdd, but the results use the Logo request codes and end in paperInfo.headPicture rather
     * than a new item.
     */
    protected void onIvLogoClicked() {
        new ItemChooseDialog(context, "拍照", "从相册选择", new ItemChooseDialog.ClickListener() {
            @Override
            public void click(BaseDialog dialog, int position) {
                dialog.dismiss();
                if (position == 0) {
                    // 相机
                    PermissionUtils.permission("STORAGE", "CAMERA").callback(new PermissionUtils.SingleCallback() {
                        @Override
                        public void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) {
                            if (isAllGranted) {
                                tempImageFile = MediaUtils.getTempImageFile(context);
                                MediaUtils.takeImage(fragment, tempImageFile, request_code_ImageTake_Logo);
                            } else {
                                SpannableStringBuilder builder = SpanUtils.with(null)
                                        .append("盾生活").setForegroundColor(Color.parseColor("#5194EB"))
                                        .append("需要打开文件存储、照相机等权限\r\n是否前往设置打开?").setForegroundColor(Color.parseColor("#333333")).create();
                                showPermissionDialog(99, builder);
                            }
                        }
                    }).request();
                } else if (position == 1) {
                    PermissionUtils.permission("STORAGE").callback(new PermissionUtils.SingleCallback() {
                        @Override
                        public void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) {
                            if (isAllGranted) {
                                MediaUtils.chooseImage(fragment, request_code_ImageChoose_Logo);
                            } else {
                                SpannableStringBuilder builder = SpanUtils.with(null)
                                        .append("盾生活").setForegroundColor(Color.parseColor("#5194EB"))
                                        .append("需要打开文件存储权限\r\n是否前往设置打开?").setForegroundColor(Color.parseColor("#333333")).create();
                                showPermissionDialog(99, builder);
                            }
                        }
                    }).request();
                }


            }
        }).show();
    }

    /**
     * On pause, stops the adapter's media player and every Jzvd video.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.releaseMediaPlayer();
        }
        Jzvd.resetAllVideos();
    }

    /**
     * The same release runs when the fragment is hidden; showing it again starts nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (adapter != null) {
                adapter.releaseMediaPlayer();
            }
            Jzvd.resetAllVideos();
        }
    }

    /**
     * Players are released before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.releaseMediaPlayer();
        }
        Jzvd.resetAllVideos();
        super.onDestroy();
    }

    /**
     * Routes each result by request code. Only RESULT_OK is handled, so a canceled picker changes
     * nothing. Images pass through Luban before they are stored; audio and video paths are stored
     * as given.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == request_code_ImageTake_Logo) {
                if (tempImageFile != null) {
                    final String path = tempImageFile.getAbsolutePath();
                    // Files at or under 1024 KB are not compressed, and the filter keeps empty
                    // paths and GIFs out of compression. A path is stored in every outcome: the
                    // compressed file on success, or the original path through onError.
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
                                public void onSuccess(File file) {
                                    if (file != null) {
                                        paperInfo.headPicture = file.getAbsolutePath();
                                        initInfo();
                                    } else {
                                        // A null file is treated as an error, so the original path
                                        // is kept.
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
                                    // Falls back to the uncompressed file; initInfo redraws the
                                    // header with it.
                                    paperInfo.headPicture = path;
                                    initInfo();
                                }
                            })
                            .load(path)     // 传入要压缩的图片
                            .launch();    // 启动压缩
                } else {
                    showToast("获取图片失败");
                }


            } else if (requestCode == request_code_ImageChoose_Logo) {
                // A gallery result carries a content URI, which MediaUtils.getRealFilePath turns
                // into a file path before compression.
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    final String path = MediaUtils.getRealFilePath(context, uri);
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
                                public void onSuccess(File file) {
                                    if (file != null) {
                                        paperInfo.headPicture = file.getAbsolutePath();
                                        initInfo();
                                    } else {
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
                                    paperInfo.headPicture = path;
                                    initInfo();
                                }
                            })
                            .load(path)     // 传入要压缩的图片
                            .launch();    // 启动压缩
                } else {
                    showToast("获取图片失败");
                }


            } else if (requestCode == request_code_ImageTake_Rich) {
                // Rich camera image: same compression as the logo, but the result is inserted as a
                // new image item.
                if (tempImageFile != null) {
                    final String path = tempImageFile.getAbsolutePath();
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
                                public void onSuccess(File file) {
                                    if (file != null) {
                                        addRichInfo(file.getAbsolutePath(), RichInfoType.typeImage);
                                    } else {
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
                                    addRichInfo(path, RichInfoType.typeImage);
                                }
                            })
                            .load(path)     // 传入要压缩的图片
                            .launch();    // 启动压缩
                } else {
                    showToast("获取图片失败");
                }
            } else if (requestCode == request_code_ImageChoose_Rich) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    final String path = MediaUtils.getRealFilePath(context, uri);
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
                                public void onSuccess(File file) {
                                    if (file != null) {
                                        addRichInfo(file.getAbsolutePath(), RichInfoType.typeImage);
                                    } else {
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
                                    addRichInfo(path, RichInfoType.typeImage);
                                }
                            })
                            .load(path)     // 传入要压缩的图片
                            .launch();    // 启动压缩
                } else {
                    showToast("获取图片失败");
                }
            } else if (requestCode == request_code_AudioChoose_Rich) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    String path = MediaUtils.getRealFilePath(context, uri);
                    // An empty path from the chooser gives a toast and inserts nothing.
                    if (isNotEmpty(path)) {
                        addRichInfo(path, RichInfoType.typeAudio);
                    } else {
                        showToast("获取音频失败");
                    }
                }
            } else if (requestCode == request_code_AudioRecorder_Rich) {
                // The recorder returns its file path in the data extra.
                if (data != null) {
                    String path = data.getStringExtra("data");
                    if (isNotEmpty(path)) {
                        addRichInfo(path, RichInfoType.typeAudio);
                    } else {
                        showToast("获取音频失败");
                    }
                }
            } else if (requestCode == request_code_AudioInput_Rich) {
                // The link editor returns the typed URL in the data extra; an empty one is dropped
                // without a toast.
                if (data != null) {
                    String path = data.getStringExtra("data");
                    if (isNotEmpty(path)) {
                        addRichInfo(path, RichInfoType.typeAudio);
                    }
                }
            } else if (requestCode == request_code_VideoChoose_Rich) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    String path = MediaUtils.getRealFilePath(context, uri);
                    if (isNotEmpty(path)) {
                        addRichInfo(path, RichInfoType.typeVideo);
                    } else {
                        showToast("获取视频失败");
                    }
                }
            } else if (requestCode == request_code_VideoInput_Rich) {
                if (data != null) {
                    String path = data.getStringExtra("data");
                    if (isNotEmpty(path)) {
                        addRichInfo(path, RichInfoType.typeVideo);
                    }
                }
            } else if (requestCode == request_code_ImageChoose_QrCode) {
                // Same as the logo gallery path, but the result goes to paperInfo.weChatCode.
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    final String path = MediaUtils.getRealFilePath(context, uri);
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
                                public void onSuccess(File file) {
                                    if (file != null) {
                                        paperInfo.weChatCode = file.getAbsolutePath();
                                        initInfo();
                                    } else {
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
                                    paperInfo.weChatCode = path;
                                    initInfo();
                                }
                            })
                            .load(path)     // 传入要压缩的图片
                            .launch();    // 启动压缩
                } else {
                    showToast("获取图片失败");
                }

            } else if (requestCode == request_code_Banner) {
                if (data != null) {
                    // instanceof also rejects a missing extra, so a null result leaves the banner
                    // untouched.
                    Parcelable parcelable = data.getParcelableExtra("paperInfo");
                    if (parcelable instanceof PaperInfo) {
                        PaperInfo paperInfo = (PaperInfo) parcelable;
                        // Only the returned banner list is taken. It is copied into the existing
                        // list so the BannerView built over that list sees the change; a null
                        // returned list empties it.
                        this.paperInfo.banner.clear();
                        if (paperInfo.banner != null) {
                            this.paperInfo.banner.addAll(paperInfo.banner);
                        }
                        initBanner();
                        if (dataChangedListener != null) {
                            dataChangedListener.dataChanged(this.paperInfo, false);
                        }
                    }
                }
            } else if (requestCode == Type.Person_Name.code ||
                    requestCode == Type.Person_Sign.code ||
                    requestCode == Type.Person_Phone.code ||
                    requestCode == Type.Person_WX.code ||
                    requestCode == Type.Person_Email.code ||

                    requestCode == Type.Company_Name.code ||
                    requestCode == Type.Company_Address.code ||
                    requestCode == Type.Company_Phone.code ||
                    requestCode == Type.Company_Web.code) {
                // For field editor results, the data extra goes to the field matching the request
                // code; a missing extra writes null, then initInfo redraws. These codes are
                // checked after the fixed request codes above, so a Type code equal to one of
                // those would never reach here.
                if (data != null) {
                    String result = data.getStringExtra("data");
                    if (requestCode == Type.Person_Name.code) {
                        paperInfo.userName = result;
                    } else if (requestCode == Type.Person_Sign.code) {
                        paperInfo.signature = result;
                    } else if (requestCode == Type.Person_Phone.code) {
                        paperInfo.cardPhone = result;
                    } else if (requestCode == Type.Person_WX.code) {
                        paperInfo.weChat = result;
                    } else if (requestCode == Type.Person_Email.code) {
                        paperInfo.email = result;
                    }

                    else if (requestCode == Type.Company_Name.code) {
                        paperInfo.corporateName = result;
                    } else if (requestCode == Type.Company_Address.code) {
                        paperInfo.corporateAddress = result;
                    } else if (requestCode == Type.Company_Phone.code) {
                        paperInfo.tel = result;
                    } else if (requestCode == Type.Company_Web.code) {
                        paperInfo.website = result;
                    }
                    initInfo();
                }
            }
        }
    }

    /**
     * Inserts a media item holding a local path or a link at getDataOptPosition(), refreshes rows
     * from the new one down and scrolls to it. initRichCover then gives a new video its cover and
     * a new audio item its duration.
     */
    private void addRichInfo(String path, int mediaType) {
        RichInfo richInfo = new RichInfo();
        richInfo.pathUrl = path;
        richInfo.mediaType = mediaType;
        paperInfo.multiMedia.add(adapter.getDataOptPosition(), richInfo);
        adapter.notifyItemInserted(adapter.getDataOptPosition() + 1);
        adapter.notifyItemRangeChanged(adapter.getDataOptPosition() + 1, adapter.getItemCount());
        recycler.scrollToPosition(adapter.getDataOptPosition() + 1);
        recyclerMove();
        initRichCover();
    }

    /**
     * Text for a header field. With no record yet, it returns a prompt made of a fixed prefix and
     * type.hint; with a record but empty content, the bare hint; otherwise the content itself.
     * Example: paperInfo set and content null returns type.hint.
     */
    protected String textOrHint(String content, Type type) {
        if (paperInfo == null) {
            return "请输入" + type.hint;
        } else if (TextUtils.isEmpty(content)) {
            return type.hint;
        }
        return content;
    }

    /**
     * Listener setters. The menu and data listeners are null-checked wherever they are used, so
     * leaving them unset only skips those calls.
     */
    public void setOnMenuClickListener(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public void setOnBackClickListener(BackClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    public void setOnDataChangedListener(DataChangedListener<PaperInfo> dataChangedListener) {
        this.dataChangedListener = dataChangedListener;
    }
}
