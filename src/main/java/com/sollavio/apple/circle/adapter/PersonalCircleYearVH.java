/*
 * Renders a year separator row. Once ButterKnife has bound tvYear, setData writes the bean's year
 * text into it, and a null bean leaves the previous text.
 */
package com.sollavio.apple.circle.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollavio.apple.circle.model.ItemPersonalCircle;

public class PersonalCircleYearVH extends RecyclerView.ViewHolder {

    TextView tvYear;

    public PersonalCircleYearVH(View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    public void setData(ItemPersonalCircle bean) {
        if (bean != null) {
            tvYear.setText(bean.year);
        }
    }
}
