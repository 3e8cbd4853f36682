/*
 * Shows a read-only full-screen pager of image URLs with dot indicators. Tapping an image closes
 * the screen, and long-pressing a loaded image offers forward, collect and save. onCreate reads
 * the URL list, start index, user name and creation time from the Intent; the name and time are
 * later sent by the collect request. Each page loads with Glide, and its long-press handler is
 * attached only when the image is ready and removed whenever a load starts. Save and forward both
 * fetch the URL as a File through downloadOnly, copy it to a temp image file, and then either
 * register it with the media scanner or open the forward screen with an ImageMessage.
 */
package com.sollavio.apple.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.ForWardActivity;
import com.sollavio.apple.circle.view.BottomChooseDialog;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.utils.ScreenUtil;
import com.sollavio.base.utils.ToastManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import io.rong.imkit.MediaUtils;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片查看界面
 */

public class ImagePagerViewActivity extends BaseActivity {
    private static final String extra_imageList = "extra_imageList";
    private static final String extra_dataTime = "extra_dataTime";
    private static final String extra_position = "extra_position";
    private static final String extra_userId = "extra_userId";
    private static final String extra_userName = "extra_userName";
    /**
     * The URL list, shared by reference with the adapter and used for the dot count.
     */
    private ArrayList<String> allList = new ArrayList();
    private ViewPager viewPager;
    private ImageAdapter mAdapter;
    private int selectedIndex;
    /**
     * Creation time from the Intent, defaulting to 0; only the collect request uses it.
     */
    private long dataTime;
    private LinearLayout dotContainer;
    /**
     * Dot diameter in pixels, converted from 8dp, also used to derive the dot margins.
     */
    private int dotSize;
    private View vTitle;
    private String targetId;
    private String targetName;

    /**
     * Launched with plain startActivity, so nothing is returned to the caller.
     */
    public static void startImagePagerActivity(Context context, String userId, String userName, long createTime, ArrayList<String> imgUrls,
                                               int position) {
        Intent intent = new Intent(context, ImagePagerViewActivity.class);
        intent.putStringArrayListExtra(extra_imageList, imgUrls);
        intent.putExtra(extra_position, position);
        intent.putExtra(extra_userId, userId);
        intent.putExtra(extra_userName, userName);
        intent.putExtra(extra_dataTime, createTime);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_imagepager);
        vTitle = findViewById(R.id.vTitle);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        dotContainer = (LinearLayout) findViewById(R.id.dotContainer);
        // The title bar is hidden on this screen; the dots show the position instead.
        vTitle.setVisibility(View.GONE);
        dotSize = ScreenUtil.dip2px(8);
        Intent intent = getIntent();
        targetId = intent.getStringExtra(extra_userId);
        targetName = intent.getStringExtra(extra_userName);
        dataTime = intent.getLongExtra(extra_dataTime,0);
        selectedIndex = intent.getIntExtra(extra_position, 0);
        ArrayList<String> imgUrls = intent.getStringArrayListExtra(extra_imageList);
        if (imgUrls != null) {
            allList.addAll(imgUrls);
        }
        mAdapter = new ImageAdapter(context, allList);
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedIndex = position;
                updateDot();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // addDotListView runs after the start index is set, so the dot for selectedIndex starts
        // out selected even if no page-selected event fires.
        viewPager.setCurrentItem(selectedIndex);
        addDotListView();
    }

    /**
     * Marks only the dot whose index equals selectedIndex as selected; with no dots (one image)
     * the loop does nothing.
     */
    private void updateDot() {
        int childCount = dotContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = dotContainer.getChildAt(i);
            view.setSelected(i == selectedIndex);
        }
    }

    /**
     * Clears old dots first so a repeat call does not duplicate them, and shows none for zero or
     * one image. Example: with 3 images and an 8dp dot size, each dot is 8dp square with 4dp
     * margins on each side, so each takes 16dp of the row.
     */
    private void addDotListView() {
        dotContainer.removeAllViews();
        if (allList.size() <= 1) {
            return;
        }
        for (int i = 0; i < allList.size(); i++) {
            View view = new View(this);
            // The selector background changes the dot's look by its selected state, which
            // updateDot toggles.
            view.setBackgroundResource(R.drawable.selector_guide_bg);
            view.setSelected(i == selectedIndex);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            layoutParams.setMargins(dotSize / 2, 0, dotSize / 2, 0);
            dotContainer.addView(view, layoutParams);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private class ExitListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * Non-static, unlike the pager in the edit screen, so the page listeners it creates can call
     * the activity's save, forward and collect.
     */
    private class ImageAdapter extends PagerAdapter {

        private ArrayList<String> allImages;
        private final LayoutInflater inflater;
        private final Context context;

        public ImageAdapter(Context context, ArrayList<String> allImages) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.allImages = allImages;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Final so the Glide target and SaveListener can capture the URL of this page.
            final String imgUrl = allImages.get(position);
            View v = inflater.inflate(R.layout.item_pager_image, view, false);
            final ImageView imageView = (ImageView) v.findViewById(R.id.image);
            final ProgressBar loading = new ProgressBar(context);
            FrameLayout.LayoutParams loadingLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingLayoutParams.gravity = Gravity.CENTER;
            loading.setLayoutParams(loadingLayoutParams);
            ((FrameLayout) v).addView(loading);
            // A short tap anywhere on the image leaves the screen through onBackPressed.
            imageView.setOnClickListener(new ExitListener());
            Glide.with(context).load(imgUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存全尺寸
                    .thumbnail(0.5f)
                    .placeholder(R.color.base_F2F2F2)
                    .error(R.color.base_F2F2F2)
                    .into(new DrawableImageViewTarget(imageView) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            loading.setVisibility(View.VISIBLE);
                            // The long-press menu is removed while a load runs, and it stays off
                            // if the load fails, so it only works on an image that has loaded.
                            imageView.setOnLongClickListener(null);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            loading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            super.onResourceReady(resource, transition);
                            loading.setVisibility(View.GONE);
                            // The menu is attached only when the image has loaded, bound to this
                            // page's URL.
                            imageView.setOnLongClickListener(new SaveListener(imgUrl));
                        }
                    });
            // Unlike the edit screen, the page is appended at the end of the pager's children.
            view.addView(v);

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return allImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Shows the loading indicator, fetches the URL as a File through Glide's downloadOnly, and
     * starts it with preload, which needs no view. Both callbacks hide the indicator, and
     * returning false leaves Glide's own handling in place. A failed download only hides the
     * indicator and shows no message.
     */
    private void save(String imgUrl) {
        startLoading();
        RequestManager requestManager = Glide.with(context);
        RequestBuilder<File> requestBuilder = requestManager.downloadOnly().listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                stopLoading();
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource,
                                           boolean isFirstResource) {
                stopLoading();
                File tempFile = MediaUtils.getTempImageFile(context);
                boolean isOk = false;
                // A null or missing file leaves isOk false, which gives the failure toast; on
                // success the media scanner is told about the copy so it appears in the gallery.
                if (resource != null && resource.exists()) {
                    isOk = MediaUtils.copyFile(resource, tempFile);
                }
                if (isOk) {
                    MediaScannerConnection.scanFile(context, new String[]{tempFile.getAbsolutePath()}, null, null);
                    showToast("图片已保存至相册");
                } else {
                    showToast("图片保存失败");
                }
                return false;
            }
        });
        requestBuilder.load(imgUrl).preload();
    }

    /**
     * Same download path as save, but a copy that succeeds opens ForWardActivity with a one-item
     * message list. A missing, unreadable or uncopied file shows the same damaged-file toast.
     */
    private void forward(String imgUrl) {
        startLoading();
        RequestManager requestManager = Glide.with(context);
        RequestBuilder<File> requestBuilder = requestManager.downloadOnly().listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                stopLoading();
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource,
                                           boolean isFirstResource) {
                stopLoading();
                if (resource != null && resource.exists() && resource.canRead()) {
                    File tempFile = MediaUtils.getTempImageFile(context);
                    boolean isOk = MediaUtils.copyFile(resource, tempFile);
                    if (isOk) {
                        // The temp file's Uri is passed for both image arguments of the message.
                        ImageMessage content = ImageMessage.obtain(Uri.fromFile(tempFile), Uri.fromFile(tempFile), true);
                        Intent intent = new Intent(context, ForWardActivity.class);
                        ArrayList<MessageContent> list = new ArrayList();
                        list.add(content);
                        intent.putParcelableArrayListExtra("forward_message_list", list);
                        context.startActivity(intent);
                    } else {
                        showToast("文件已被损坏，无法发送");
                    }
                } else {
                    showToast("文件已被损坏，无法发送");
                }
                return false;
            }

        });
        requestBuilder.load(imgUrl).preload();
    }

    /**
     * 收藏
     */
    private void collect(String imgUrl) {
        // Builds the collect request from the current user's phone and token, this screen's name
        // and time, and the image URL as "avatar"; title and sourceFrom both carry targetName.
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("title", targetName);
        params.put("sourceFrom", targetName);
        params.put("createtime", dataTime);
        params.put("media_type", 1);
        params.put("avatar", imgUrl);
        // The callback's onStart shows the loading indicator and onDataDeal hides it, then shows a
        // success toast or the server's message.
        Api.collectAdd(params, new EntityOb<Object>(context) {
            @Override
            public void onDataDeal(boolean b, int code, Object o, String message) {
                stopLoading();
                if (b) {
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
     * Long-press handler bound to the URL of the page it was attached to.
     */
    private class SaveListener implements View.OnLongClickListener {
        private String imgUrl;

        public SaveListener(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        @Override
        public boolean onLongClick(View v) {
            // Dialog positions 0, 1 and 2 map in label order to forward, collect and save; any
            // other position only dismisses the dialog.
            BottomChooseDialog imageChooseDialog = new BottomChooseDialog(context, new BottomChooseDialog.ClickListener() {
                @Override
                public void click(BaseDialog dialog, int position) {
                    dialog.dismiss();
                    if (position == 0) {
                        forward(imgUrl);
                    } else if (position == 1) {
                        collect(imgUrl);
                    } else if (position == 2) {
                        save(imgUrl);
                    }
                }
            }, "发送给朋友", "收藏", "保存图片", "编辑");
            imageChooseDialog.show();
            // Returning true consumes the long press so no click follows on release.
            return true;
        }
    }
}
