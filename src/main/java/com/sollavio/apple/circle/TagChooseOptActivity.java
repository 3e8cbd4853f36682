/*
 * Lets the user edit an existing tag's name and member list, then saves the result to the server
 * and returns the updated tag to the caller. The tag comes in as the "tagInfo" extra, and without
 * it the screen closes at once. Members are kept in allList, which the grid adapter reads
 * directly, so every change is made on that same list and followed by a refresh. The isDelete flag
 * switches the grid between a normal layout with add and remove tiles and a delete mode where
 * tapping a member removes it. On a successful save the tag's label and group are overwritten and
 * sent back with RESULT_OK.
 */
package com.sollavio.apple.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollavio.apple.R;
import com.sollavio.apple.circle.model.CircleUser;
import com.sollavio.apple.circle.model.Item4Choose;
import com.sollavio.apple.circle.model.ItemTag;
import com.sollavio.apple.circle.tools.Constants;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.utils.ImageLoader;
import com.sollavio.base.utils.ToastManager;
import com.bumptech.glide.request.RequestOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑标签页面
 */
public class TagChooseOptActivity extends BaseActivity {

    private View ivClear;
    private EditText etContent;
    private RecyclerView recycler;
    private ItemTag itemTag;

    private BaseAdapter<Item4Choose> adapter;
    /**
     * Delete mode flag. It is read by the adapter's count, view type and bind logic, so it must be
     * followed by notifyDataSetChanged whenever it changes.
     */
    boolean isDelete = false;

    /**
     * Members shown in the grid. The adapter is built on this exact list, so it is cleared and
     * refilled in place and never reassigned.
     */
    private ArrayList<Item4Choose> allList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_tag_opt);

        // The click listeners are registered before etContent is found, but they only read it when
        // tapped, after onCreate has finished.
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String strTagName = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(strTagName)) {
                    Toast.makeText(context, "请输入标签名称", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A tag must have at least two members, so a one-member list is rejected here and
                // nothing is sent.
                if (allList.size() < 2) {
                    Toast.makeText(context, "请选择至少两个好友", Toast.LENGTH_SHORT).show();
                    return;
                }

                update();
            }
        });

        Serializable serializableExtra = getIntent().getSerializableExtra("tagInfo");
        if (serializableExtra instanceof ItemTag) {
            itemTag = (ItemTag) serializableExtra;
        }

        // The tag to edit is required. Any other type, or no extra at all, closes the screen
        // before views that depend on it are set up.
        if (itemTag == null) {
            finish();
            return;
        }

        etContent = findViewById(R.id.etContent);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Shows the clear button only while there is text. The watcher uses ivClear, which
                // is why ivClear is assigned before the setText call that fills in the label.
                String text = etContent.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    ivClear.setVisibility(View.GONE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
            }
        });

        ivClear = findViewById(R.id.ivClear);
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etContent.setText(null);
            }
        });

        recycler = findViewById(R.id.recycler);
        // Five columns. Members, the add tile and the remove tile all share this grid.
        int count = 5;
        recycler.setLayoutManager(new GridLayoutManager(context, count));
        // When this listener fires in delete mode, it leaves delete mode and redraws. Returning
        // false lets the event carry on to normal handling.
        recycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (isDelete) {
                    isDelete = false;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });

        // Fills in the current label and moves the cursor to the end. This also fires the text
        // watcher, which sets the clear button's visibility.
        etContent.setText(itemTag.label);
        etContent.setSelection(etContent.getText().length());

        List<Item4Choose> list = new ArrayList<>();
        if (itemTag.group != null) {
            for (CircleUser item : itemTag.group) {
                list.add(new Item4Choose(item.mobilePhone, item.getName(), item.avatar));
            }
        }

        initAdapter(list);
    }

    /**
     * Replaces every member with the given list. A null list leaves the grid empty rather than
     * unchanged.
     */
    private void initAdapter(List<Item4Choose> list) {

        allList.clear();

        if (list != null) {
            allList.addAll(list);
        }

        initAdapter();
    }

    /**
     * Appends one member. A null item only triggers a refresh.
     */
    private void initAdapter(Item4Choose addItem) {

        if (addItem != null) {
            allList.add(addItem);
        }

        initAdapter();
    }

    /**
     * Builds the adapter on the first call only. Later calls reattach it and refresh it, so new
     * data in allList shows up.
     */
    private void initAdapter() {
        if (adapter == null) {
            (adapter = new BaseAdapter<Item4Choose>(new BaseAdapter.ViewInter() {
                @Override
                public View createView(ViewGroup viewGroup, int viewType) {
                    View view;
                    if (viewType == 0) {
                        view = LayoutInflater.from(context).inflate(R.layout.item_tag_user, viewGroup, false);
                    } else {
                        view = LayoutInflater.from(context).inflate(R.layout.item_tag_opt, viewGroup, false);
                    }
                    return view;
                }
            }, allList) {
                @Override
                protected void convert(View helper, int position, int viewType) {
                    if (viewType == 0) {
                        Item4Choose item4Choose = allList.get(position);
                        ImageView ivHead = helper.findViewById(R.id.ivHead);
                        TextView tvName = helper.findViewById(R.id.tvName);
                        ImageView ivOpt = helper.findViewById(R.id.ivOpt);
                        ImageLoader.getInstance().load(context, item4Choose.avatar, ivHead, new RequestOptions().placeholder(R.drawable.icon_default_chat_head).error(R.drawable.icon_default_chat_head));
                        tvName.setText(item4Choose.name);
                        if (isDelete) {
                            ivOpt.setVisibility(View.VISIBLE);
                        } else {
                            ivOpt.setVisibility(View.GONE);
                        }
                    } else {
                        ImageView ivOpt = helper.findViewById(R.id.ivOpt);
                        if (viewType == -1) {
                            //- 点击进入编辑模式
                            ivOpt.setImageResource(R.drawable.ic_jianhao);
                        } else {
                            //+ 添加
                            ivOpt.setImageResource(R.drawable.ic_add);
                        }
                    }
                }

                @Override
                public int getItemCount() {
                    if (isDelete) {
                        return allList.size();
                    } else {
                        if (allList.isEmpty()) {
                            return 1;
                        }
                        return allList.size() + 2;
                    }
                }

                @Override
                public int getItemViewType(int position) {
                    // With 3 members in normal mode the count is 5, so positions 0 to 2 are
                    // members (0), 3 is add (1) and 4 is remove (-1). An empty list always gives
                    // the single add tile.
                    if (allList.isEmpty()) {
                        return 1;
                    }
                    if (isDelete) {
                        return 0;
                    }
                    if (position == getItemCount() - 2) {
                        return 1;
                    } else if (position == getItemCount() - 1) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }).setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int itemViewType) {
                    // The remove tile enters delete mode, and the add tile opens the picker with
                    // the current members and request code 999. Tapping a member does something
                    // only in delete mode, where it removes that member. Removing the last member
                    // also leaves delete mode.
                    if (itemViewType == -1) {
                        //- 点击进入编辑模式
                        isDelete = true;
                        adapter.notifyDataSetChanged();
                    } else if (itemViewType == 1) {
                        //+ 去添加好友
                        Intent intent = new Intent(context, ChooseIMUserActivity.class);
                        intent.putExtra("choose", allList);
                        startActivityForResult(intent, 999);
                    } else {
                        if (isDelete) {
                            allList.remove(position);
                            if (allList.isEmpty()) {
                                isDelete = false;
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        recycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private String makeName() {
        int index = (int) (Math.random() * 30);
        return Constants.SOURCE[index];
    }

    private String makeImage() {
        int index = (int) (Math.random() * 50);
        return Constants.IMAGE_URL[index];
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 999 with data is used. The returned "choose" list
        // replaces all members.
        if (resultCode == RESULT_OK && data != null && requestCode == 999) {
            List<Item4Choose> list = (List<Item4Choose>) data.getSerializableExtra("choose");
            initAdapter(list);
        }
    }

    private void update() {
        // The trimmed name is captured once, so the label stored on success is the one that was
        // sent.
        final String text = etContent.getText().toString().trim();

        Map<String, Object> params = new HashMap<>();
        params.put("id", itemTag.id);
        params.put("label", text);
        // Each member goes out as a map holding only its id under "labelphone".
        List<HashMap> group = new ArrayList<>();
        for (Item4Choose item : allList) {
            HashMap<String, String> user = new HashMap<>();
            user.put("labelphone", item.id);
            group.add(user);
        }
        params.put("group", group);

        Api.circleTagUpdate(params, new EntityOb<Object>(context) {
            @Override
            public void onStart() {
                super.onStart();
                // The loading indicator started here is stopped at the top of onDataDeal for both
                // success and failure.
                startLoading();
            }

            @Override
            public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                stopLoading();

                if (isSuccess) {
                    ToastManager.getInstance().show("保存成功");

                    // The incoming tag object is updated in place to match what was saved,
                    // rebuilding its group from the current members.
                    itemTag.label = text;
                    itemTag.group = new ArrayList<>();
                    for (Item4Choose item : allList) {
                        itemTag.group.add(new CircleUser(item.id, item.name, item.avatar));
                    }

                    Intent intent = new Intent();
                    // The updated tag goes back under the same "tagInfo" key it arrived with.
                    intent.putExtra("tagInfo", itemTag);
                    setResult(RESULT_OK, intent);

                    finish();
                } else {
                    // On failure the server's message is shown and the screen stays open, so the
                    // user can retry.
                    ToastManager.getInstance().show(message);
                }
            }
        });
    }
}
