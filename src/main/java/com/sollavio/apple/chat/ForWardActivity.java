/*
 * Lets the user pick one or more private or group conversations to receive the messages passed in
 * the "forward_message_list" extra. Conversations are fetched asynchronously from RongIM and kept
 * only when their user or group info is cached. They are then shown in a RecyclerView. In single
 * mode a row tap opens ForwardDialog for that one conversation. The right header button switches
 * to multi mode, where taps toggle rows in the choose set and a second press opens ForwardDialog
 * for every chosen conversation. The multi flag and the choose set are shared by the header
 * buttons, row binding and the row click listener. The screen finishes with RESULT_OK after a
 * send, or after SelectIMUserActivity returns OK for request 999.
 */
package com.sollavio.apple.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.single.SelectIMUserActivity;
import com.sollavio.apple.retrofit.BaseOb;
import com.sollavio.apple.view.SelectableRoundedImageView;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.ui.widget.HLineDivider;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.utils.ToastManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ForWardActivity extends BaseActivity
{

    /**
     * Backing list handed to the adapter; initAdapter clears and refills it in place so the
     * adapter keeps the same list object.
     */
    private List<Conversation> allList = new ArrayList<>();
    /**
     * Selected conversations; as a HashSet, membership and removal rely on Conversation's equals
     * and hashCode. In single mode it holds only the tapped conversation.
     */
    private Set<Conversation> choose = new HashSet<>();
    private RecyclerView recycler;
    private BaseAdapter<Conversation> adapter;
    /**
     * Decides whether checkboxes are shown, whether a row tap toggles or forwards, and what the
     * two header buttons do.
     */
    private boolean multi = false;
    private ArrayList<MessageContent> messageList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);
        messageList = getIntent().getParcelableArrayListExtra("forward_message_list");
        // With no message list there is nothing to forward, so the activity shows a toast and
        // finishes; the return skips all further view setup.
        if (messageList == null)
        {
            ToastManager.getInstance().show("选择的消息不可用");
            finish();
            return;
        }
        final HeadBar headBar = findViewById(R.id.headBar);
        headBar.setTitle("选择一个聊天");
        headBar.setRightText("多选");
        headBar.getTv_right().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (multi)
                {
                    // Confirming with nothing selected only shows a toast; the dialog needs at
                    // least one target.
                    if (choose.isEmpty())
                    {
                        ToastManager.getInstance().show("请至少选择一个会话");
                        return;
                    }
                    // Copies the set into a list for ForwardDialog; the order follows HashSet
                    // iteration, not the order of the rows.
                    List<Conversation> result = new ArrayList<>(choose);
                    ForwardDialog forwardDialog = new ForwardDialog<>(context, result, messageList, new ForwardDialog.SendListener()
                    {
                        @Override
                        public void send()
                        {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    forwardDialog.show();
                } else
                {
                    // Entering multi mode starts from an empty selection and rebinds every row so
                    // the empty checkboxes appear.
                    choose.clear();
                    multi = true;
                    headBar.setRightText("确定");
                    adapter.notifyDataSetChanged();
                }
            }
        });
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The back arrow first leaves multi mode, clearing the selection and hiding the
                // checkboxes; only in single mode does it leave the screen.
                if (multi)
                {
                    headBar.setRightText("多选");
                    multi = false;
                    choose.clear();
                    adapter.notifyDataSetChanged();
                } else
                {
                    onBackPressed();
                }
            }
        });

        findViewById(R.id.tvOpt).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes the same message list on to SelectIMUserActivity; an OK result for
                // request 999 closes this screen as well.
                Intent intent = new Intent(context, SelectIMUserActivity.class);
                intent.putParcelableArrayListExtra("forward_message_list", messageList);
                startActivityForResult(intent, 999);
            }
        });

        recycler = findViewById(R.id.recycler);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(manager);
        recycler.addItemDecoration(new HLineDivider());
        loadData();
    }

    private void loadData()
    {
        // Wraps the callback-based getConversationList in an Observable that emits exactly one
        // list and then completes; on error it emits an empty list, so the screen shows no rows
        // instead of an error.
        Observable<List<Conversation>> dataOb = Observable.create(new ObservableOnSubscribe<List<Conversation>>()
        {
            @Override
            public void subscribe(final ObservableEmitter<List<Conversation>> emitter) throws Exception
            {
                RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>()
                {
                    @Override
                    public void onSuccess(List<Conversation> conversations)
                    {
                        List<Conversation> results = new ArrayList<>();
                        if (conversations != null)
                        {
                            for (Conversation result : conversations)
                            {
                                String targetId = result.getTargetId();
                                Conversation.ConversationType conversationType = result.getConversationType();
                                // A private conversation is dropped when its user info is not
                                // cached, and a group when its group info is not cached; only
                                // these two types are requested.
                                if (conversationType == Conversation.ConversationType.PRIVATE)
                                {
                                    UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
                                    if (userInfo == null) continue;
                                } else if (conversationType == Conversation.ConversationType.GROUP)
                                {
                                    Group groupInfo = RongUserInfoManager.getInstance().getGroupInfo(targetId);
                                    if (groupInfo == null) continue;
                                }
                                results.add(result);
                            }
                        }
                        emitter.onNext(results);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode)
                    {
                        List<Conversation> results = new ArrayList<>();
                        emitter.onNext(results);
                        emitter.onComplete();
                    }
                }, Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP);
            }
        });
        // Delivers the emitted list to initAdapter through onDataDeal; the observer is created
        // with bindToLifecycle().
        BaseOb<List<Conversation>> baseOb = new BaseOb<List<Conversation>>(bindToLifecycle())
        {
            @Override
            public void onDataDeal(List<Conversation> data)
            {
                initAdapter(data);
            }
        };
        baseOb.bindObed(dataOb);
    }

    private void initAdapter(List<Conversation> list)
    {
        // A null list leaves allList empty, so the screen shows no rows.
        allList.clear();
        if (list != null)
            allList.addAll(list);
        showLog("conversations  " + allList.size());
        // The adapter and its click listener are built only on the first load; later loads reuse
        // them and only call notifyDataSetChanged.
        if (adapter == null)
        {
            (adapter = new BaseAdapter<Conversation>(R.layout.item_forward_message, allList)
            {
                @Override
                protected void convert(View helper, int position, int itemViewType)
                {
                    Conversation conversation = allList.get(position);
                    SelectableRoundedImageView ivHead = helper.findViewById(R.id.ivHead);
                    TextView tvName = helper.findViewById(R.id.tvName);

                    Conversation.ConversationType conversationType = conversation.getConversationType();
                    // Any row that is not private is drawn from group info, with the group
                    // placeholder portrait; both lookups read the same cache that loadData
                    // checked.
                    if (conversationType == Conversation.ConversationType.PRIVATE)
                    {
                        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(conversation.getTargetId());
                        tvName.setText(userInfo.getName());
                        Glide.with(context).load(userInfo.getPortraitUri()).apply(new RequestOptions().placeholder(R.drawable.rc_default_portrait)).into(ivHead);
                    } else
                    {
                        Group groupInfo = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
                        tvName.setText(groupInfo.getName());
                        Glide.with(context).load(groupInfo.getPortraitUri()).apply(new RequestOptions().placeholder(R.drawable.rc_default_group_portrait)).into(ivHead);
                    }

                    ImageView ivCheck = helper.findViewById(R.id.ivCheck);
                    // The checkbox reflects membership in choose only in multi mode; in single
                    // mode it is removed from layout with GONE.
                    if (multi)
                    {
                        if (choose.contains(conversation))
                            ivCheck.setImageResource(R.drawable.seal_ic_checkbox_full);
                        else
                            ivCheck.setImageResource(R.drawable.seal_ic_checkbox_none);
                        ivCheck.setVisibility(View.VISIBLE);
                    } else
                    {
                        ivCheck.setVisibility(View.GONE);
                    }

                }
            }).setOnItemClickListener(new BaseAdapter.OnItemClickListener()
            {
                @Override
                public void onItemClick(View view, int position, int itemViewType)
                {
                    Conversation conversation = allList.get(position);
                    if (multi)
                    {
                        // A tap in multi mode toggles the conversation in or out of the selection
                        // and rebinds just that row.
                        if (choose.contains(conversation))
                            choose.remove(conversation);
                        else
                        {
                            choose.add(conversation);
                        }
                        adapter.notifyItemChanged(position);
                    } else
                    {
                        // In single mode the tapped conversation becomes the only selection, and
                        // the forward dialog opens at once without a confirm step.
                        choose.clear();
                        choose.add(conversation);
                        List<Conversation> result = new ArrayList<>(choose);
                        ForwardDialog forwardDialog = new ForwardDialog<>(context, result, messageList, new ForwardDialog.SendListener()
                        {
                            @Override
                            public void send()
                            {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 999 finishes this screen; any other request code or result is
        // ignored.
        if (RESULT_OK == resultCode)
        {
            if (requestCode == 999)
            {
                setResult(RESULT_OK);
                finish();
            }

        }
    }
}
