/*
 * Fills one timeline row for a post: its text, a cover grid, a picture count, a video marker, a
 * lock icon, a date header shown only on the day's first post, and a divider on the day's last
 * post. Views are bound once in the constructor. setData then sets each view's visibility in both
 * directions, because RecyclerView reuses the holder for other posts.
 */
package com.sollavio.apple.circle.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollavio.apple.circle.model.ItemPersonalCircle;
import com.sollavio.apple.circle.view.FourPalaceImageView;

import java.util.List;

public class PersonalCircleMomentsVH extends RecyclerView.ViewHolder {

    /**
     * These fields are package-private so the generated binding class in this package can assign
     * them. Each one is null again after unbind.
     */
    TextView tvDay;
    TextView tvMonth;
    FourPalaceImageView imgContent;
    ImageView ivLock;

    View vMedia;

    TextView tvContent;

    TextView tvNoImgContent;
    TextView tvPicSize;
    View layoutContent;
    View lineBottom;
    View imgVideo;

    public PersonalCircleMomentsVH(View itemView) {
        super(itemView);
        // Fills the fields through the generated binder for this class, which fails if a required
        // view id is missing from the layout.
        ButterKnife.bind(this, itemView);
    }

    public void setData(ItemPersonalCircle bean) {
        // A null bean leaves the views showing whatever the previous binding set.
        if (bean != null) {
            List<String> coverList = bean.getCoverList();
            // With no covers, only the no-image text shows. With covers, the media block
            // and tvContent show.
            if (coverList == null || bean.getCoverList().isEmpty()) {
                tvNoImgContent.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.GONE);
                vMedia.setVisibility(View.GONE);
            } else {
                tvNoImgContent.setVisibility(View.GONE);
                tvContent.setVisibility(View.VISIBLE);
                vMedia.setVisibility(View.VISIBLE);
            }

            // The cover list is passed as is, even when it is null or empty.
            imgContent.setDatas(bean.getCoverList());
            tvContent.setText(bean.content);
            tvNoImgContent.setText(bean.content);
            // The count label appears only for more than one image: 3 images give "共3张" (3 in
            // total), while one image or none gives an empty label.
            if (bean.getImages() != null && bean.getImages().size() > 1) {
                tvPicSize.setText("共" + bean.getImages().size() + "张");
            } else {
                tvPicSize.setText("");
            }
            if (bean.isVideoCircle()){
                imgVideo.setVisibility(View.VISIBLE);
            }else {
                imgVideo.setVisibility(View.GONE);
            }

            // For today and yesterday, a word replaces the date and the month is hidden. Other
            // days show the month and day from the bean.
            if (bean.isFirstInDay){
                tvDay.setVisibility(View.VISIBLE);
                if (bean.isToday){
                    tvMonth.setVisibility(View.GONE);
                    tvDay.setText("今天");
                }else if (bean.isYesterday){
                    tvMonth.setVisibility(View.GONE);
                    tvDay.setText("昨天");
                }else {
                    tvMonth.setVisibility(View.VISIBLE);
                    tvMonth.setText(bean.month);
                    tvDay.setText(bean.day);
                }
            }else {
                tvMonth.setVisibility(View.GONE);
                tvDay.setVisibility(View.GONE);
            }
            if (!bean.isLastInDay){
                lineBottom.setVisibility(View.GONE);
            }else {
                lineBottom.setVisibility(View.VISIBLE);
            }

            // Only seetype 1 shows the lock. Every other value hides it.
            ivLock.setVisibility(bean.seetype == 1 ? View.VISIBLE : View.GONE);

        }
    }
}
