/*
 * Lets the user pick who can see a circle post and returns that choice to the caller as a result
 * intent. The screen has four modes on a RadioGroup: public, self only, and two "choose" modes
 * (rbChooseYes and rbChooseNo), each built from IM groups, contacts and tags. onCreate rebuilds an
 * earlier choice from the launching intent's "viewType" and extras, then loadTag fetches the tag
 * list into a single RecyclerView. That RecyclerView is moved between the yes and no containers.
 * Group and contact pickers and the tag option editor report back through onActivityResult, and
 * enter() packs the final state into the result and finishes.
 */
package com.sollavio.apple.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.circle.model.Item4Choose;
import com.sollavio.apple.circle.model.ItemTag;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The two choose modes share one set of selection lists and one RecyclerView, so entering one mode
 * clears what the other had picked.
 */
public class CircleWhoCanViewActivity extends BaseActivity {
    private View vOpen;
    private View vSelf;
    private View vChooseYes;
    private View vChooseNo;
    private RadioGroup rg;
    private FrameLayout chooseYesContainer;
    private FrameLayout chooseNoContainer;
    private RecyclerView recyclerView;
    private View vChooseYesItem;
    private View vChooseNoItem;
    private TextView tvChooseYesFromGroup;
    private TextView tvChooseYesFromContact;
    private TextView tvChooseNoFromGroup;
    private TextView tvChooseNoFromContact;
    /**
     * Selected groups (list4Group) and contacts (list4Contact), used by whichever choose mode is
     * active; both go back to the caller in enter().
     */
    private ArrayList<Item4Choose> list4Group = new ArrayList<>();
    private ArrayList<Item4Choose> list4Contact = new ArrayList<>();
    /**
     * Tags the user has ticked; a subset, by List.contains, of tagList.
     */
    private ArrayList<ItemTag> list4Tag = new ArrayList<>();

    /**
     * Every tag from the server that has a non-empty group; this is the adapter's backing list and
     * is refilled in place, never replaced.
     */
    private ArrayList<ItemTag> tagList = new ArrayList<>();
    private BaseAdapter<ItemTag> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_who_can_view);
        findViewById(R.id.vBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.vEnter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enter();
            }
        });
        vOpen = findViewById(R.id.vOpen);
        vSelf = findViewById(R.id.vSelf);
        vChooseYes = findViewById(R.id.vChooseYes);
        vChooseNo = findViewById(R.id.vChooseNo);
        chooseYesContainer = findViewById(R.id.chooseYesTagContainer);
        chooseNoContainer = findViewById(R.id.chooseNoTagContainer);
        // Built in code rather than inflated, so it has no parent until it is added to
        // chooseYesContainer or chooseNoContainer.
        recyclerView = new RecyclerView(context);
        // Vertical scrolling is turned off, so the list does not scroll on its own inside its
        // container.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rg = findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

            }
        });
        // Tapping an already checked mode does nothing; otherwise the group and contact picks are
        // dropped and both choose panels collapse before the radio moves.
        vOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rg.getCheckedRadioButtonId() == R.id.rbOpen){
                    return;
                }
                list4Group.clear();
                list4Contact.clear();
                // Clearing these texts also fires each TextW watcher, which hides the emptied
                // TextView.
                tvChooseYesFromGroup.setText(null);
                tvChooseYesFromContact.setText(null);
                tvChooseNoFromGroup.setText(null);
                tvChooseNoFromContact.setText(null);
                vChooseYesItem.setVisibility(View.GONE);
                vChooseNoItem.setVisibility(View.GONE);
                rg.check(R.id.rbOpen);
            }
        });
        vSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rg.getCheckedRadioButtonId() == R.id.rbSelf){
                    return;
                }
                list4Group.clear();
                list4Contact.clear();
                tvChooseYesFromGroup.setText(null);
                tvChooseYesFromContact.setText(null);
                tvChooseNoFromGroup.setText(null);
                tvChooseNoFromContact.setText(null);
                vChooseYesItem.setVisibility(View.GONE);
                vChooseNoItem.setVisibility(View.GONE);
                rg.check(R.id.rbSelf);
            }
        });
        // If rbChooseYes is already checked, a tap only expands or collapses its panel; from any
        // other mode it resets the picks and moves the shared tag list into the yes container.
        vChooseYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vChooseNoItem.setVisibility(View.GONE);
                if(rg.getCheckedRadioButtonId() == R.id.rbChooseYes){
                    if(vChooseYesItem.getVisibility() == View.VISIBLE){
                        vChooseYesItem.setVisibility(View.GONE);
                    }else{
                        vChooseYesItem.setVisibility(View.VISIBLE);
                    }
                }else{
                    list4Group.clear();
                    list4Contact.clear();
                    tvChooseNoFromGroup.setText(null);
                    tvChooseNoFromContact.setText(null);
                    // A View can have only one parent, and addView throws if the child is still
                    // attached, so the list is detached from the other container first.
                    ViewParent parent = recyclerView.getParent();
                    if (parent instanceof FrameLayout){
                        ((FrameLayout) parent).removeView(recyclerView);
                    }
                    // The ticked tags are emptied before the adapter refresh, so every row redraws
                    // with an empty checkbox.
                    list4Tag.clear();
                    initTagAdapter();
                    chooseYesContainer.addView(recyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    vChooseYesItem.setVisibility(View.VISIBLE);
                }
                rg.check(R.id.rbChooseYes);
            }
        });
        // Mirror of the vChooseYes handler for the rbChooseNo mode, with the roles of the two
        // panels and containers swapped.
        vChooseNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vChooseYesItem.setVisibility(View.GONE);
                if(rg.getCheckedRadioButtonId() == R.id.rbChooseNo){
                    if(vChooseNoItem.getVisibility() == View.VISIBLE){
                        vChooseNoItem.setVisibility(View.GONE);
                    }else{
                        vChooseNoItem.setVisibility(View.VISIBLE);
                    }
                }else{
                    list4Group.clear();
                    list4Contact.clear();
                    tvChooseYesFromGroup.setText(null);
                    tvChooseYesFromContact.setText(null);
                    ViewParent parent = recyclerView.getParent();
                    if (parent instanceof FrameLayout){
                        ((FrameLayout) parent).removeView(recyclerView);
                    }
                    list4Tag.clear();
                    initTagAdapter();
                    chooseNoContainer.addView(recyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    vChooseNoItem.setVisibility(View.VISIBLE);
                }
                rg.check(R.id.rbChooseNo);
            }
        });
        // These fields are assigned after the mode listeners that use them, which works because
        // those listeners only run on clicks after onCreate has returned.
        vChooseYesItem = findViewById(R.id.vChooseYesItem);
        View vChooseYesFromGroup = findViewById(R.id.vChooseYesFromGroup);
        tvChooseYesFromGroup = findViewById(R.id.tvChooseYesFromGroup);
        View vChooseYesFromContact = findViewById(R.id.vChooseYesFromContact);
        tvChooseYesFromContact = findViewById(R.id.tvChooseYesFromContact);
        vChooseNoItem = findViewById(R.id.vChooseNoItem);
        View vChooseNoFromGroup = findViewById(R.id.vChooseNoFromGroup);
        tvChooseNoFromGroup = findViewById(R.id.tvChooseNoFromGroup);
        View vChooseNoFromContact = findViewById(R.id.vChooseNoFromContact);
        tvChooseNoFromContact = findViewById(R.id.tvChooseNoFromContact);
        vChooseYesFromGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current group selection goes out under "choose"; the reply returns to
                // onActivityResult, and its request code tells which panel and list it is for.
                Intent intent = new Intent(context, ChooseIMGroupActivity.class);
                intent.putExtra("choose", list4Group);
                startActivityForResult(intent, 0x3E7);
            }
        });
        vChooseYesFromContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChooseIMUserActivity.class);
                intent.putExtra("choose", list4Contact);
                startActivityForResult(intent, 0x3E6);
            }
        });
        vChooseNoFromGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChooseIMGroupActivity.class);
                intent.putExtra("choose", list4Group);
                startActivityForResult(intent, 0x29D);
            }
        });
        vChooseNoFromContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChooseIMUserActivity.class);
                intent.putExtra("choose", list4Contact);
                startActivityForResult(intent, 0x29C);
            }
        });
        // Each row text gets its own watcher, so a row shows only while it has names in it.
        tvChooseYesFromGroup.addTextChangedListener(new TextW(tvChooseYesFromGroup));
        tvChooseYesFromContact.addTextChangedListener(new TextW(tvChooseYesFromContact));
        tvChooseNoFromGroup.addTextChangedListener(new TextW(tvChooseNoFromGroup));
        tvChooseNoFromContact.addTextChangedListener(new TextW(tvChooseNoFromContact));
        // The caller passes back an earlier result: 0 and 1 just check a radio, while 2 and 3 also
        // restore groups, contacts and tags from the extras enter() writes.
        Intent data = getIntent();
        int viewType = data.getIntExtra("viewType", 0);
        if(viewType == 0){
            rg.check(R.id.rbOpen);
        }else if(viewType == 1){
            rg.check(R.id.rbSelf);
        }else if(viewType ==2 || viewType == 3){
            ArrayList<Item4Choose> chooseGroupTemp = (ArrayList<Item4Choose>) data.getSerializableExtra("chooseGroup");
            list4Group.clear();
            if(chooseGroupTemp != null){
                list4Group.addAll(chooseGroupTemp);
            }
            ArrayList<Item4Choose> chooseContactTemp = (ArrayList<Item4Choose>) data.getSerializableExtra("chooseContact");
            list4Contact.clear();
            if(chooseContactTemp != null){
                list4Contact.addAll(chooseContactTemp);
            }
            // Names are joined with a full-width comma and no trailing separator, e.g. groups "A"
            // and "B" give "A，B"; an empty list gives "", which the watcher hides.
            StringBuilder groupName = new StringBuilder();
            for (int i = 0; i < list4Group.size(); i++) {
                Item4Choose item4Choose = list4Group.get(i);
                groupName.append(item4Choose.name);
                if(i != list4Group.size() - 1){
                    groupName.append("，");
                }
            }
            StringBuilder contactName = new StringBuilder();
            for (int i = 0; i < list4Contact.size(); i++) {
                Item4Choose item4Choose = list4Contact.get(i);
                contactName.append(item4Choose.name);
                if(i != list4Contact.size() - 1){
                    contactName.append("，");
                }
            }

            ArrayList<ItemTag> chooseTagTemp = (ArrayList<ItemTag>) data.getSerializableExtra("chooseTag");
            list4Tag.clear();
            if(chooseTagTemp != null){
                list4Tag.addAll(chooseTagTemp);
            }
            // Each restored tag is passed to showLog.
            for (ItemTag itemTag :
                    list4Tag) {
                showLog(itemTag);
            }
            // viewType 2 fills the yes panel and 3 fills the no panel; in both cases the shared
            // RecyclerView is re-parented into that panel's container.
            if(viewType == 2){
                rg.check(R.id.rbChooseYes);
                tvChooseYesFromGroup.setText(groupName);
                tvChooseYesFromContact.setText(contactName);
                ViewParent parent = recyclerView.getParent();
                if (parent instanceof FrameLayout){
                    ((FrameLayout) parent).removeView(recyclerView);
                }
                chooseYesContainer.addView(recyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                vChooseYesItem.setVisibility(View.VISIBLE);
            }else{
                rg.check(R.id.rbChooseNo);
                tvChooseNoFromGroup.setText(groupName);
                tvChooseNoFromContact.setText(contactName);
                ViewParent parent = recyclerView.getParent();
                if (parent instanceof FrameLayout){
                    ((FrameLayout) parent).removeView(recyclerView);
                }
                initTagAdapter();
                chooseNoContainer.addView(recyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                vChooseNoItem.setVisibility(View.VISIBLE);
            }
        }
        // The tag list is fetched whichever viewType was restored; until the response arrives the
        // adapter may not exist yet.
        loadTag();
    }
    /**
     * Requests the tag list with no parameters and rebuilds tagList from whatever data comes back.
     */
    private void loadTag(){
        Map<String, Object> params = new HashMap<>();
        Api.circleTagList(params, new EntityOb<List<ItemTag>>(context) {
            @Override
            public void onDataDeal(boolean finalSuccess, int resultCode, List<ItemTag> data, String message) {
                // tagList is cleared before refilling, so a null response leaves the list empty
                // rather than stale.
                tagList.clear();
                if (data != null) {
                    for (ItemTag datum : data) {
                        // Only tags whose group is non-null and non-empty are kept; others never
                        // reach the adapter.
                        if (datum.group != null && !datum.group.isEmpty()) {
                            tagList.add(datum);
                        }
                    }
                }
                initTagAdapter();
            }
        });
    }
    /**
     * Creates the adapter once, on the first call, and binds it to recyclerView; every call,
     * including the first, ends with a full refresh.
     */
    private void initTagAdapter(){
        if (adapter == null) {
            // The adapter wraps tagList itself, so later clear and add calls on that list show up
            // after a notify without a new adapter.
            adapter = new BaseAdapter<ItemTag>(R.layout.item_circle_tag, tagList) {
                @Override
                protected void convert(View helper, int position, int itemViewType) {
                    ItemTag info = tagList.get(position);
                    ImageView ivCheck = helper.findViewById(R.id.ivCheck);
                    TextView tvName = helper.findViewById(R.id.tvName);
                    TextView tvDescription = helper.findViewById(R.id.tvDescription);
                    tvName.setText(info.label);

                    String description = info.optListName();
                    tvDescription.setText(description);
                    // The checkbox state is read from list4Tag with contains, so it follows
                    // ItemTag's equals for a match.
                    if (list4Tag.contains(info)) {
                        ivCheck.setImageResource(R.drawable.seal_ic_checkbox_full);
                    } else {
                        ivCheck.setImageResource(R.drawable.seal_ic_checkbox_none);
                    }
                    View vOpt = helper.findViewById(R.id.vOpt);
                    vOpt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Remembers which tagList object is being edited, so the reply under
                            // the 0x30B request code can update it in place.
                            tempTag = info;
                            Intent intent = new Intent(context, TagChooseOptActivity.class);
                            intent.putExtra("tagInfo", tempTag);
                            startActivityForResult(intent, 0x30B);
                        }
                    });
                }
            };
            // A row tap toggles that tag in list4Tag and redraws only that row.
            adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int itemViewType) {
                    ItemTag info = tagList.get(position);
                    if (list4Tag.contains(info)) {
                        list4Tag.remove(info);
                    } else {
                        list4Tag.add(info);
                    }
                    adapter.notifyItemChanged(position);
                }
            });
            recyclerView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * The tag whose option screen is open; it is set when a row's vOpt is tapped and read when the
     * result comes back.
     */
    private ItemTag tempTag;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results with no data, leave all state unchanged.
        if(resultCode == RESULT_OK && data != null){
            // The four picker request codes share one parser: the returned "choose" list is joined
            // into a display string the same way as in onCreate.
            if(requestCode == 0x3E7 || requestCode == 0x3E6 || requestCode == 0x29D || requestCode == 0x29C){
                List<Item4Choose> chooseList = (List<Item4Choose>) data.getSerializableExtra("choose");
                StringBuilder name = new StringBuilder();
                if(chooseList != null){
                    for (int i = 0; i < chooseList.size(); i++) {
                        Item4Choose item4Choose = chooseList.get(i);
                        name.append(item4Choose.name);
                        if(i != chooseList.size() - 1){
                            name.append("，");
                        }
                    }
                }else{
                    // A missing list becomes empty, so the matching case below clears that
                    // selection and its text.
                    chooseList = new ArrayList<>();
                }
                // Contact codes write list4Contact and group codes write list4Group; yes and no
                // differ only in which TextView shows the names.
                switch (requestCode){
                    case 0x3E6:
                        list4Contact.clear();
                        list4Contact.addAll(chooseList);
                        tvChooseYesFromContact.setText(name);
                        break;
                    case 0x3E7:
                        list4Group.clear();
                        list4Group.addAll(chooseList);
                        tvChooseYesFromGroup.setText(name);
                        break;
                    case 0x29C:
                        list4Contact.clear();
                        list4Contact.addAll(chooseList);
                        tvChooseNoFromContact.setText(name);
                        break;
                    case 0x29D:
                        list4Group.clear();
                        list4Group.addAll(chooseList);
                        tvChooseNoFromGroup.setText(name);
                        break;
                }
            }else if(requestCode == 0x30B){
                Serializable tagInfoSer = data.getSerializableExtra("tagInfo");
                if (tagInfoSer instanceof ItemTag && tempTag != null) {
                    ItemTag itemTag = (ItemTag) tagInfoSer;
                    // Copying fields into the existing object, not replacing it, keeps its place
                    // in tagList, and any list4Tag entry that is the same reference sees the
                    // change too.
                    tempTag.label = itemTag.label;
                    tempTag.group = itemTag.group;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * Builds the result from the checked radio: 0 and 1 carry only a type and label, while 2 and 3
     * also carry the three selection lists for the next launch to restore.
     */
    private void enter(){
        Intent intent = new Intent();
        // If no radio is checked, no case matches and the result carries no extras, but it is
        // still returned as RESULT_OK.
        switch (rg.getCheckedRadioButtonId()){
            case R.id.rbOpen:
                intent.putExtra("viewType", 0);
                intent.putExtra("viewText", "公开");
                break;
            case R.id.rbSelf:
                intent.putExtra("viewType", 1);
                intent.putExtra("viewText", "私密");
                break;
            case R.id.rbChooseYes:
            {
                List<Item4Choose> chooseYesList = new ArrayList<>();
                chooseYesList.addAll(list4Group);
                chooseYesList.addAll(list4Contact);
                // Tag labels come first, joined by full-width commas, with a space after the last
                // one, followed by groups and then contacts. For example, tags X and Y, group G
                // and contact C give "X，Y G，C". With no tags there is no leading space.
                StringBuilder nameYes = new StringBuilder();
                for (int i = 0; i < list4Tag.size(); i++) {
                    ItemTag itemTag = list4Tag.get(i);
                    nameYes.append(itemTag.label);
                    if(i != list4Tag.size() - 1){
                        nameYes.append("，");
                    } else {
                        nameYes.append(" ");
                    }
                }
                for (int i = 0; i < chooseYesList.size(); i++) {
                    Item4Choose item4Choose = chooseYesList.get(i);
                    nameYes.append(item4Choose.name);
                    if(i != chooseYesList.size() - 1){
                        nameYes.append("，");
                    }
                }
                intent.putExtra("viewType", 2);
                intent.putExtra("viewText", nameYes.toString());
                intent.putExtra("chooseGroup", list4Group);
                intent.putExtra("chooseContact", list4Contact);
                intent.putExtra("chooseTag", list4Tag);
            }
                break;
            case R.id.rbChooseNo:
            {
                List<Item4Choose> chooseNoList = new ArrayList<>();
                chooseNoList.addAll(list4Group);
                chooseNoList.addAll(list4Contact);
                StringBuilder nameNo = new StringBuilder();
                for (int i = 0; i < list4Tag.size(); i++) {
                    ItemTag itemTag = list4Tag.get(i);
                    nameNo.append(itemTag.label);
                    if(i != list4Tag.size() - 1){
                        nameNo.append("，");
                    } else {
                        nameNo.append(" ");
                    }
                }
                for (int i = 0; i < chooseNoList.size(); i++) {
                    Item4Choose item4Choose = chooseNoList.get(i);
                    nameNo.append(item4Choose.name);
                    if(i != chooseNoList.size() - 1){
                        nameNo.append("，");
                    }
                }
                intent.putExtra("viewType", 3);
                intent.putExtra("viewText", nameNo.toString());
                intent.putExtra("chooseGroup", list4Group);
                intent.putExtra("chooseContact", list4Contact);
                intent.putExtra("chooseTag", list4Tag);
            }
                break;
        }
        // The result is always sent as RESULT_OK, whichever mode is checked.
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Keeps a row's TextView visible only while its text is non-empty, so clearing or filling the
     * text shows or hides the row on its own.
     */
    class TextW implements TextWatcher{
        private final TextView textView;

        TextW(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both null and zero-length text count as empty here.
            if(TextUtils.isEmpty(s)){
                textView.setVisibility(View.GONE);
            }else {
                textView.setVisibility(View.VISIBLE);
            }
        }
    }
}
