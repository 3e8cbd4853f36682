/*
 * Splits the menu list into pages of six entries, three per row, and fills each page's prebuilt
 * text views with the label, an icon above the text and the click callback. The ViewPager asks for
 * the page count, builds a page on demand with instantiateItem and removes it again with
 * destroyItem.
 */
package com.sollavio.base.ui.widget.menuPageView;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollavio.base.ui.R;

import java.util.ArrayList;

class MenuViewPagerAdapter extends PagerAdapter {
    private Activity activity;
    private ArrayList<MenuEntity> listMenu;

    public MenuViewPagerAdapter(Activity activity, ArrayList<MenuEntity> listMenu) {
        this.activity = activity;
        this.listMenu = listMenu;
    }

    /**
     * Rounds the page count up: 12 entries give 2 pages, 13 give 3, and a null list gives none.
     */
    @Override
    public int getCount() {
        if (listMenu == null) {
            return 0;
        }
        if (listMenu.size() % 6 != 0) {
            return listMenu.size() / 6 + 1;
        }
        return listMenu.size() / 6;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int j = position;
        if (listMenu == null) {
            return null;
        }

        // Each page is a fresh layout whose rows must each hold at least three child text views,
        // since children 0 to 2 are filled; slots past the end of the list keep their layout
        // defaults.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.menu_page_item, null);

        LinearLayout menuGroup1 = (LinearLayout) contentView.findViewById(R.id.menu_group1);
        LinearLayout menuGroup2 = (LinearLayout) contentView.findViewById(R.id.menu_group2);

        if ((j - 1) * 6 < listMenu.size()) {
            // Page j covers list indices 6j to 6j+5; the first three go to the top row at child i
            // % 6, so for j = 1 index 7 lands in child 1.
            for (int i = j * 6; i < listMenu.size() && i < (j * 6) + 3; i++) {
                TextView textView = (TextView) menuGroup1.getChildAt(i % 6);
                Drawable drawable = activity.getResources().getDrawable(listMenu.get(i).getIconId());
                // Icons are bounded to 100 by 100 pixels, not scaled by screen density.
                drawable.setBounds(0, 0, 100, 100);
                textView.setText(listMenu.get(i).getTitle());
                textView.setCompoundDrawables(null, drawable, null, null);
                textView.setOnClickListener(listMenu.get(i).getOnClickListener());
            }
        }

        // The second row takes the next three indices at child i % 6 - 3; with 8 entries page 1
        // skips it because 9 is not below 8.
        if (j * 6 + 3 < listMenu.size()) {
            for (int i = j * 6 + 3; i < listMenu.size() && i < (j * 6) + 6; i++) {
                TextView textView = (TextView) menuGroup2.getChildAt(i % 6 - 3);
                Drawable drawable = activity.getResources().getDrawable(listMenu.get(i).getIconId());
                drawable.setBounds(0, 0, 100, 100);
                textView.setText(listMenu.get(i).getTitle());
                textView.setCompoundDrawables(null, drawable, null, null);
                textView.setOnClickListener(listMenu.get(i).getOnClickListener());
            }
        }

        container.addView(contentView);
        return contentView;
    }

    /**
     * Pages are removed from the container when the ViewPager destroys them.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setListMenu(ArrayList<MenuEntity> listMenu) {
        this.listMenu = listMenu;
    }

    private int getPosition(int position) {
        return position;
    }

}
