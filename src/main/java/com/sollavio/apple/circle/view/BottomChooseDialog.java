/*
 * Bottom-anchored choice dialog that shows the constructor's texts as rows in a RecyclerView.
 * Tapping a row reports the dialog and the row position to a ClickListener. The layout is built in
 * onCreate, and show() turns the window into a full-width bottom sheet after the base show runs. A
 * row tap does not close the dialog, so apart from the cancel view, dismissing is left to the
 * listener.
 */
package com.sollavio.apple.circle.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.ui.widget.HLineDivider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BottomChooseDialog extends BaseDialog {

    private RecyclerView recycler;
    private BaseAdapter<CharSequence> adapter;
    private ClickListener listener;
    /**
     * This list is filled once from the constructor's varargs. Rows keep that order, and the
     * reported position indexes into it.
     */
    private List<CharSequence> list = new ArrayList<>();

    public BottomChooseDialog(Context context, ClickListener listener, CharSequence... spannableItem) {
        super(context);
        this.listener = listener;
        this.list.addAll(Arrays.asList(spannableItem));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_choose);
        recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        findViewById(R.id.vCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recycler.addItemDecoration(new HLineDivider());
        initAdapter();
    }

    private void initAdapter() {
        // The adapter is built and attached only once. Any later call just refreshes the rows from
        // list.
        if (adapter == null) {
            (adapter = new BaseAdapter<CharSequence>(R.layout.item_dialog, list) {
                @Override
                protected void convert(View helper, int position, int itemViewType) {
                    CharSequence s = list.get(position);
                    TextView tvItem = helper.findViewById(R.id.tvItem);
                    tvItem.setText(s);
                }
            }).setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int itemViewType) {
                    // Passing the dialog lets the listener dismiss it. With no listener, a tap
                    // does nothing.
                    if (BottomChooseDialog.this.listener != null) {
                        BottomChooseDialog.this.listener.click(BottomChooseDialog.this, position);
                    }
                }
            });
            recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    public interface ClickListener {
        void click(BaseDialog dialog, int position);
    }

    @Override
    public void show() {
        super.show();
        // Window changes come after super.show(). They are skipped when there is no window or when
        // the owning Activity is finishing.
        Window window = getWindow();
        if (window == null) {
            return;
        }
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height gives a full-width sheet
        // that is only as tall as its rows.
        window.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
