/*
 * Shows up to four pictures from a list of strings in four image views and a container (layout2),
 * loading each picture with Glide. The constructors inflate the layout and collect the views, but
 * nothing is loaded until setDatas or notifyDataSetChanged runs. notifyDataSetChanged chooses
 * which views are visible from the list size. A list longer than four shows only its first four
 * entries.
 */
package com.sollavio.apple.circle.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollavio.apple.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class FourPalaceImageView extends FrameLayout {
    private LayoutInflater mInflater;
    private List<String> mPics;

    /**
     * Holds img1 to img4 in that order. The branches for one picture and for more than three
     * pictures walk this list, so its order decides which picture lands in which view.
     */
    private List<ImageView> mImgViews;
    private ImageView img1, img2, img3, img4;
    private LinearLayout layout2;

    public FourPalaceImageView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public FourPalaceImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        init(context);
    }

    public FourPalaceImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        init(context);
    }

    public List<String> getDatas() {
        return mPics;
    }

    public void setDatas(List<String> datas) {
        // A null list is stored as an empty one, so the view then shows the placeholder rather
        // than keeping the old pictures.
        this.mPics = datas == null ? new ArrayList<>() : datas;
        notifyDataSetChanged();
    }

    /**
     * Empty hook that the attribute-taking constructors call before init inflates the layout. The
     * image fields are therefore still null while it runs.
     */
    protected void initAttrs(AttributeSet attrs) {

    }

    @SuppressLint("CheckResult")
    public void notifyDataSetChanged() {
        // Null or empty list: hide every cell and layout2, then reuse img1 to show the placeholder
        // drawable.
        if (mPics == null || mPics.size() == 0) {
            for (ImageView view : mImgViews) {
                view.setVisibility(GONE);
            }
            layout2.setVisibility(GONE);
            img1.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(R.drawable.ic_placeholder).into(img1);
        } else if (mPics.size() == 1) {
            for (ImageView view : mImgViews) {
                view.setVisibility(GONE);
            }
            layout2.setVisibility(GONE);
            img1.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(mPics.get(0)).into(img1);
        } else if (mPics.size() == 2) {
            // Two pictures go into img1 and img3, and img2 and img4 are hidden.
            img1.setVisibility(View.VISIBLE);
            img2.setVisibility(GONE);
            img3.setVisibility(View.VISIBLE);
            img4.setVisibility(GONE);
            Glide.with(getContext()).load(mPics.get(0)).into(img1);
            Glide.with(getContext()).load(mPics.get(1)).into(img3);
            layout2.setVisibility(View.VISIBLE);
        } else if (mPics.size() == 3) {
            // Three pictures: show all four views, then hide img2, so pictures 0, 1 and 2 go to
            // img1, img3 and img4.
            for (ImageView view : mImgViews) {
                view.setVisibility(View.VISIBLE);
            }
            img2.setVisibility(GONE);
            Glide.with(getContext()).load(mPics.get(0)).into(img1);
            Glide.with(getContext()).load(mPics.get(1)).into(img3);
            Glide.with(getContext()).load(mPics.get(2)).into(img4);
            layout2.setVisibility(View.VISIBLE);
        } else if (mPics.size() > 3) {
            // index advances once per view, so it stops after 3. With six pictures, only entries 0
            // to 3 are loaded.
            int index = 0;
            for (ImageView view : mImgViews) {
                view.setVisibility(View.VISIBLE);
                Glide.with(getContext()).load(mPics.get(index)).into(view);
                index++;
            }
            layout2.setVisibility(View.VISIBLE);
        }
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);

        // With a non-null root, inflate attaches the layout to this view and returns this view, so
        // the lookups below search this view's children.
        View view = mInflater.inflate(R.layout.layout_four_palace_image_view, this);
        img1 = (ImageView) view.findViewById(R.id.img_1);
        img2 = (ImageView) view.findViewById(R.id.img_2);
        img3 = (ImageView) view.findViewById(R.id.img_3);
        img4 = (ImageView) view.findViewById(R.id.img_4);
        mImgViews = new ArrayList<>(4);
        mImgViews.add(img1);
        mImgViews.add(img2);
        mImgViews.add(img3);
        mImgViews.add(img4);

        layout2 = (LinearLayout) view.findViewById(R.id.layout2);
    }
}
