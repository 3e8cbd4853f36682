/*
 * Lets the user search groups by keyword. The list first fills with the groups the user has
 * joined; after that, each edit of the search box sends a server search, and the reply replaces
 * the list. The current trimmed text is kept in mSearchWord. The text watcher and the rename event
 * set it, the reply callback checks it before showing anything, and updateData uses it to pick the
 * empty notice. Both the joined-groups reply and the search reply end in updateData, which swaps
 * between the list and an empty notice. EventBus registration lasts from onCreate to onDestroy, so
 * group events can close or refresh the page.
 */
package com.sollavio.apple.chat.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.TitleBaseActivity;
import com.sollavio.apple.chat.group.adapter.GroupSearchAdapter;
import com.sollavio.apple.chat.group.bean.GroupInfo;
import com.sollavio.apple.chat.group.event.GroupDismissOrQuit;
import com.sollavio.apple.chat.group.event.GroupRename;
import com.sollavio.apple.chat.group.util.GroupReqBuilder;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.utils.InputUtil;
import com.sollavio.base.utils.ToastManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 群组搜索页面
 *
 */
public class GroupSearchActivity extends TitleBaseActivity {
    /**
     * Starts the page with an intent that carries no extras; nothing is read back from it.
     */
    public static void launcher(Context context) {
        Intent intent = new Intent(context, GroupSearchActivity.class);
        context.startActivity(intent);
    }

    @BindView(R.id.group_search_et) EditText mEtSearch;
    @BindView(R.id.group_search_rv) RecyclerView mRv;
    @BindView(R.id.group_search_tv_empty_notice) TextView mTvEmpty;

    private GroupSearchAdapter mAdapter;

    /**
     * Last trimmed search text. It is empty before any typing, which makes updateData show the
     * not-joined notice rather than the search hint.
     */
    private String mSearchWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration must be matched by the unregister in onDestroy, or the bus would keep
        // delivering events to a destroyed page.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(GroupDismissOrQuit groupDismissOrQuit) {
        finish();
    }

    /**
     * Re-reads the box and searches again, so the list reflects the rename. The reply check in
     * searchData still applies to this request.
     */
    @Subscribe
    public void onEventMainThread(GroupRename groupRename) {
        mSearchWord = mEtSearch.getText().toString().trim();
        searchData(mSearchWord);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_search;
    }

    @Override
    protected void init() {
        ButterKnife.bind(this);
        setLeftText("群组");
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs on every edit, including clearing the box, so an empty keyword is also sent to
            // searchData.
            @Override
            public void afterTextChanged(Editable s) {
                mSearchWord = mEtSearch.getText().toString().trim();
                searchData(mSearchWord);
            }
        });
        mRv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GroupSearchAdapter(this);
        mRv.setAdapter(mAdapter);
        // Fills the list with joined groups before any typing; later search replies overwrite what
        // it shows.
        loadData();

        mEtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter is handled, and returning true consumes it. No
                // search starts here, because the watcher has already searched on each edit; Enter
                // only warns on an empty word and hides the keyboard.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(TextUtils.isEmpty(mSearchWord)) {
                        ToastManager.getInstance().show("搜索词不能为空~");
                    }
                    InputUtil.hideSoftInputMethod(GroupSearchActivity.this);

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 加载我加入的群组数据
     */
    private void loadData(){
        Api.listGroup(GroupReqBuilder.buildListGroupParams(), new EntityOb<ArrayList<GroupInfo>>(this, bindToLifecycle()){
            @Override
            public void onDataDeal(boolean succeed, int code, ArrayList<GroupInfo> groups, String msg) {
                if(succeed){
                    updateData(groups);
                }else {
                    ToastManager.getInstance().show(msg);
                }
            }
        });
    }

    /**
     * 搜索群组
     *
     * @param keyWords
     */
    private void searchData(final String keyWords){
        // Replies are not ordered, so a reply whose keyword no longer matches the box is dropped.
        Api.searchGroup(GroupReqBuilder.buildSearchGroupParams(keyWords), new EntityOb<List<GroupInfo>>(this, bindToLifecycle()){
            @Override
            public void onDataDeal(boolean succeed, int code, List<GroupInfo> groups, String msg) {
                // For example, typing "ab" then "abc" sends two requests. If the "ab" reply
                // arrives last, it compares "ab" with "abc" and returns before touching the list.
                if(!TextUtils.equals(keyWords, mSearchWord)) {
                    return;
                }
                if(succeed){
                    updateData(groups);
                }else {
                    ToastManager.getInstance().show(msg);
                }
            }
        });
    }

    private void updateData(List<GroupInfo> groups) {
        // A null or empty list hides the RecyclerView and shows the notice. When isNotEmpty
        // accepts mSearchWord, the hint is formatted with that word and parsed as HTML; otherwise
        // the fixed not-joined text is used.
        if(groups == null || groups.isEmpty()) {
            mTvEmpty.setVisibility(View.VISIBLE);

            if(isNotEmpty(mSearchWord)) {
                String msg = String.format(getString(R.string.group_search_hint), mSearchWord);
                mTvEmpty.setText(Html.fromHtml(msg));
            } else {
                mTvEmpty.setText(getString(R.string.group_search_not_join_group));
            }

            mRv.setVisibility(View.GONE);

            return;
        }

        mTvEmpty.setVisibility(View.GONE);
        mRv.setVisibility(View.VISIBLE);

        if(mAdapter != null) {
            mAdapter.setList(groups);
        }
    }
}
