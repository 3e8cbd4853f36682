/*
 * Shows the fixed today header with a create button, whose click the adapter wires up. setData
 * ignores the bean's fields and only needs it to be non-null. It always hides the month and sets
 * the label to "今天" (today).
 */
package com.sollavio.apple.circle.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollavio.apple.circle.model.ItemPersonalCircle;

public class PersonalCircleTodayVH extends RecyclerView.ViewHolder {

    TextView tvDay;
    TextView tvMonth;
    ImageView imgCreate;

    public PersonalCircleTodayVH(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void setData(ItemPersonalCircle bean) {
        if (bean != null) {
            tvMonth.setVisibility(View.GONE);
            tvDay.setText("今天");
        }
    }
}
