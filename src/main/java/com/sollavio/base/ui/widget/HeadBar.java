/*
 * Title bar of fixed height with left, center and right containers inflated from
 * common_layout_headbar. The constructor sizes and positions the three containers. Each setter
 * clears one container and adds a lazily created TextView or ImageView, which is kept in a field
 * and reused on later calls. Every setter returns this so calls can be chained. Because the views
 * are reused, listeners set earlier stay attached until they are replaced.
 */
package com.sollavio.base.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollavio.base.ui.R;
import com.sollavio.base.utils.ScreenUtil;

public class HeadBar extends RelativeLayout {
	private LinearLayout ll_centerContainer;
	private LinearLayout ll_leftContainer;
	private LinearLayout ll_rightContainer;
	private Context context;
	private ImageView iv_left;
	private ImageView iv_right;
	private TextView tv_title;
	private TextView tv_right;
	private int dimension;
	private DisplayMetrics displayMetrics;

	public HeadBar(Context context) {
		this(context, null);
	}

	public HeadBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.common_layout_headbar, this, true);
		// Height in pixels from titleHeight; each of the three containers gets exactly this
		// height.
		dimension = getResources().getDimensionPixelSize(R.dimen.titleHeight);

		ll_leftContainer = findViewById(R.id.ll_leftContainer);
		ll_centerContainer = findViewById(R.id.ll_centerContainer);
		ll_rightContainer = findViewById(R.id.ll_rightContainer);

		//左边
		RelativeLayout.LayoutParams llLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, dimension);
		// Left container: with no horizontal rule it stays at the parent's left edge and is
		// centered vertically.
		llLayoutParams.addRule(CENTER_VERTICAL, TRUE);
		ll_leftContainer.setLayoutParams(llLayoutParams);
		ll_leftContainer.setGravity(Gravity.CENTER);
		//右边
		llLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, dimension);
		// Right container: aligned to the right edge and centered vertically.
		llLayoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
		llLayoutParams.addRule(CENTER_VERTICAL, TRUE);
		ll_rightContainer.setLayoutParams(llLayoutParams);
		ll_rightContainer.setGravity(Gravity.CENTER);

		// 居中
		llLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, dimension);
		// Centered on both axes regardless of the side containers, so a long title could run under
		// them; setTitle's margins keep it clear of them.
		llLayoutParams.addRule(CENTER_IN_PARENT, TRUE);
		llLayoutParams.height = dimension;
		ll_centerContainer.setGravity(Gravity.CENTER);
		ll_centerContainer.setLayoutParams(llLayoutParams);
		setBackgroundResource(R.color.colorHeadBar);

	}

	public TextView getTv_right() {
		// Null until setRightText has run once.
		return tv_right;
	}

	public TextView getTv_title() {
		// Null until setTitle has run once.
		return tv_title;
	}

	/**
	 * 设置标题
	 *
	 * @param text 标题文字
	 */
	public HeadBar setTitle(String text) {
		// Shows both side containers again, even if setLeftIconVisible(false) hid the left one
		// earlier.
		ll_leftContainer.setVisibility(View.VISIBLE);
		ll_rightContainer.setVisibility(View.VISIBLE);
		// The reused title view is removed first, because adding a view that still has a parent
		// makes addView throw.
		ll_centerContainer.removeAllViews();
		if (tv_title == null) {
			tv_title = generateTitleTextView(true);
		}
		tv_title.setText(text);
		LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Reserves 80dp on each side so the centered text does not overlap the left or right
		// controls.
		llLayoutParams.leftMargin = ScreenUtil.dip2px(80);// 防止与左边右边控件重叠
		llLayoutParams.rightMargin = ScreenUtil.dip2px(80);
		ll_centerContainer.addView(tv_title, llLayoutParams);
		return this;
	}

	/**
	 * 设置标题字体颜色
	 */
	public HeadBar setTitleColor(int colorRes) {
		// colorRes is a color resource id, not a color value; calling this before setTitle fails
		// because tv_title is still null.
		tv_title.setTextColor(getResources().getColor(colorRes));
		return this;
	}

	/**
	 * 设置右边文本
	 */
	public HeadBar setRightText(String str) {
		// Text and icon share the right container, so this also removes any icon added by
		// setRightIcon.
		ll_rightContainer.removeAllViews();
		if (tv_right == null) {
			tv_right = generateTitleTextView(false);
		}
		tv_right.setText(str);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		ll_rightContainer.addView(tv_right, params);
		ll_rightContainer.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 设置右边文本和点击事件
	 */
	public HeadBar setRightText(String str, OnClickListener onclickListener) {
		ll_rightContainer.removeAllViews();
		if (tv_right == null) {
			tv_right = generateTitleTextView(false);
		}
		tv_right.setText(str);
		// The listener stays on the reused text view, and the one-argument setRightText leaves it
		// in place.
		tv_right.setOnClickListener(onclickListener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		ll_rightContainer.addView(tv_right, params);
		ll_rightContainer.setVisibility(View.VISIBLE);
		return this;
	}

	private TextView generateTitleTextView(boolean isTitle) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		if (isTitle) {
			// Titles use 18sp; right-side text uses 14sp with 15dp of padding on each side; both
			// are white, single-line and end in an ellipsis.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		} else {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			textView.setPadding(dp2Px(15), 0, dp2Px(15), 0);
		}
		textView.setTextColor(Color.parseColor("#ffffff"));
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		return textView;
	}

	private int dp2Px(int dip) {
		// Metrics are fetched once and cached; at density 2.0, dp2Px(35) gives 70 pixels, and the
		// cast truncates any fractional part.
		if (displayMetrics == null) {
			displayMetrics = context.getResources().getDisplayMetrics();
		}
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, displayMetrics);
	}

	/**
	 * 设置右边图标和点击事件
	 */
	public HeadBar setRightIcon(int id, OnClickListener onClickListener) {
		ll_rightContainer.removeAllViews();
		if (iv_right == null) {
			iv_right = generateLeftOrRightImageView();
		}
		iv_right.setImageResource(id);
		iv_right.setOnClickListener(onClickListener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dp2Px(35), dp2Px(35));
		params.rightMargin = dp2Px(5);
		params.gravity = Gravity.CENTER;
		ll_rightContainer.addView(iv_right, params);
		ll_rightContainer.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 设置左边图标和点击事件
	 */
	public HeadBar setLeftIcon(int id, OnClickListener onClickListener) {
		ll_leftContainer.removeAllViews();
		if (iv_left == null) {
			iv_left = generateLeftOrRightImageView();
		}
		iv_left.setImageResource(id);
		iv_left.setOnClickListener(onClickListener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dp2Px(35), dp2Px(35));
		// Mirrors the right icon: a 35dp square, 5dp from the left edge.
		params.leftMargin = dp2Px(5);
		params.gravity = Gravity.CENTER;
		ll_leftContainer.addView(iv_left, params);
		ll_leftContainer.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 设置左边图标
	 */
	public HeadBar setLeftIcon(int id) {
		ll_leftContainer.removeAllViews();
		if (iv_left == null) {
			iv_left = generateLeftOrRightImageView();
		}
		iv_left.setImageResource(id);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dp2Px(35), dp2Px(35));
		params.leftMargin = dp2Px(5);
		params.gravity = Gravity.CENTER;
		ll_leftContainer.addView(iv_left, params);
		ll_leftContainer.setVisibility(View.VISIBLE);
		return this;
	}

	public HeadBar setLeftIconVisible(boolean visible) {
		if (ll_leftContainer != null) {
			// Hides the whole left container; a later setTitle or setLeftIcon makes it visible
			// again.
			ll_leftContainer.setVisibility(visible ? VISIBLE : GONE);
		}
		return this;
	}

	public HeadBar setLeftIconClickListener(final OnClickListener listener) {
		if (ll_leftContainer != null) {
			// The listener is set on the container rather than on iv_left, so the whole container
			// area responds to clicks.
			ll_leftContainer.setOnClickListener(listener);
		}
		return this;
	}

	public HeadBar setTitleClickListener(final OnClickListener listener) {
		// Does nothing before setTitle has created tv_title, so call it after setTitle.
		if (tv_title != null) {
			tv_title.setOnClickListener(listener);
		}
		return this;
	}

	private ImageView generateLeftOrRightImageView() {
		ImageView imageView = new ImageView(getContext());
		// CENTER scale type draws the image at its own size without scaling, so an image larger
		// than the 35dp box is cropped.
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		return imageView;
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
	}

	public LinearLayout getLeftContainer() {
		return ll_leftContainer;
	}

	public View getRightIcon() {
		// Null until one of the setRightIcon methods has run.
		return iv_right;
	}

	public HeadBar setRightIcon(int id) {
		// Same as the two-argument version, but any listener set earlier on the reused image view
		// stays attached.
		ll_rightContainer.removeAllViews();
		if (iv_right == null) {
			iv_right = generateLeftOrRightImageView();
		}
		iv_right.setImageResource(id);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dp2Px(35), dp2Px(35));
		params.rightMargin = dp2Px(5);
		params.gravity = Gravity.CENTER;
		ll_rightContainer.addView(iv_right, params);
		ll_rightContainer.setVisibility(View.VISIBLE);
		return this;
	}

}
