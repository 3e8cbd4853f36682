/*
 * Lets the user search friends, groups and chat records from one text box, showing the matches in
 * a sectioned list that opens a conversation on tap. On creation it loads friends and groups from
 * the server into allList. Each edit to the box restarts a 300 ms timer whose runnable either
 * clears the list or calls search. search filters allList by name and, in parallel, asks the IM
 * client for matching messages, then zips both lists and passes them to iniAdapter. iniAdapter
 * sorts by type, updates the empty notice and notifies the single adapter.
 */
package com.sollavio.apple.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.chat.group.bean.GroupInfo;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.ApiManager;
import com.sollavio.apple.retrofit.BaseOb;
import com.sollavio.apple.retrofit.BasicResponse;
import com.sollavio.apple.view.SelectableRoundedImageView;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.utils.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity {
    private EditText etContent;
    private ImageView ivClear;
    private TextView tvCancel;
    private RecyclerView recycler;
    private TextView tvEmpty;
    /**
     * Created on the first iniAdapter call and reused afterwards. It is built over showList
     * itself, so refilling showList and calling notifyDataSetChanged is all a refresh needs.
     */
    private BaseAdapter<SearchActivity.Result> adapter;

    /**
     * Friends and groups fetched once by loadData; search only reads it, so until that request
     * delivers, name searches find nothing and only message matches appear.
     */
    private List<Result> allList = new ArrayList<>();
    /**
     * Rows currently shown, sorted by type. The adapter, the row binding and the click handler all
     * read this one instance, so it is only cleared and refilled, never replaced.
     */
    private List<Result> showList = new ArrayList<>();
    /**
     * Main-looper handler used to debounce typing: the runnable is removed and reposted on every
     * edit.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // Runs the search once typing has paused
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The trimmed text is what gets searched, so input made only of spaces counts as empty
            // and clears the results instead of searching.
            String trim = etContent.getText().toString().trim();
            if (TextUtils.isEmpty(trim)) {
                // Passing null empties showList; with the box empty the notice is shown with no
                // text.
                iniAdapter(null);
            } else {
                search(trim);
            }
        }
    };

    /**
     * Starts the screen with a plain intent; onCreate reads no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_search);

        etContent = (EditText) findViewById(R.id.etContent);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clear button visibility follows the raw, untrimmed text, so a box holding only
                // spaces still shows the button.
                String s = etContent.getText().toString();
                if (TextUtils.isEmpty(s)) {
                    ivClear.setVisibility(View.GONE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
                // Removing before posting means only the last edit within 300 ms triggers a
                // search: typing "abc" quickly runs one search for "abc", not three.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 300);
            }
        });
        ivClear = (ImageView) findViewById(R.id.ivClear);
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the box fires afterTextChanged, which hides this button and schedules
                // an empty search that clears the list.
                etContent.setText(null);
            }
        });
        // Must come after ivClear is looked up, because it fires the watcher, which touches
        // ivClear; it also schedules the first runnable run, which creates the adapter and shows
        // an empty, blank notice.
        etContent.setText("");
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recycler = (RecyclerView) findViewById(R.id.recycler);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        LinearLayoutManager lm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(lm);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The keyboard closes as soon as the user drags the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideSoftInput();
                }
            }
        });
        // Starts the friend and group fetch that fills allList for name searches.
        loadData();
    }


    /**
     * Replaces the shown rows with data, where null means no rows, sorts them, then updates the
     * empty notice and the adapter.
     */
    private void iniAdapter(List<Result> data) {
        showList.clear();
        if (data != null) {
            showList.addAll(data);
        }
        // Sorts by type ascending. For a friend (1) and a group chat record (32), diff = 32 - 1 =
        // 31 > 0, so compare returns -1 and the friend comes first. Equal types return 0, and
        // Collections.sort is stable, so rows of one type keep their incoming order. The section
        // headers in convert depend on this grouping.
        Collections.sort(showList, new Comparator<Result>() {

            @Override
            public int compare(Result o1, Result o2) {
                long diff = o2.type - o1.type;
                if (diff != 0) {
                    return diff > 0 ? -1 : 1;
                }
                return 0;
            }
        });

        // When nothing matched, the notice embeds the raw box text highlighted in blue; with an
        // empty box it is blank but still visible.
        if (showList.isEmpty()) {
            String text = etContent.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                String replaceText = "没有搜到<font color='#0099ff'>" + text + "</font>相关的内容";
                tvEmpty.setText(Html.fromHtml(replaceText));
            } else {
                tvEmpty.setText(null);
            }
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }

        if (adapter == null) {
            adapter = new BaseAdapter<Result>(R.layout.item_chat_search, showList) {
                @Override
                protected void convert(View helper, int position, int itemViewType) {
                    SearchActivity.Result info = showList.get(position);
                    // Read at bind time, so highlighting uses the box's current text, which can
                    // differ from the text the rows were searched with if the user has typed
                    // since.
                    String trim = etContent.getText().toString().trim();

                    SelectableRoundedImageView ivHead = (SelectableRoundedImageView) helper.findViewById(R.id.ivHead);
                    TextView tvName = (TextView) helper.findViewById(R.id.tvName);
                    View title = helper.findViewById(R.id.title);
                    TextView tvTitle = (TextView) helper.findViewById(R.id.tvTitle);
                    TextView tvDescription = (TextView) helper.findViewById(R.id.tvDescription);
                    String name = info.name;
                    String avatar = info.image;
                    // String.replace wraps every exact, case-sensitive occurrence of the query in
                    // a font tag, which Html.fromHtml then renders in blue.
                    String replaceName = name.replace(trim, "<font color='#0099ff'>" + trim + "</font>");
                    tvName.setText(Html.fromHtml(replaceName));
                    int type = info.type;
                    // A header is shown on the first row and wherever the type changes from the
                    // previous row, which only groups correctly because iniAdapter sorted showList
                    // by type.
                    if (position == 0) {
                        title.setVisibility(View.VISIBLE);
                    } else {
                        Result result = showList.get(position - 1);
                        if (result.type == info.type) {
                            title.setVisibility(View.GONE);
                        } else {
                            title.setVisibility(View.VISIBLE);
                        }
                    }
                    String description = info.description;
                    // Friend and group rows never show a description; the placeholder portrait
                    // differs between personal rows and group rows.
                    if (type == 1) {
                        tvTitle.setText("好友");
                        tvDescription.setVisibility(View.GONE);
                        ImageLoader.getInstance().load(SearchActivity.this.context, ivHead, avatar, R.drawable.rc_default_portrait);
                    } else if (type == 2) {
                        tvTitle.setText("群组");
                        tvDescription.setVisibility(View.GONE);
                        ImageLoader.getInstance().load(SearchActivity.this.context, ivHead, avatar, R.drawable.rc_default_group_portrait);
                    } else if (type == 31) {
                        tvTitle.setText("聊天记录");
                        if (TextUtils.isEmpty(description)) {
                            tvDescription.setVisibility(View.GONE);
                        } else {
                            tvDescription.setVisibility(View.VISIBLE);
                            String replaceDescription = description.replace(trim, "<font color='#0099ff'>" + trim + "</font>");
                            tvDescription.setText(Html.fromHtml(replaceDescription));
                        }
                        ImageLoader.getInstance().load(SearchActivity.this.context, ivHead, avatar, R.drawable.rc_default_portrait);
                    } else if (type == 32) {
                        tvTitle.setText("聊天记录");
                        if (TextUtils.isEmpty(description)) {
                            tvDescription.setVisibility(View.GONE);
                        } else {
                            tvDescription.setVisibility(View.VISIBLE);
                            String replaceDescription = description.replace(trim, "<font color='#0099ff'>" + trim + "</font>");
                            tvDescription.setText(Html.fromHtml(replaceDescription));
                        }
                        ImageLoader.getInstance().load(SearchActivity.this.context, ivHead, avatar, R.drawable.rc_default_group_portrait);
                    }
                }
            };
            adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int itemViewType) {
                    Result result = showList.get(position);
                    RongIM.getInstance().startConversation(SearchActivity.this.context, result.conversationType, result.id, result.name);
                }
            });
            recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Builds two server requests authenticated with the signed-in user's phone number and token:
     * friends filtered to the added status, and groups. Each response is mapped to Result rows,
     * with a null response or null data giving an empty list.
     */
    private void loadData() {
        Map<String, Object> paramsFriend = new HashMap<>();
        paramsFriend.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        paramsFriend.put("token", UserInfoManger.getUserInfo().token);
        paramsFriend.put("status", FriendBean.HAS_ADD);
        Observable<BasicResponse<ArrayList<FriendBean>>> friendList = ApiManager.getApiServer(Api.ApiInterface.class).getFriendList(paramsFriend);

        Map<String, Object> paramsGroup = new HashMap<>();
        paramsGroup.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        paramsGroup.put("token", UserInfoManger.getUserInfo().token);
        Observable<BasicResponse<ArrayList<GroupInfo>>> groupList = ApiManager.getApiServer(Api.ApiInterface.class).listGroup(paramsGroup);

        Observable<ArrayList<Result>> fOb = friendList.map(new Function<BasicResponse<ArrayList<FriendBean>>, ArrayList<Result>>() {
            @Override
            public ArrayList<Result> apply(BasicResponse<ArrayList<FriendBean>> arrayListBasicResponse) throws Exception {
                ArrayList<Result> results = new ArrayList<>();

                if (arrayListBasicResponse != null) {
                    ArrayList<FriendBean> data = arrayListBasicResponse.getData();
                    if (data != null) {
                        for (FriendBean datum : data) {
                            Result result = new Result();
                            // Friends use their phone number as id, which becomes the conversation
                            // target id when the row is tapped.
                            result.id = datum.mobilePhone;
                            result.image = datum.avatar;
                            result.name = datum.getIMSrcName();
                            result.type = 1;
                            result.conversationType = Conversation.ConversationType.PRIVATE;
                            results.add(result);
                        }
                    }
                }
                return results;
            }
        });
        Observable<ArrayList<Result>> gOb = groupList.map(new Function<BasicResponse<ArrayList<GroupInfo>>, ArrayList<Result>>() {
            @Override
            public ArrayList<Result> apply(BasicResponse<ArrayList<GroupInfo>> listBasicResponse) throws Exception {
                ArrayList<Result> results = new ArrayList<>();
                if (listBasicResponse != null) {
                    ArrayList<GroupInfo> data = listBasicResponse.getData();
                    if (data != null) {
                        for (GroupInfo datum : data) {
                            Result result = new Result();
                            result.id = datum.groupId;
                            result.image = datum.avatar;
                            result.name = datum.groupName;
                            result.type = 2;
                            result.conversationType = Conversation.ConversationType.GROUP;
                            results.add(result);
                        }
                    }
                }
                return results;
            }
        });

        // zipWith pairs the first list from each request, so the merged list, friends before
        // groups, is emitted only after both requests have emitted.
        Observable<ArrayList<Result>> dataOb = fOb.zipWith(gOb, new BiFunction<ArrayList<Result>, ArrayList<Result>, ArrayList<Result>>() {
            @Override
            public ArrayList<Result> apply(ArrayList<Result> friendResults, ArrayList<Result> groupResults) throws Exception {
                ArrayList<Result> results = new ArrayList<>();
                if (friendResults != null) {
                    results.addAll(friendResults);
                }
                if (groupResults != null) {
                    results.addAll(groupResults);
                }
                return results;
            }
        });

        BaseOb<ArrayList<Result>> ob = new BaseOb<ArrayList<Result>>(bindToLifecycle()) {
            @Override
            public void onDataDeal(ArrayList<Result> data) {
                // Clearing before refilling means a repeated load replaces allList instead of
                // appending duplicates.
                allList.clear();
                if (data != null) {
                    allList.addAll(data);
                }
                showLog("load  result   " + allList.size());
            }
        };
        ob.bindObed(dataOb);
    }

    /**
     * Combines two sources for the query: name matches from allList and message matches from the
     * IM client's conversation search. Both are zipped into one list that iniAdapter displays.
     */
    private void search(String text) {
        showLog("search     " + text);
        Observable<List<Result>> dataOb = Observable.create(new ObservableOnSubscribe<List<Result>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Result>> e) throws Exception {
                List<Result> results = new ArrayList<>();
                // Case-sensitive substring match on the name, skipping rows with empty names: for
                // query "an", "Dan" matches but "Annie" does not.
                for (Result result : allList) {
                    String name = result.name;
                    if (!TextUtils.isEmpty(name)) {
                        if (name.contains(text)) {
                            results.add(result);
                        }
                    }
                }
                e.onNext(results);
                e.onComplete();
            }
        });

        Observable<List<Result>> messageOb = Observable.create(new ObservableOnSubscribe<List<Result>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Result>> emitter) throws Exception {
                // Searches private and group conversations, limited to text, rich content and file
                // messages, the same three message classes handled below.
                RongIMClient.getInstance().searchConversations(text, new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP},
                        new String[]{"RC:TxtMsg", "RC:ImgTextMsg", "RC:FileMsg"},
                        new RongIMClient.ResultCallback<List<SearchConversationResult>>() {
                            @Override
                            public void onSuccess(List<SearchConversationResult> searchConversationResults) {
                                List<Result> results = new ArrayList<>();
                                if (searchConversationResults != null) {
                                    for (SearchConversationResult datum : searchConversationResults) {
                                        Result result = new Result();
                                        // With more than one match, the description is the count
                                        // followed by a records label. With one match, it comes
                                        // from the conversation's latest message: text content,
                                        // rich content title or file name. Any other message class
                                        // leaves description null, so the row hides its
                                        // description line.
                                        if (datum.getMatchCount() > 1) {
                                            result.description = datum.getMatchCount() + "条相关记录";
                                        } else {
                                            MessageContent messageContent = datum.getConversation().getLatestMessage();
                                            if (messageContent instanceof TextMessage) {
                                                TextMessage textMessage = (TextMessage) messageContent;
                                                result.description = textMessage.getContent();
                                            } else if (messageContent instanceof RichContentMessage) {
                                                RichContentMessage richContentMessage = (RichContentMessage) messageContent;
                                                result.description = richContentMessage.getTitle();
                                            } else if (messageContent instanceof FileMessage) {
                                                FileMessage fileMessage = (FileMessage) messageContent;
                                                result.description = fileMessage.getName();
                                            }
                                        }
                                        String targetId = datum.getConversation().getTargetId();
                                        String name = "";
                                        String avatar = "";
                                        // Names and portraits come from the IM kit's cached user
                                        // and group info; a conversation whose info is not cached
                                        // is skipped with continue and never appears.
                                        if (datum.getConversation().getConversationType() == Conversation.ConversationType.PRIVATE) {
                                            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
                                            if (userInfo == null) {
                                                continue;
                                            }
                                            name = userInfo.getName();
                                            if (userInfo.getPortraitUri() != null) {
                                                avatar = userInfo.getPortraitUri().toString();
                                            }
                                            // 31 and 32 mark private and group chat records, so
                                            // the sort places both after friend and group rows.
                                            result.type = 31;
                                        } else if (datum.getConversation().getConversationType() == Conversation.ConversationType.GROUP) {
                                            Group groupInfo = RongUserInfoManager.getInstance().getGroupInfo(targetId);
                                            if (groupInfo == null) {
                                                continue;
                                            }
                                            name = groupInfo.getName();
                                            if (groupInfo.getPortraitUri() != null) {
                                                avatar = groupInfo.getPortraitUri().toString();
                                            }
                                            result.type = 32;
                                        }
                                        result.conversationType = datum.getConversation().getConversationType();
                                        result.id = targetId;
                                        result.image = avatar;
                                        result.name = name;
                                        results.add(result);
                                    }

                                }
                                emitter.onNext(results);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                // On error an empty list is emitted, so zipWith still produces the
                                // name matches instead of nothing.
                                List<Result> results = new ArrayList<>();
                                emitter.onNext(results);
                                emitter.onComplete();
                            }
                        });
            }
        });

        Observable<List<Result>> searchOb = dataOb.zipWith(messageOb, new BiFunction<List<Result>, List<Result>, List<Result>>() {
            @Override
            public List<Result> apply(List<Result> nameResults, List<Result> messageResults) throws Exception {
                // Name matches come first, then message matches; iniAdapter's sort then regroups
                // them by type.
                ArrayList<Result> result = new ArrayList<>();
                if (nameResults != null) {
                    result.addAll(nameResults);
                }
                if (messageResults != null) {
                    result.addAll(messageResults);
                }
                return result;
            }
        });

        BaseOb<List<Result>> ob = new BaseOb<List<Result>>(bindToLifecycle()) {
            @Override
            public void onDataDeal(List<Result> data) {
                if (data != null) {
                    showLog("search  result   " + data.size());
                }
                // Replaces whatever the previous search showed, including with an empty list,
                // which brings up the not-found notice.
                iniAdapter(data);
            }
        };
        ob.bindObed(searchOb);
    }

    /**
     * One row of the result list, filled from a friend, a group or a conversation search hit.
     */
    private class Result {
        /**
         * Conversation target id: a friend's phone number, a group id or the searched
         * conversation's target id.
         */
        public String id;
        public String name;
        public String image;
        // 1 friend, 2 group, 31 private chat record, 32 group chat record
        public int type;
        /**
         * Only set on chat record rows; null or empty hides the description line.
         */
        public String description;
        public Conversation.ConversationType conversationType;
    }
}
