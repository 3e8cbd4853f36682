/*
 * Builds a group portrait from member avatar URLs. collectBitmap loads the first nine avatars one
 * by one on a new thread, using a grey tile for an empty or failed URL. combine then lays them out
 * on one square bitmap, and the result is posted to the callback on the main thread. getFile
 * separately writes a bitmap as a JPEG into the cache folder. Size, margin and padding come from
 * the Builder and are fixed for the instance.
 */
package com.sollavio.apple.chat.group.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a group portrait: up to nine member avatars laid out in a grid on one square bitmap.
 */
public class NineCellBitmapUtil {

    private final Context mContext;
    private final int mBitmapSize;
    private final int mItemMargin;
    private final int mPaddingSize;
    /**
     * Bound to the main looper, so the callback runs on the UI thread whatever thread did the
     * loading.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private NineCellBitmapUtil(Builder builder) {
        // The application context is kept so a slow background load doesn't hold an Activity.
        mContext = builder.context.getApplicationContext();
        mBitmapSize = builder.bitmapSize;
        mItemMargin = builder.itemMargin;
        mPaddingSize = builder.paddingSize;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * Loads the avatars off the main thread (a grey tile stands for one that can't be loaded), draws
     * the grid and hands the bitmap to the callback on the main thread.
     */
    public void collectBitmap(final ArrayList<String> urls, final BitmapCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // URLs after the ninth are ignored; an empty list gives no bitmaps, and combine
                // returns only the background.
                int count = Math.min(urls.size(), 9);
                List<Bitmap> bitmaps = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    // Loads are blocking and sequential, which is why the loop runs on a worker
                    // thread.
                    bitmaps.add(loadBitmap(urls.get(i)));
                }
                final Bitmap result = combine(bitmaps);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed; the work still runs and its result is
                        // dropped.
                        if (callBack != null) {
                            callBack.onLoadingFinish(result);
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap loadBitmap(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                // submit().get() blocks until Glide finishes; any exception falls through to the
                // grey tile below.
                return Glide.with(mContext).asBitmap().load(url).submit().get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The placeholder's 100 by 100 size doesn't matter, because drawBitmap scales it into the
        // cell.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        return bitmap;
    }

    private Bitmap combine(List<Bitmap> bitmaps) {
        Bitmap result = Bitmap.createBitmap(mBitmapSize, mBitmapSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // This fill is the whole result when there are no avatars.
        canvas.drawColor(Color.rgb(0xDD, 0xDE, 0xE0));
        int count = bitmaps.size();
        if (count == 0) {
            return result;
        }
        // One avatar gives 1 column, 2 to 4 avatars give 2 columns, and 5 to 9 give 3 columns.
        int columns = count == 1 ? 1 : (count <= 4 ? 2 : 3);
        // Ceiling division: 5 avatars in 3 columns give 2 rows, and 3 avatars in 2 columns also
        // give 2 rows.
        int rows = (count + columns - 1) / columns;
        int inner = mBitmapSize - 2 * mPaddingSize;
        // Example with size 300, padding 10, margin 6 and 5 avatars: inner is 280 and itemSize is
        // (280 - 12) / 3 = 89.
        int itemSize = (inner - (columns - 1) * mItemMargin) / columns;
        // Centres the block vertically; in the example, (280 - 178 - 6) / 2 = 48, so top is 58.
        int top = mPaddingSize + (inner - rows * itemSize - (rows - 1) * mItemMargin) / 2;
        // the first row holds the remainder and is centred
        int firstRow = count - (rows - 1) * columns;
        for (int i = 0; i < count; i++) {
            // Indices below firstRow go in row 0, the rest fill the following rows: with 5
            // avatars, indices 0 and 1 are row 0 and indices 2 to 4 are row 1.
            int row = i < firstRow ? 0 : 1 + (i - firstRow) / columns;
            int col = i < firstRow ? i : (i - firstRow) % columns;
            int inRow = i < firstRow ? firstRow : columns;
            // Each row is centred by its own item count. In the example the two-item row starts at
            // 10 + 96 / 2 = 58, then 153; the full row starts at 10 + 1 / 2 = 10.
            int left = mPaddingSize + (inner - inRow * itemSize - (inRow - 1) * mItemMargin) / 2
                    + col * (itemSize + mItemMargin);
            int y = top + row * (itemSize + mItemMargin);
            // A null source rect draws the whole avatar scaled into the square cell, so a
            // non-square avatar is stretched.
            canvas.drawBitmap(bitmaps.get(i), null, new Rect(left, y, left + itemSize, y + itemSize), null);
        }
        return result;
    }

    /**
     * Writes the bitmap to the cache folder, one file per group.
     */
    public File getFile(String groupId, Bitmap bitmap) {
        // The result of mkdirs is not checked.
        File dir = new File(mContext.getCacheDir(), "group_portrait");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file is named after groupId, so a later portrait for the same group overwrites the
        // earlier one.
        File file = new File(dir, groupId + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Written as JPEG at quality 90; JPEG keeps no alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // On an IOException only the stack trace is printed, and the same File is still returned.
        return file;
    }

    public interface BitmapCallBack {
        void onLoadingFinish(Bitmap bitmap);
    }

    public static class Builder {
        private final Context context;
        /**
         * The default bitmap is 300 pixels square; margin and padding default to 0.
         */
        private int bitmapSize = 300;
        private int itemMargin;
        private int paddingSize;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setBitmapSize(int bitmapSize) {
            this.bitmapSize = bitmapSize;
            return this;
        }

        public Builder setItemMargin(int itemMargin) {
            this.itemMargin = itemMargin;
            return this;
        }

        public Builder setPaddingSize(int paddingSize) {
            this.paddingSize = paddingSize;
            return this;
        }

        public NineCellBitmapUtil build() {
            return new NineCellBitmapUtil(this);
        }
    }
}
