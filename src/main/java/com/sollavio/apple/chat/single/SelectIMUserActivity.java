/*
 * Lets the user pick one or more friends to forward a list of messages to; the messages arrive as
 * the "forward_message_list" extra. loadData fetches the friend list, and initAdapter sorts it
 * into allList and binds RAdapter. Row taps toggle membership in the choose set, which convert
 * reads to draw each checkbox. The header's right button opens ForwardDialog with the chosen
 * friends, and the activity finishes with RESULT_OK on the dialog's send callback or when the
 * group picker opened from tvOpt returns RESULT_OK. The side bar scrolls to the first row for a
 * touched letter through getPositionForName.
 */
package com.sollavio.apple.chat.single;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.ForwardDialog;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.chat.group.util.SortUtill;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.view.SelectableRoundedImageView;
import com.sollavio.apple.view.SideBar;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.ui.widget.HLineDivider;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.utils.ImageLoader;
import com.sollavio.base.utils.ToastManager;

import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectIMUserActivity extends BaseActivity {
    private SideBar sideBar;
    private TextView tvTip;
    private RecyclerView recycler;
    private RAdapter adapter;
    /**
     * Backing list for the adapter, cleared and refilled in place on each load; convert and the
     * click listener both index it directly, so they always see the current rows.
     */
    private List<FriendBean> allList = new ArrayList<>();
    /**
     * Parcelable messages received from the caller, passed unchanged to ForwardDialog and to the
     * group picker.
     */
    private ArrayList<MessageContent> messageList;
    /**
     * Selected friends. Membership and toggling rely on FriendBean's equals and hashCode, and a
     * set keeps no tap order, so the dialog receives friends in set iteration order.
     */
    private Set<FriendBean> choose = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_im_user);
        messageList = getIntent().getParcelableArrayListExtra("forward_message_list");

        HeadBar headBar = findViewById(R.id.headBar);
        headBar.setTitle("选择联系人");
        headBar.setRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection stops here with a toast, so ForwardDialog never receives an
                // empty list.
                if (choose.isEmpty()) {
                    ToastManager.getInstance().show("请至少选择一个联系人");
                    return;
                }
                // Copies the set into a list because ForwardDialog takes a List.
                List<FriendBean> list = new ArrayList<>(choose);
                ForwardDialog dialog = new ForwardDialog(context, list, messageList, new ForwardDialog.SendListener() {
                    @Override
                    public void send() {
                        // The result is set only in the dialog's send callback, so opening the
                        // dialog does not by itself end this activity.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                dialog.show();
            }
        });
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.tvOpt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the group picker with the same messages; request code 999 is matched in
                // onActivityResult.
                Intent intent = new Intent(context, SelectIMGroupActivity.class);
                intent.putParcelableArrayListExtra("forward_message_list", messageList);
                startActivityForResult(intent, 999);
            }
        });

        recycler = findViewById(R.id.recycler);

        sideBar = (SideBar) findViewById(R.id.sideBar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String b) {
                // 该字母首次出现的位置
                if (adapter != null) {
                    // adapter stays null until the friend request returns, so letters touched
                    // before then do nothing. A result of -1 means no friend has that letter, and
                    // the list does not scroll.
                    int position = adapter.getPositionForName(b);
                    if (position > -1)
                        recycler.scrollToPosition(position);
                }
            }
        });
        tvTip = (TextView) findViewById(R.id.tvTip);
        // Lets the side bar display the touched letter in tvTip.
        sideBar.setTextView(tvTip);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);

        recycler.setLayoutManager(layoutManager);
        recycler.addItemDecoration(new HLineDivider());
        loadData();
    }

    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        // The request carries the current user's phone and token, plus FriendBean.HAS_ADD as the
        // status.
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("status", FriendBean.HAS_ADD);

        Api.getFriendList(params, new EntityOb<ArrayList<FriendBean>>(context) {
            @Override
            public void onDataDeal(boolean success, int code, ArrayList<FriendBean> data, String message) {
                // Data is passed on whatever the success flag says; initAdapter treats null as an
                // empty list.
                initAdapter(data);
            }
        });
    }


    private void initAdapter(List<FriendBean> list) {
        allList.clear();
        if (list != null) {
            allList.addAll(list);
        }
        // Sorting must come before binding, because convert's letter headers and
        // getPositionForName both assume friends with the same namePinyinFirst sit next to each
        // other.
        SortUtill.getFriendListOrderByName(allList);
        // The adapter and its click listener are created once; later loads only refill allList and
        // call notifyDataSetChanged.
        if (adapter == null) {
            adapter = new RAdapter(R.layout.item_select_im_user, allList);
            adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int itemType) {
                    FriendBean friendBean = allList.get(position);
                    // A tap toggles the row: a selected friend is removed and any other is added.
                    // Only that row is then redrawn, which is enough to update its checkbox.
                    if (choose.contains(friendBean)) {
                        choose.remove(friendBean);
                    } else {
                        choose.add(friendBean);
                    }
                    adapter.notifyItemChanged(position);
                }
            });
            recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }


    private class RAdapter extends BaseAdapter<FriendBean> {
        RAdapter(int layoutId, List<FriendBean> list) {
            super(layoutId, list);
        }

        @Override
        protected void convert(View convertView, int position, int itemViewType) {
            FriendBean friendBean = allList.get(position);
            View vChar = convertView.findViewById(R.id.vChar);
            TextView tvChar = (TextView) convertView.findViewById(R.id.tvChar);
            SelectableRoundedImageView ivHead = (SelectableRoundedImageView) convertView.findViewById(R.id.ivHead);
            final ImageView ivCheck = (ImageView) convertView.findViewById(R.id.ivCheck);
            final TextView tvName = (TextView) convertView.findViewById(R.id.tvName);

            tvName.setText(friendBean.getIMName());
            ImageLoader.getInstance().load(context, ivHead, friendBean.avatar, R.drawable.rc_default_portrait);

            tvChar.setText(friendBean.namePinyinFirst);
            // A letter header shows on the first row and wherever namePinyinFirst differs from the
            // previous row. For example, first letters A, A, B show headers at positions 0 and 2
            // only.
            if (position == 0) {
                vChar.setVisibility(View.VISIBLE);
            } else {
                FriendBean temp = allList.get(position - 1);
                if (TextUtils.equals(temp.namePinyinFirst, friendBean.namePinyinFirst)) {
                    vChar.setVisibility(View.GONE);
                } else {
                    vChar.setVisibility(View.VISIBLE);
                }
            }

            // The checkbox image mirrors current membership in choose, so notifyItemChanged after
            // a toggle keeps it in step.
            if (choose.contains(friendBean)) {
                ivCheck.setImageResource(R.drawable.seal_ic_checkbox_full);
            } else {
                ivCheck.setImageResource(R.drawable.seal_ic_checkbox_none);
            }
        }

        /**
         * Scans linearly and returns the first index whose namePinyinFirst equals the letter;
         * TextUtils.equals lets a null value match only null. With A, A, B, the letter "B" gives 2
         * and "C" gives -1.
         */
        int getPositionForName(String name) {
            for (int i = 0; i < allList.size(); i++) {
                FriendBean bean = allList.get(i);
                if (TextUtils.equals(name, bean.namePinyinFirst)) {
                    return i;
                }
            }
            return -1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the group picker (request 999) closes this picker with RESULT_OK as well;
        // any other result leaves it open.
        if (RESULT_OK == resultCode) {
            if (requestCode == 999) {
                setResult(RESULT_OK);
                finish();
            }
        }

    }
}
