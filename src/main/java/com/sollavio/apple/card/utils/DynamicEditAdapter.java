/*
 * RecyclerView adapter that shows the caller's list of RichInfo entries as editable rows, plus one
 * trailing row that holds only the add control. Every tap stores the row's data index in
 * dataOptPosition before it calls the matching DynamicOptListener method; the row methods take no
 * argument, so the listener reads getDataOptPosition to learn which entry to edit, move or delete.
 * Links are shown GBK-decoded while the stored value stays as it is.
 */
package com.sollavio.apple.card.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.card.model.RichInfo;
import com.sollavio.base.utils.ImageLoader;
import com.bumptech.glide.request.RequestOptions;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Rows of the company dynamics editor (image, title, link) plus a trailing add row. Adapter
 * position and data index are the same; the trailing row is at allList.size().
 */
public class DynamicEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final ArrayList<RichInfo> allList;
    /**
     * May be null; every tap checks it, and without a listener a tap only updates dataOptPosition.
     */
    private DynamicOptListener optListener;
    /**
     * Data index the last tapped row action refers to, read back by the DynamicOptListener.
     */
    private int dataOptPosition;

    public DynamicEditAdapter(Context context, ArrayList<RichInfo> allList) {
        this.context = context;
        // The caller's list is kept by reference with no copy, so the caller changes it and then
        // notifies the adapter.
        this.allList = allList;
    }

    public void setOptListener(DynamicOptListener optListener) {
        this.optListener = optListener;
    }

    public int getDataOptPosition() {
        return dataOptPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both the content rows and the add row use this one layout; binding shows one part and
        // hides the other.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_edit, parent, false);
        // ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        View vContent = itemView.findViewById(R.id.vContent);
        View vAdd = itemView.findViewById(R.id.vAdd);
        // 最后一行只有“添加”
        if (position >= allList.size()) {
            vContent.setVisibility(View.GONE);
            vAdd.setVisibility(View.VISIBLE);
            vAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the insert index, here the list size, for a listener that reads
                    // getDataOptPosition; add also receives that same index directly.
                    dataOptPosition = allList.size();
                    if (optListener != null) {
                        optListener.add(allList.size());
                    }
                }
            });
            return;
        }
        vContent.setVisibility(View.VISIBLE);
        vAdd.setVisibility(View.GONE);

        RichInfo richInfo = allList.get(position);
        ImageView ivCover = itemView.findViewById(R.id.ivCover);
        TextView tvTitle = itemView.findViewById(R.id.tvTitle);
        TextView tvLink = itemView.findViewById(R.id.tvLink);
        View ivUp = itemView.findViewById(R.id.ivUp);
        View ivDown = itemView.findViewById(R.id.ivDown);
        View ivDel = itemView.findViewById(R.id.ivDel);

        // The placeholder shows while the image loads.
        ImageLoader.getInstance().load(context, richInfo.imgPath, ivCover, new RequestOptions().placeholder(R.drawable.shape_image_placeholder));
        tvTitle.setText(richInfo.remark);
        tvLink.setText(showLink(richInfo.pathUrl));
        // The first row cannot move up and the last cannot move down.
        ivUp.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        ivDown.setVisibility(position == allList.size() - 1 ? View.INVISIBLE : View.VISIBLE);

        ivCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is captured at bind time, so after moving, inserting or deleting
                // entries the adapter must be notified and the rows rebound, or taps report old
                // indexes.
                dataOptPosition = position;
                if (optListener != null) {
                    optListener.imageClick();
                }
            }
        });
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataOptPosition = position;
                if (optListener != null) {
                    optListener.titleClick();
                }
            }
        });
        tvLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataOptPosition = position;
                if (optListener != null) {
                    optListener.linkClick();
                }
            }
        });
        ivUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataOptPosition = position;
                if (optListener != null) {
                    optListener.up();
                }
            }
        });
        ivDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataOptPosition = position;
                if (optListener != null) {
                    optListener.down();
                }
            }
        });
        ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataOptPosition = position;
                if (optListener != null) {
                    optListener.delete();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for "add".
        return allList.size() + 1;
    }

    /**
     * Links are kept URL-encoded in GBK; they are shown decoded.
     */
    private String showLink(String url) {
        // Decoding is for display only. A link without escapes, or one that fails to decode, is
        // shown exactly as stored.
        if (!TextUtils.isEmpty(url) && CheckEncodeUtil.hasUrlEncoded(url)) {
            try {
                return URLDecoder.decode(url, "GBK");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }
}
