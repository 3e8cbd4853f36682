/*
 * Lets the user tick which circle tags a single contact, identified by targetId, belongs to, and
 * writes back only the tags whose membership actually changes. onCreate reads the contact and the
 * previously chosen labels from the intent, wires the list and buttons, and then loadData fills
 * tagList from the server. addTag appends local tags with id 0, and item clicks toggle labels in
 * chooseTagList. save compares each tag's ticked state with whether targetId is already in its
 * group and sends one full member list per changed tag. pending and failed track those parallel
 * requests until the last reply decides between finishing and reloading.
 */
package com.sollavio.apple.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.circle.model.CircleUser;
import com.sollavio.apple.circle.model.ItemTag;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.ui.widget.HLineDivider;
import com.sollavio.base.utils.ToastManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 给一个好友设置生活圈标签：勾选已有标签或新建标签，保存时更新有变化的标签成员，
 * 返回选中的标签名（"chooseTagList"，HashSet）
 */
public class TagOptActivity extends BaseActivity {

    /**
     * Matched against members' mobilePhone when deciding membership, and sent as labelphone when
     * adding the contact to a tag.
     */
    private String targetId;
    /**
     * Ticked labels, keyed by label rather than id, so a new local tag can be ticked before it has
     * a server id; this same set is returned to the caller.
     */
    private HashSet<String> chooseTagList = new HashSet<>();
    /**
     * Server tags followed by local tags that keep id 0 until saved; hasLabel keeps labels unique
     * within this list.
     */
    private List<ItemTag> tagList = new ArrayList<>();
    private BaseAdapter<ItemTag> adapter;
    private EditText etContent;
    /**
     * Number of update requests in the current save still awaiting a reply; it is set before any
     * request is sent, so an early reply cannot bring it to zero too soon.
     */
    private int pending;
    /**
     * True once any reply in the current save fails; only the first failure shows its message.
     */
    private boolean failed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_opt);
        targetId = getIntent().getStringExtra("targetId");
        // Without a contact there is nothing to save, so the screen closes before any view or
        // request is set up.
        if (TextUtils.isEmpty(targetId)) {
            showToast("参数错误");
            finish();
            return;
        }
        Serializable ser = getIntent().getSerializableExtra("chooseTagList");
        // Anything other than a HashSet is ignored; each element is stored through String.valueOf
        // so labels compare as strings.
        if (ser instanceof HashSet) {
            for (Object o : (HashSet) ser) {
                chooseTagList.add(String.valueOf(o));
            }
        }
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        etContent = findViewById(R.id.etContent);
        findViewById(R.id.ivOpt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTag();
            }
        });
        findViewById(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.addItemDecoration(new HLineDivider(0));
        adapter = new BaseAdapter<ItemTag>(R.layout.item_circle_tag, tagList) {
            @Override
            protected void convert(View helper, int position, int viewType) {
                ItemTag tag = tagList.get(position);
                ImageView ivCheck = helper.findViewById(R.id.ivCheck);
                // The tick reflects chooseTagList, not the tag's group, so it shows the pending
                // choice rather than the saved state.
                ivCheck.setImageResource(chooseTagList.contains(tag.label) ? R.drawable.seal_ic_checkbox_full : R.drawable.seal_ic_checkbox_none);
                TextView tvName = helper.findViewById(R.id.tvName);
                tvName.setText(tag.label);
                TextView tvDescription = helper.findViewById(R.id.tvDescription);
                tvDescription.setText(tag.optListName());
            }
        };
        adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int viewType) {
                String label = tagList.get(position).label;
                // remove returns false when the label was absent, which turns this into a toggle:
                // a present label is removed and an absent one is added.
                if (!chooseTagList.remove(label)) {
                    chooseTagList.add(label);
                }
                adapter.notifyItemChanged(position);
            }
        });
        recycler.setAdapter(adapter);
        loadData();
    }

    private void loadData() {
        Api.circleTagList(new HashMap<String, Object>(), new EntityOb<List<ItemTag>>(context) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, List<ItemTag> data, String message) {
                // On failure the current list, including unsaved tags, is left as it was.
                if (!isSuccess) {
                    ToastManager.getInstance().show(message);
                    return;
                }
                // 还没保存的新标签（id 为 0）留在列表里
                List<ItemTag> added = new ArrayList<>();
                for (ItemTag tag : tagList) {
                    if (tag.id == 0) {
                        added.add(tag);
                    }
                }
                tagList.clear();
                if (data != null) {
                    tagList.addAll(data);
                }
                // Example: a local tag "Work" with id 0 and server data that now contains "Work"
                // leaves only the server copy, because hasLabel finds it after addAll; a null data
                // list leaves just the local tags.
                for (ItemTag tag : added) {
                    if (!hasLabel(tag.label)) {
                        tagList.add(tag);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** 新标签只在本地，保存时随成员一起提交（id 为 0） */
    private void addTag() {
        String label = etContent.getText().toString().trim();
        // The text is trimmed first, so input made only of spaces counts as empty.
        if (TextUtils.isEmpty(label)) {
            showToast("请输入标签名称");
            return;
        }
        // Labels are compared exactly, case included, which matches how chooseTagList keys them.
        if (hasLabel(label)) {
            showToast("标签已存在");
            return;
        }
        ItemTag tag = new ItemTag(label, 0);
        // An empty group means targetId is not a member, so save sends this tag with id 0 while it
        // stays ticked; if it is unticked before saving, it is skipped and never sent.
        tag.group = new ArrayList<>();
        tagList.add(tag);
        chooseTagList.add(label);
        etContent.setText(null);
        adapter.notifyDataSetChanged();
    }

    private boolean hasLabel(String label) {
        for (ItemTag tag : tagList) {
            if (TextUtils.equals(tag.label, label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null group counts as having no members.
     */
    private static boolean hasMember(ItemTag tag, String phone) {
        if (tag.group != null) {
            for (CircleUser user : tag.group) {
                if (TextUtils.equals(user.mobilePhone, phone)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void save() {
        List<Map<String, Object>> updates = new ArrayList<>();
        for (ItemTag tag : tagList) {
            boolean chosen = chooseTagList.contains(tag.label);
            // Only tags whose ticked state differs from current membership produce a request:
            // ticked but absent adds the contact, and unticked but present removes it.
            if (chosen == hasMember(tag, targetId)) {
                continue;
            }
            // The whole member list is rebuilt: every other member is kept and targetId is
            // dropped, then appended back only when chosen. Example: group A,B with the tag ticked
            // gives A,B,targetId; group A,targetId unticked gives A.
            List<HashMap> group = new ArrayList<>();
            if (tag.group != null) {
                for (CircleUser user : tag.group) {
                    if (!TextUtils.equals(user.mobilePhone, targetId)) {
                        HashMap<String, String> member = new HashMap<>();
                        member.put("labelphone", user.mobilePhone);
                        group.add(member);
                    }
                }
            }
            if (chosen) {
                HashMap<String, String> member = new HashMap<>();
                member.put("labelphone", targetId);
                group.add(member);
            }
            Map<String, Object> params = new HashMap<>();
            params.put("id", tag.id);
            params.put("label", tag.label);
            params.put("group", group);
            updates.add(params);
        }
        // Nothing changed, so the result is returned without any request.
        if (updates.isEmpty()) {
            finishWithResult();
            return;
        }
        pending = updates.size();
        failed = false;
        startLoading();
        for (Map<String, Object> params : updates) {
            Api.circleTagUpdate(params, new EntityOb<Object>(context) {
                @Override
                public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                    // Every reply, success or failure, counts down pending, so the outcome is
                    // decided only once all requests have answered.
                    if (!isSuccess && !failed) {
                        failed = true;
                        ToastManager.getInstance().show(message);
                    }
                    if (--pending == 0) {
                        stopLoading();
                        // After a failure the screen stays open and reloads, so tags updated in
                        // this round come back with their new members and a second save sends only
                        // what still differs.
                        if (failed) {
                            loadData();
                        } else {
                            ToastManager.getInstance().show("保存成功");
                            finishWithResult();
                        }
                    }
                }
            });
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // The HashSet is passed as a Serializable extra under the same key onCreate reads, so the
        // caller can feed it back unchanged.
        intent.putExtra("chooseTagList", chooseTagList);
        setResult(RESULT_OK, intent);
        finish();
    }
}
