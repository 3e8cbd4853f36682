/*
 * Shows one tab inflated from a layout: a name label, an icon and an index indicator, plus an
 * inner area that can take its own click listener. Checking marks the label and icon as selected
 * and shows the indicator; unchecking reverses this. checkState records which of the two was
 * applied last. Every new tab starts unchecked.
 */
package com.sollavio.apple.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollavio.apple.R;

public class TabView extends LinearLayout {
    private String tabName;
    private TextView tabTvName;
    private ImageView tabIvAim;
    private View tabVIndex;
    private RelativeLayout tabLL;
    private CheckState checkState = CheckState.UnChecked;
    private EditState editState = EditState.UnEdited;

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_view_tab, this, true);
        tabTvName = findViewById(R.id.tabTvName);
        tabIvAim = findViewById(R.id.tabIvAim);
        tabVIndex = findViewById(R.id.tabVIndex);
        tabLL = findViewById(R.id.tabLL);
        // tabName has not been set yet, so the label is cleared until setTabName is called.
        setTabName(tabName);
        setStateUnChecked();
    }

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
        // The null check lets setTabName run even if the layout lacks the label.
        if (tabTvName != null) {
            tabTvName.setText(tabName);
        }
    }

    public void setStateChecked() {
        if (tabTvName != null) {
            tabTvName.setSelected(true);
        }
        if (tabIvAim != null) {
            tabIvAim.setSelected(true);
        }
        if (tabVIndex != null) {
            tabVIndex.setVisibility(View.VISIBLE);
        }
        checkState = CheckState.Checked;
    }

    public void setStateUnChecked() {
        if (tabTvName != null) {
            tabTvName.setSelected(false);
        }
        if (tabIvAim != null) {
            tabIvAim.setSelected(false);
        }
        if (tabVIndex != null) {
            // INVISIBLE rather than GONE keeps the indicator's space, so the layout does not shift
            // when the tab is checked.
            tabVIndex.setVisibility(View.INVISIBLE);
        }
        checkState = CheckState.UnChecked;
    }

    public CheckState getCheckState() {
        return checkState;
    }

    public EditState getEditState() {
        return editState;
    }

    enum EditState {
        Edited,
        UnEdited,
    }

    enum CheckState {
        Checked,
        UnChecked,
    }

    public void setMoreClickListener(OnClickListener listener){
        // Attaches to the inner tabLL area, not to the tab itself, whose own click listener is set
        // separately.
        tabLL.setOnClickListener(listener);
    }
}
