/*
 * Supplies an account list screen with rows built from ItemData entries, where each entry's type
 * code selects one of four layouts. getView dispatches on that code: types 1 and 2 inflate their
 * layout once per recycled view, cache its child views in a holder kept in the view tag, and bind
 * text and images from a Type1 or Type2 payload on every call. Types 3 and 4 are plain layouts
 * that bind nothing. The row list is set from outside through setAdapterData and is read directly
 * by every position-based method.
 */
package com.sollavio.apple.mine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.view.SelectableRoundedImageView;
import com.sollavio.base.utils.ImageLoader;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class AccountAdapter extends BaseAdapter {

    /**
     * Context used both to inflate row layouts and as the image loader's context.
     */
    private Context mCxt;

    /**
     * Rows to show, held as the list passed in; null counts as an empty list.
     */
    private ArrayList<ItemData> mListData;

    /**
     * Type codes stored in ItemData.mType; getView picks a layout from them, and isEnabled accepts
     * only 1, 2 and 4.
     */
    public final static int ITEM_TYPE1 = 1;
    public final static int ITEM_TYPE2 = 2;
    public final static int ITEM_TYPE3 = 3;
    public final static int ITEM_TYPE4 = 4;

    public AccountAdapter(Context cxt) {
        this.mCxt = cxt;
    }

    /**
     * Replaces the row list without refreshing the view, so the caller must call
     * notifyDataSetChanged afterwards for a visible list to change.
     */
    public void setAdapterData(ArrayList<ItemData> listData) {
        this.mListData = listData;
    }

    @Override
    public int getCount() {
        if (mListData == null) {
            return 0;
        }
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end gives null instead of an element.
        if (mListData != null && mListData.size() > position) {
            return mListData.get(position);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (mListData == null) {
            return -1;
        }
        ItemData itemData = mListData.get(position);
        return itemData.mType;
    }

    /**
     * Type codes run from 1 to ITEM_TYPE4 and must stay below this count; code 0 is unused.
     */
    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE4 + 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Type 3 rows, and any code outside 1 to 4, are not enabled, so the list gives them no
        // click or selection handling.
        int viewType = getItemViewType(position);
        return viewType == ITEM_TYPE1 || viewType == ITEM_TYPE2 || viewType == ITEM_TYPE4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A code matching no case returns convertView as it was passed in.
        View resultView = convertView;
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ITEM_TYPE1:
                resultView = createType1View(position, convertView, parent);
                break;
            case ITEM_TYPE2:
                resultView = createType2View(position, convertView, parent);
                break;
            case ITEM_TYPE3:
                resultView = createType3View(position, convertView, parent);
                break;
            case ITEM_TYPE4:
                resultView = createType4View(position, convertView, parent);
                break;
        }
        return resultView;
    }


    /**
     * The row is inflated and its three child views are cached in a holder stored as the tag only
     * when no recycled view is given. Because the list recycles by view type, a non-null
     * convertView here came from this same method and carries a Type1Holder.
     */
    private View createType1View(int position, View convertView, ViewGroup parent) {
        Type1Holder viewHolder;
        View resultView = convertView;
        if (convertView == null) {
            viewHolder = new Type1Holder();
            resultView = LayoutInflater.from(mCxt).inflate(R.layout.adapter_account_type1, parent, false);
            viewHolder.mImageView = (SelectableRoundedImageView) resultView.findViewById(R.id.head_icon);
            viewHolder.mAccountNameView = (TextView) resultView.findViewById(R.id.account_name);
            viewHolder.mAccountNumView = (TextView) resultView.findViewById(R.id.account_num);
            resultView.setTag(viewHolder);
        } else {
            viewHolder = (Type1Holder) convertView.getTag();
        }

        // The payload must be a Type1 for a type 1 row; any other object fails this cast.
        ItemData itemData = (ItemData) getItem(position);
        Type1 type1Data = (Type1) itemData.mData;
        viewHolder.mAccountNameView.setText(type1Data.mAccountName);
        viewHolder.mAccountNumView.setText(type1Data.mAccountNum);
        // Both branches set the image so a recycled row does not keep the previous row's head
        // icon. A null or empty URL shows the bundled default, and for a real URL the same
        // drawable covers both loading and failure.
        if (TextUtils.isEmpty(type1Data.mHeadIconUrl)) {
            viewHolder.mImageView.setImageResource(R.drawable.account_head_icon);
        } else {
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.account_head_icon).error(R.drawable.account_head_icon);
            ImageLoader.getInstance().load(mCxt, type1Data.mHeadIconUrl, viewHolder.mImageView, requestOptions);
        }
        return resultView;
    }

    private View createType2View(int position, View convertView, ViewGroup parent) {
        Type2Holder viewHolder;
        View resultView = convertView;
        if (convertView == null) {
            viewHolder = new Type2Holder();
            resultView = LayoutInflater.from(mCxt).inflate(R.layout.adapter_account_type2, parent, false);
            viewHolder.mImageView = (ImageView) resultView.findViewById(R.id.head_icon);
            viewHolder.mTitleView = (TextView) resultView.findViewById(R.id.title);
            viewHolder.mTipsView = (TextView) resultView.findViewById(R.id.tips);
            viewHolder.mDividerView = resultView.findViewById(R.id.divider);
            resultView.setTag(viewHolder);
        } else {
            viewHolder = (Type2Holder) convertView.getTag();
        }

        ItemData itemData = (ItemData) getItem(position);
        Type2 type2Data = (Type2) itemData.mData;
        viewHolder.mTitleView.setText(type2Data.mTitle);
        viewHolder.mTipsView.setText(type2Data.mTips);
        viewHolder.mImageView.setImageResource(type2Data.mResId);
        // Visibility is set in both directions because a recycled row keeps whatever state its
        // last binding left.
        if (itemData.showDivider) {
            viewHolder.mDividerView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mDividerView.setVisibility(View.GONE);
        }
        return resultView;
    }

    /**
     * Type 3 and type 4 rows are fixed layouts, inflated only when no recycled view is given, and
     * they bind nothing from ItemData.
     */
    private View createType3View(int position, View convertView, ViewGroup parent) {
        View resultView = convertView;
        if (resultView == null) {
            resultView = LayoutInflater.from(mCxt).inflate(R.layout.adapter_account_type3, parent, false);
        }
        return resultView;
    }

    private View createType4View(int position, View convertView, ViewGroup parent) {
        View resultView = convertView;
        if (resultView == null) {
            resultView = LayoutInflater.from(mCxt).inflate(R.layout.adapter_account_type4, parent, false);
        }
        return resultView;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when the list is reordered.
        return position;
    }

    /*================== some static classes===========================*/

    private static class Type1Holder {
        private SelectableRoundedImageView mImageView;
        private TextView mAccountNameView;
        private TextView mAccountNumView;
    }

    private static class Type2Holder {
        private ImageView mImageView;
        private TextView mTitleView;
        private TextView mTipsView;
        private View mDividerView;
    }

    /*=================== below are define some model classes=========================*/
    public static class ItemData {
        /**
         * Layout code, expected to be one of ITEM_TYPE1 to ITEM_TYPE4.
         */
        public int mType;
        /**
         * Cast by getView to a Type1 for type 1 rows and a Type2 for type 2 rows; not read for
         * types 3 and 4.
         */
        public Object mData;
        /**
         * Read only for type 2 rows, where it shows or hides the divider.
         */
        public boolean showDivider;
    }

    public static class Type1 {
        /**
         * A null or empty value falls back to the default head icon drawable.
         */
        public String mHeadIconUrl;
        public String mAccountName;
        public String mAccountNum;

        public Type1(String headIcon, String accountName, String accountNum) {
            this.mHeadIconUrl = headIcon;
            this.mAccountName = accountName;
            this.mAccountNum = accountNum;
        }
    }


    public static class Type2 {
        /**
         * Drawable resource id set directly on the row's icon.
         */
        public int mResId;
        public String mTitle;
        public String mTips;

        public Type2(int id, String title, String tips) {
            this.mResId = id;
            this.mTitle = title;
            this.mTips = tips;
        }
    }
}
