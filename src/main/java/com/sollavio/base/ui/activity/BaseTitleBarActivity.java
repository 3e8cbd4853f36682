/*
 * Activity base that wraps every content view in a generated header: a status bar spacer plus a
 * title bar holding a back icon and a text. With translucent status, content fills the screen and
 * the header overlays it; otherwise header and content stack in a vertical layout. Subclasses
 * change this by overriding the two boolean hooks and adjust the bar through the setters, which
 * only work once setContentView has built it.
 */
package com.sollavio.base.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollavio.base.ui.R;
import com.sollavio.base.utils.ScreenUtil;

/**
 * 带标题栏的Activity：标题栏（返回图标+左侧文字）放在内容上面；透明状态栏时标题栏浮在内容上
 */
public abstract class BaseTitleBarActivity extends BaseActivity {

    private TitleBar mTitleBar;
    private View mStatusBarHolder;

    /**
     * Overriding this to return true overlays the header and also gives the spacer the system
     * status bar height.
     */
    protected boolean isTranslucentStatus() {
        return false;
    }

    protected boolean isFitsSystemWindows() {
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with no parent drops the layout root's own layout params. The view then goes
        // through the View overload, so every layout receives the header.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View content) {
        // The translucent flag needs KitKat. On older versions the header still overlays the
        // content, but the status bar is not made translucent.
        if (isTranslucentStatus() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mStatusBarHolder = new View(this);
        mTitleBar = new TitleBar(this);
        LinearLayout top = new LinearLayout(this);
        top.setOrientation(LinearLayout.VERTICAL);
        top.addView(mStatusBarHolder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight()));
        top.addView(mTitleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.titleHeight)));
        ViewGroup root;
        // Content is added first, so the header, added afterwards, draws on top of it.
        if (isTranslucentStatus()) {
            root = new FrameLayout(this);
            root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            root.addView(top, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            // Only the stacked layout gets the head bar colour behind the spacer and the title
            // bar. In overlay mode the header has no background until
            // setStatusBarHolderBackgroundColor is called.
            top.setBackgroundColor(getResources().getColor(R.color.colorHeadBar));
            root = top;
            // Zero height with weight 1 lets the content fill whatever space remains below the
            // title bar.
            root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        root.setFitsSystemWindows(isFitsSystemWindows());
        super.setContentView(root);
    }

    /**
     * Returns zero in the stacked mode. Otherwise it returns the platform's status_bar_height
     * dimension, or zero when that identifier cannot be found.
     */
    private int statusBarHeight() {
        if (!isTranslucentStatus()) {
            return 0;
        }
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    /**
     * 标题文字大小（sp）
     */
    public void setTitleMode(int mode) {
        // The value is used directly as a size in sp, so 18 gives 18 sp text.
        mTitleBar.getLeftTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, mode);
    }

    public void setTitleLeftIcon(int resId) {
        mTitleBar.getLeftIcon().setImageResource(resId);
    }

    public void setLeftTextColor(int color) {
        mTitleBar.getLeftTextView().setTextColor(color);
    }

    /**
     * Applies only from Marshmallow up. True sets the light-status-bar flag so the status icons
     * draw dark, false clears it, and all other visibility flags are kept.
     */
    public void setStatusBarDark(boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Colours both the spacer and the title bar so they read as one block.
     */
    public void setStatusBarHolderBackgroundColor(int color) {
        mStatusBarHolder.setBackgroundColor(color);
        mTitleBar.setBackgroundColor(color);
    }

    /**
     * 标题栏：左边返回图标和文字
     */
    public class TitleBar extends LinearLayout {
        private final ImageView mLeftIcon;
        private final TextView mLeftText;

        /**
         * Built in code: the icon gets 12 dp of horizontal padding and forwards taps to
         * onBackClick, and the text starts white.
         */
        TitleBar(Context context) {
            super(context);
            setGravity(Gravity.CENTER_VERTICAL);
            int padding = ScreenUtil.dip2px(12);
            mLeftIcon = new ImageView(context);
            mLeftIcon.setPadding(padding, 0, padding, 0);
            mLeftIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClick(v);
                }
            });
            mLeftText = new TextView(context);
            mLeftText.setTextColor(Color.WHITE);
            addView(mLeftIcon, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(mLeftText);
        }

        public ImageView getLeftIcon() {
            return mLeftIcon;
        }

        public TextView getLeftTextView() {
            return mLeftText;
        }

        public void setLeftText(String text) {
            mLeftText.setText(text);
        }
    }
}
