/*
 * Builds a vertical, centred menu tile: a 50 dp square icon over a text label placed 6 dp below
 * it. setMenu replaces the placeholder icon and label and sets the tile's click listener.
 */
package com.sollavio.apple.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollavio.apple.R;

public class MenuView extends LinearLayout {
    private ImageView imageView;
    private TextView textView;
    private DisplayMetrics displayMetrics;
    public MenuView(Context context) {
        this(context,null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MenuView(final Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        imageView= new ImageView(context);
        // The 50 dp size is converted by screen density, so at density 2 the icon is 100 px
        // square.
        addView(imageView, new LayoutParams(dp2Px(context ,50),dp2Px(context, 50)));
        imageView.setImageResource(R.drawable.icon_menu_chat);

        textView = new TextView(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                6, getResources().getDisplayMetrics());
        addView(textView ,layoutParams);
        // Placeholder label until setMenu is called.
        textView.setText("Test");
    }

    public void setMenu(int icon,String name,OnClickListener onClickListener){
        imageView.setImageResource(icon);
        textView.setText(name);
        setOnClickListener(onClickListener);
    }

    public void setMenu(boolean enable,int icon,String name,OnClickListener onClickListener){
        textView.setEnabled(enable);
        // A disabled menu is dimmed to 0.8 alpha and its label disabled, but the click listener is
        // still attached below.
        if (!enable) {
            setAlpha(0.8f);
        }
        setMenu(icon, name, onClickListener);
    }

    private int dp2Px(Context context, int dp) {
        // Display metrics are read once and reused for later conversions.
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, displayMetrics);
    }
}
