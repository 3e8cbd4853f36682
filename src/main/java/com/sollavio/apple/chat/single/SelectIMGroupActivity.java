/*
 * Lets the user pick one or more groups, then forwards the messages passed in to them through
 * ForwardDialog. onCreate reads the message list and the multi flag, adds a done button only in
 * multi mode, then loadData fetches the user's groups and initAdapter shows them. The choose set
 * holds the selection and is shared by the row rendering, the click handler and the done button.
 * In multi mode a tap toggles a group in and out of the set, and the done button opens the dialog.
 * In single mode a tap opens the dialog straight away. When the dialog's send callback fires, the
 * activity returns RESULT_OK and finishes.
 */
package com.sollavio.apple.chat.single;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.ForwardDialog;
import com.sollavio.apple.chat.group.bean.GroupInfo;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.view.SelectableRoundedImageView;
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

/**
 * 选择群
 */
public class SelectIMGroupActivity extends BaseActivity {

    private RecyclerView recycler;
    private BaseAdapter<GroupInfo> adapter;

    /** 所有的群组 */
    private List<GroupInfo> allList = new ArrayList<>();
    /** 选中的群组 */
    private Set<GroupInfo> choose = new HashSet<>();

    private boolean multi = false;
    private ArrayList<MessageContent> messageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_im_group);
        Intent intent = getIntent();

        messageList = getIntent().getParcelableArrayListExtra("forward_message_list");
        // Multi-select is the default when the caller passes no "multi" extra.
        multi = intent.getBooleanExtra("multi", true);

        HeadBar headBar = findViewById(R.id.headBar);
        headBar.setTitle("选择群聊");
        if (multi) {
            headBar.setRightText("完成", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty selection is refused with a toast, so ForwardDialog never gets an
                    // empty list.
                    if (choose.isEmpty()) {
                        ToastManager.getInstance().show("请至少选择一个群");
                        return;
                    }
                    // The copy follows the HashSet's iteration order, not the order the groups are
                    // shown in.
                    List<GroupInfo> result = new ArrayList<>(choose);
                    ForwardDialog forwardDialog = new ForwardDialog(context, result, messageList, new ForwardDialog.SendListener() {
                        @Override
                        public void send() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    forwardDialog.show();
                }
            });
        }
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        recycler = findViewById(R.id.recycler);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(manager);
        recycler.addItemDecoration(new HLineDivider());
        loadData();
    }

    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        // The request is authenticated with the logged-in user's phone number and token.
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        Api.listGroup(params, new EntityOb<ArrayList<GroupInfo>>(this, bindToLifecycle()) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, ArrayList<GroupInfo> data, String message) {
                // isSuccess and code are not checked here. Whatever list arrives is shown, and
                // initAdapter treats null as empty.
                initAdapter(data);
            }
        });
    }

    private void initAdapter(List<GroupInfo> list) {
        allList.clear();
        if (list != null) {
            allList.addAll(list);
        }

        // Built once and bound to allList by reference, so a reload only needs the
        // notifyDataSetChanged below.
        if (adapter == null) {
            adapter = new BaseAdapter<GroupInfo>(R.layout.item_select_im_group, allList) {
                @Override
                protected void convert(View helper, int position, int itemViewType) {
                    GroupInfo groupInfo = allList.get(position);

                    SelectableRoundedImageView ivHead = helper.findViewById(R.id.ivHead);
                    ImageView ivCheck = helper.findViewById(R.id.ivCheck);
                    TextView tvName = helper.findViewById(R.id.tvName);

                    String name = groupInfo.groupName;
                    tvName.setText(name);

                    String image = groupInfo.avatar;
                    ImageLoader.getInstance().load(context, ivHead, image, R.drawable.rc_default_group_portrait);

                    // The checkbox icon is drawn from membership in choose, so it stays correct
                    // when rows are recycled.
                    if (choose.contains(groupInfo)) {
                        ivCheck.setImageResource(R.drawable.seal_ic_checkbox_full);
                    } else {
                        ivCheck.setImageResource(R.drawable.seal_ic_checkbox_none);
                    }
                }
            };

            adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int itemViewType) {
                    GroupInfo groupInfo = allList.get(position);

                    if (multi) {
                        if (choose.contains(groupInfo)) {
                            choose.remove(groupInfo);
                        } else {
                            choose.add(groupInfo);
                        }

                        // Only the tapped row is redrawn, since no other row's check state
                        // changed.
                        adapter.notifyItemChanged(position);
                    } else {
                        // Clearing first means single mode always forwards to exactly one group.
                        choose.clear();
                        choose.add(groupInfo);
                        List<GroupInfo> result = new ArrayList<>(choose);
                        ForwardDialog forwardDialog = new ForwardDialog(context, result, messageList, new ForwardDialog.SendListener() {
                            @Override
                            public void send() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        forwardDialog.show();
                    }
                }
            });
            recycler.setAdapter(adapter);
        }

        adapter.notifyDataSetChanged();
    }
}
