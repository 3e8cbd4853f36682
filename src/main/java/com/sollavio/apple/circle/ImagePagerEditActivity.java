/*
 * Shows a swipeable pager of the ItemCircle.Media images passed in the launching Intent, with an
 * "n/total" title, and lets the user delete the image on screen. startImagePagerActivity packs the
 * list and start index and launches for a result. onCreate copies the list into allList, and the
 * adapter holds that same list instance, so a removal followed by notifyDataSetChanged rebuilds
 * the pages. After each delete the shortened list is set as the RESULT_OK data, which the caller
 * reads back with dealImagePagerData; deleting the last image finishes the activity.
 */
package com.sollavio.apple.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.circle.model.ItemCircle;
import com.sollavio.apple.circle.view.BottomChooseDialog;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看界面
 */

public class ImagePagerEditActivity extends BaseActivity {
    /**
     * Intent keys shared by the launcher, onCreate and the result Intent, so the list goes out and
     * comes back under the same key.
     */
    private static final String extra_imageList = "extra_imageList";
    private static final String extra_position = "extra_position";
    /**
     * Working copy of the images; the adapter reads this exact instance, so any change here shows
     * in the pager only after notifyDataSetChanged.
     */
    private ArrayList<ItemCircle.Media> allList = new ArrayList();
    private ViewPager viewPager;
    private ImageAdapter mAdapter;
    private View vTitle;
    private TextView tvTitle;
    /**
     * Zero-based index of the page on screen; the title shows it plus one.
     */
    private int selectedIndex;

    /**
     * Reads the list that the delete handler put into the result Intent; it returns null when that
     * extra is absent.
     */
    public static ArrayList<ItemCircle.Media> dealImagePagerData(Intent intent) {
        return (ArrayList<ItemCircle.Media>) intent.getSerializableExtra(extra_imageList);
    }

    /**
     * The requestCode routes the edited list back to the caller's onActivityResult; position is
     * the page shown first.
     */
    public static void startImagePagerActivity(Activity context, ArrayList<ItemCircle.Media> imgUrls, int position, int requestCode) {
        Intent intent = new Intent(context, ImagePagerEditActivity.class);
        intent.putExtra(extra_imageList, imgUrls);
        intent.putExtra(extra_position, position);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_imagepager);
        vTitle = findViewById(R.id.vTitle);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        Intent intent = getIntent();
        selectedIndex = intent.getIntExtra(extra_position, 0);
        // A missing extra gives null, which leaves allList empty rather than failing.
        ArrayList<ItemCircle.Media> imgUrls = (ArrayList<ItemCircle.Media>)intent.getSerializableExtra(extra_imageList);
        if (imgUrls != null) {
            allList.addAll(imgUrls);
        }
        // The adapter gets allList itself, not a copy, which is what lets the delete handler
        // change the pages.
        mAdapter = new ImageAdapter(context, allList);
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedIndex = position;
                // Example: selecting position 2 of 5 images shows "3/5".
                tvTitle.setText((selectedIndex + 1) + "/" + allList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(selectedIndex);
        vTitle.setVisibility(View.VISIBLE);
        findViewById(R.id.vBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Set directly so the title is correct for the start page without relying on the page
        // listener.
        tvTitle.setText(selectedIndex + 1 + "/" + allList.size());
        ImageView vOpt = (ImageView) findViewById(R.id.vOpt);
        vOpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The HTML spans render a small grey question and a red delete item in the bottom
                // dialog.
                Spanned spannedTitle = Html.fromHtml("<font color= '#666666'><small>要删除这张照片吗</small></font> ");
                Spanned spannedItem = Html.fromHtml("<font color= '#FF0000'>删除</font> ");
                BottomChooseDialog imageChooseDialog = new BottomChooseDialog(context, new BottomChooseDialog.ClickListener() {
                    @Override
                    public void click(BaseDialog dialog, int position) {
                        dialog.dismiss();
                        // Only position 1 deletes; any other choice just closes the dialog.
                        if (position == 1) {
                            allList.remove(selectedIndex);
                            // Clamps the index after removing the last entry. Example: with 3
                            // images, deleting index 2 leaves size 2, so selectedIndex becomes 1
                            // and the title reads "2/2".
                            if (selectedIndex > allList.size() - 1) {
                                selectedIndex = allList.size() - 1;
                            }
                            tvTitle.setText((selectedIndex + 1) + "/" + allList.size());
                            // The result is replaced after every delete, so backing out at any
                            // point returns the current list.
                            Intent intent = new Intent();
                            intent.putExtra(extra_imageList,allList);
                            setResult(Activity.RESULT_OK,intent);
                            if (allList.isEmpty()) {
                                finish();
                            } else {
                                // Together with getItemPosition returning POSITION_NONE, this
                                // makes the pager drop and rebuild every page from the shortened
                                // list.
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, spannedTitle, spannedItem);
                imageChooseDialog.show();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any exception thrown while dispatching a touch is printed and the event is reported as
        // not handled (false) instead of crashing the activity.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Static, so it keeps no hidden reference to the activity; its only data is the shared list
     * and a context.
     */
    private static class ImageAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private Context context;

        private List<ItemCircle.Media> list;

        public ImageAdapter(Context context, List<ItemCircle.Media> list) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflated root must be a FrameLayout, because the spinner is added to it by a
            // cast below.
            View view = inflater.inflate(R.layout.item_pager_image, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            // A spinner is built per page and centered over the image; the Glide target shows it
            // when loading starts and hides it on success or failure.
            final ProgressBar loading = new ProgressBar(context);
            FrameLayout.LayoutParams loadingLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            loadingLayoutParams.gravity = Gravity.CENTER;
            loading.setLayoutParams(loadingLayoutParams);
            ((FrameLayout) view).addView(loading);


            String imgUrl = list.get(position).url;
            // Glide first shows a half-size thumbnail, caches all sizes on disk, and falls back to
            // the placeholder and error drawables.
            Glide.with(context).load(imgUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存全尺寸
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.shape_image_placeholder)
                    .error(R.drawable.shape_image_placeholder_error)
                    .into(new DrawableImageViewTarget(imageView) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            loading.setVisibility(View.VISIBLE);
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
                        }
                    });
            // The page is inserted at child index 0 of the pager and returned as the key that
            // isViewFromObject compares.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every existing page is stale, so after a delete
            // it destroys and re-instantiates them rather than keeping views that show removed
            // images.
            return POSITION_NONE;
        }

    }
}
