/*
 * Searches the private conversation with one target user for messages that contain the typed text,
 * and lists the hits. Each text change shows or hides the clear icon and restarts a 300 ms delayed
 * runnable on the main looper. When the runnable fires, an empty query resets the list through
 * iniAdapter(null). Otherwise search asks RongIMClient for matches, turns each one into a
 * Result4Message and hands the list through BaseOb to iniAdapter. iniAdapter refills the shared
 * showList, sorts it, sets the empty hint and builds the adapter on its first call. targetId has
 * to arrive through the extra that launch sets before any search runs.
 */
package com.sollavio.apple.chat.single;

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
import com.sollavio.apple.retrofit.BaseOb;
import com.sollavio.apple.view.SelectableRoundedImageView;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.utils.ImageLoader;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 搜索私聊消息
 */
public class SearchMessageActivity extends BaseActivity {

    private EditText etContent;
    private ImageView ivClear;
    private TextView tvCancel;
    private RecyclerView recycler;
    private BaseAdapter<Result4Message> adapter;
    private TextView tvEmpty;

    private List<Result4Message> showList = new ArrayList<>();
    private String targetId;

    /**
     * Bound to the main looper so the runnable runs on the UI thread, where it reads the EditText
     * and updates views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reads the text when it fires, not when it is scheduled, so only the latest query is ever
     * searched.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String trim = etContent.getText().toString().trim();
            if (TextUtils.isEmpty(trim)) {
                iniAdapter(null);
            } else {
                search(trim);
            }
        }
    };


    public static void launch(Context context, String targetId) {
        Intent intent = new Intent(context, SearchMessageActivity.class);
        // The "targetId" key must match the one onCreate reads, because every search is scoped to
        // this conversation id.
        intent.putExtra("targetId", targetId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_search_message);
        Intent intent = getIntent();
        targetId = intent.getStringExtra("targetId");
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
                String content = etContent.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ivClear.setVisibility(View.GONE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }

                // Removing the pending runnable before posting a new one debounces input. For
                // example, typing "a", "ab" and "abc" less than 300 ms apart cancels the first
                // two, so one search for "abc" runs 300 ms after the last keystroke.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 300);
            }
        });

        ivClear = findViewById(R.id.ivClear);
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides this icon and schedules
                // the reset to an empty list.
                etContent.setText(null);
            }
        });
        // This runs after ivClear is assigned because it fires the watcher, which touches ivClear.
        // It also schedules the runnable, so the empty hint is set up through iniAdapter(null)
        // shortly after creation.
        etContent.setText("");

        tvCancel = findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recycler = findViewById(R.id.recycler);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(manager);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The keyboard is hidden as soon as the user starts dragging the results, so it
                // does not cover them.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideSoftInput();
                }
            }
        });


        tvEmpty = findViewById(R.id.tvEmpty);
    }

    /**
     * A null list is treated as empty. showList is cleared and refilled in place, not replaced,
     * because the adapter holds this same list by reference.
     */
    private void iniAdapter(List<Result4Message> data) {
        showList.clear();
        if (data != null) {
            showList.addAll(data);
        }

        // The comparator returns -1 when o2 is later, so results run oldest first. For example,
        // times 100 and 200 sort as 100, then 200. Returning the sign, not casting the long
        // difference to int, avoids overflow on large gaps.
        Collections.sort(showList, new Comparator<Result4Message>() {
            @Override
            public int compare(Result4Message o1, Result4Message o2) {
                long difference = o2.time - o1.time;

                if (difference != 0) {
                    return difference > 0 ? -1 : 1;
                }
                return 0;
            }
        });

        if (showList.isEmpty()) {
            String s = etContent.getText().toString();
            // With a query, the hint reads "no content found for" the query, with the query shown
            // in blue. With no query, the hint is blank but still visible.
            if (!TextUtils.isEmpty(s)) {
                String temp = "没有搜到<font color='#0099ff'>" + s + "</font>相关的内容";
                tvEmpty.setText(Html.fromHtml(temp));
            } else {
                tvEmpty.setText(null);
            }
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
        // The adapter is created once, on the first call. Later calls only need the
        // notifyDataSetChanged below.
        if (adapter == null) {
            adapter = new BaseAdapter<Result4Message>(R.layout.item_chat_search_message, showList) {
                @Override
                protected void convert(View helper, int position, int itemViewType) {
                    Result4Message search = showList.get(position);
                    // The query is read again at bind time, so highlighting follows the text
                    // currently in the field.
                    String content = etContent.getText().toString().trim();
                    SelectableRoundedImageView ivHead = helper.findViewById(R.id.ivHead);
                    TextView tvName = helper.findViewById(R.id.tvName);
                    TextView tvDescription = helper.findViewById(R.id.tvDescription);
                    TextView tvTime = helper.findViewById(R.id.tvTime);

                    String id = search.id;
                    long time = search.time;

                    String userName = search.name;
                    tvName.setText(userName);

                    String image = search.image;

                    String des = search.description;
                    String temp = "<font color='#0099ff'>" + content + "</font>";
                    // Every exact, case-sensitive occurrence of the trimmed query is wrapped in a
                    // blue font tag. For example, "hello world" with the query "wor" becomes
                    // "hello <font color='#0099ff'>wor</font>ld".
                    String tempDes = des.replace(content, temp);
                    tvDescription.setText(Html.fromHtml(tempDes));

                    String date = RongDateUtils.getConversationFormatDate(time, context);
                    tvTime.setText(date);
                    ImageLoader.getInstance().load(context, ivHead, image, R.drawable.rc_default_portrait);
                }
            };

            adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int itemViewType) {
                    Result4Message search = showList.get(position);

                    // Opens the private chat with targetId and passes the tapped message's sent
                    // time, so the view can move to that message.
                    RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE,
                            targetId, search.name, search.time);
                }
            });
            recycler.setAdapter(adapter);
        }

        adapter.notifyDataSetChanged();
    }

    private void search(final String text) {
        showLog("search     " + text);
        Observable<List<Result4Message>> searchOb = Observable.create(new ObservableOnSubscribe<List<Result4Message>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<Result4Message>> e) throws Exception {
                // Asks for at most 100 results, with 0 as the begin time. The callback result is
                // passed to the Observable emitter.
                RongIMClient.getInstance().searchMessages(Conversation.ConversationType.PRIVATE, targetId, text, 100, 0, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        List<Result4Message> results = new ArrayList<>();
                        for (Message message : messages) {
                            Result4Message search = new Result4Message();
                            String senderId = message.getSenderUserId();

                            // Only cached user info is consulted. Senders without an entry are
                            // skipped, so the list can be shorter than the number of messages
                            // found.
                            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(senderId);

                            if (user == null) {
                                continue;
                            }
                            search.id = senderId;
                            search.time = message.getSentTime();
                            search.name = user.getName();
                            // If there is no portrait URI, image stays null.
                            if (user.getPortraitUri() != null) {
                                search.image = user.getPortraitUri().toString();
                            }


                            // The description comes from the text body, the rich-content title or
                            // the file name. Any other content type leaves it null.
                            MessageContent content = message.getContent();
                            if (content instanceof TextMessage) {
                                TextMessage textMessage = (TextMessage) content;
                                search.description = textMessage.getContent();
                            } else if (content instanceof RichContentMessage) {
                                RichContentMessage richContentMessage = (RichContentMessage) content;
                                search.description = richContentMessage.getTitle();
                            } else if (content instanceof FileMessage) {
                                FileMessage fileMessage = (FileMessage) content;
                                search.description = fileMessage.getName();
                            }

                            results.add(search);
                        }

                        // Exactly one list is emitted, then the stream completes, so onDataDeal
                        // runs once per search.
                        e.onNext(results);
                        e.onComplete();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e1) {

                        // A failed search is shown as an empty result, so the user sees the "no
                        // content" hint rather than an error.
                        List<Result4Message> results = new ArrayList<>();
                        e.onNext(results);
                        e.onComplete();
                    }
                });

            }
        });

        // BaseOb receives the lifecycle binding and passes the emitted list to iniAdapter.
        BaseOb<List<Result4Message>> ob = new BaseOb<List<Result4Message>>(bindToLifecycle()) {

            @Override
            public void onDataDeal(List<Result4Message> data) {
                if (data != null) {
                    showLog("search  result   " + data.size());
                }

                iniAdapter(data);
            }

        };

        ob.bindObed(searchOb);
    }

    /**
     * One result row, filled in by search and read by the adapter's convert and item click.
     */
    private class Result4Message {
        public String id;
        public String name;
        public String image;
        public long time;
        public String description;
    }
}
