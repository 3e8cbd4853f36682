/*
 * Menu item built from an inflated icon and label, configured through XML attributes for label,
 * icon, selected and enabled state. Calls to setSelected and setEnabled are forwarded to both
 * child views, so their state-dependent drawables and text colors follow the item.
 */
package com.sollavio.apple.card.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollavio.apple.R;

/**
 * 菜单
 */

public class CardMenuView extends LinearLayout {
    private ImageView ivMenu;
    private TextView tvMenu;
    private boolean selected;
    /**
     * Defaults to true, so an item without the enabled attribute starts enabled.
     */
    private boolean enabled = true;

    public CardMenuView(Context context) {
        this(context, null);
    }

    public CardMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // attachToRoot is true, so the layout's children are added straight into this LinearLayout
        // and findViewById can find them below.
        LayoutInflater.from(context).inflate(R.layout.layout_card_menu, this, true);

        ivMenu = (ImageView) findViewById(R.id.iv);
        tvMenu = (TextView) findViewById(R.id.tv);

        // With no XML attributes the constructor stops here: the label stays as laid out and the
        // selected and enabled states are not pushed to the children.
        if (attrs == null) {
            return;
        }

        String text = "";
        int img = 0;

        try {
            TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CardMenuView, 0, 0);
            int indexCount = array.getIndexCount();
            // getIndexCount covers only attributes actually set in XML, so unset ones keep the
            // defaults declared above.
            for (int i = 0; i < indexCount; i++) {
                int index = array.getIndex(i);
                if (index == R.styleable.CardMenuView_cardMenuLabel) {
                    text = array.getString(index);
                } else if (index == R.styleable.CardMenuView_cardMenuIcon) {
                    img = array.getResourceId(index, 0);
                } else if (index == R.styleable.CardMenuView_cardMenuSelected) {
                    selected = array.getBoolean(index, false);
                } else if (index == R.styleable.CardMenuView_cardMenuEnabled) {
                    enabled = array.getBoolean(index, true);
                }
            }
            array.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A resource id of 0 means no icon; INVISIBLE hides it but keeps its space, so labels stay
        // aligned with other items.
        if (img <= 0) {
            ivMenu.setVisibility(View.INVISIBLE);
        } else {
            ivMenu.setImageResource(img);
        }

        // A missing label becomes an empty string instead of null.
        tvMenu.setText(!TextUtils.isEmpty(text) ? text : "");

        setSelected(selected);
        setEnabled(enabled);
    }

    /**
     * Updates the container and both children. The null checks let this run even before the
     * children have been looked up.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.enabled = enabled;

        if (ivMenu != null) {
            ivMenu.setEnabled(enabled);
        }
        if (tvMenu != null) {
            tvMenu.setEnabled(enabled);
        }
    }

    /**
     * Does not call super, so only the icon and label change selected state; the container's own
     * selected flag is left as it was.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;

        if (ivMenu != null) {
            ivMenu.setSelected(selected);
        }
        if (tvMenu != null) {
            tvMenu.setSelected(selected);
        }
    }
}
