/*
 * Lists the user's friends and, when one is tapped, sends that friend's contact card into the
 * conversation named by the "targetId" and "conversationType" extras. loadData fetches the
 * friends, and initAdapter puts them into allList and toggles the empty view. A tap first looks up
 * the conversation partner in FriendDataManager by targetId. If the partner is not found there,
 * loadUserInfo queries the server, refreshes RongIM's user cache and then sends the card. Request
 * code 9 is passed to sendContactCard and matched in onActivityResult, so a RESULT_OK for it
 * closes this screen with RESULT_OK.
 */
package com.sollavio.apple.chat.single;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.RongHelper;
import com.sollavio.apple.chat.friend.FriendDataManager;
import com.sollavio.apple.chat.friend.searchadd.FriendSearchAddActivity;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.view.SelectableRoundedImageView;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseAdapter;
import com.sollavio.base.ui.widget.HLineDivider;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.utils.ToastManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareFriendActivity extends BaseActivity {
    private View vEmpty;
    private RecyclerView recycler;
    private BaseAdapter<UserBean> adapter;
    /**
     * Backing list read directly by convert and the click listener, refilled in place on each
     * load.
     */
    private List<UserBean> allList = new ArrayList<>();
    /**
     * Used both as the phone for FriendDataManager.getFriendByPhone and as the keyphone query
     * parameter, so it is expected to hold the partner's phone number.
     */
    private String targetId;
    private Conversation.ConversationType conversationType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_friend);
        HeadBar headBar = findViewById(R.id.headBar);
        headBar.setTitle("推荐好友");
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Intent intent = getIntent();
        targetId = intent.getStringExtra("targetId");
        // The conversation type arrives as a Serializable extra and is handed unchanged to
        // sendContactCard.
        conversationType = (Conversation.ConversationType) intent.getSerializableExtra("conversationType");

        vEmpty = findViewById(R.id.vEmpty);
        View vControl = findViewById(R.id.vControl);
        vControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadData runs only from onCreate, so friends added on the search screen show up
                // only after this screen is opened again.
                startActivity(new Intent(context, FriendSearchAddActivity.class));
            }
        });

        recycler = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);
        recycler.addItemDecoration(new HLineDivider());
        loadData();
    }

    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("status", FriendBean.HAS_ADD);
        Api.getAllFriends(params, new EntityOb<ArrayList<UserBean>>(context) {
            @Override
            public void onDataDeal(boolean success, int code, ArrayList<UserBean> data, String message) {
                // Any outcome reaches initAdapter, including null data; null leaves the list empty
                // and shows vEmpty.
                initAdapter(data);
            }
        });
    }

    private void initAdapter(List<UserBean> list) {
        allList.clear();
        if (list != null) {
            allList.addAll(list);
        }
        // The empty view is recomputed after every load; for example, zero friends makes it
        // visible and one friend hides it.
        if (allList.isEmpty()) {
            vEmpty.setVisibility(View.VISIBLE);
        } else {
            vEmpty.setVisibility(View.GONE);
        }
        // The adapter and its click listener are created once; later loads only refill allList and
        // notify.
        if (adapter == null) {
            adapter = new BaseAdapter<UserBean>(R.layout.item_choose_friend, allList) {
                @Override
                protected void convert(View convertView, int position, int itemViewType) {
                    UserBean bean = allList.get(position);
                    SelectableRoundedImageView ivHead = (SelectableRoundedImageView) convertView.findViewById(R.id.ivHead);
                    TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
                    // Glide loads the avatar and shows the default portrait until the image
                    // arrives.
                    Glide.with(context)
                            .load(bean.getIMAvatar())
                            .apply(new RequestOptions().placeholder(R.drawable.rc_default_portrait))
                            .into(ivHead);
                    tvName.setText(bean.getIMName());
                }
            };
            adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, int itemType) {
                    // userBean is the friend whose card is shared, and the card goes to the
                    // conversation partner resolved below.
                    UserBean userBean = allList.get(position);
                    // The local lookup comes first, and the card's UserInfo takes the partner's IM
                    // id, getIMSrcName and avatar.
                    final FriendBean beSendUserBean = FriendDataManager.getInstance().getFriendByPhone(targetId);
                    if (null != beSendUserBean) {
                        UserInfo targetInfo = new UserInfo(beSendUserBean.getIMId(),
                                beSendUserBean.getIMSrcName(), Uri.parse(beSendUserBean.getIMAvatar()));
                        RongHelper.getInstance().sendContactCard(ShareFriendActivity.this,
                                targetInfo, conversationType, userBean.getIMId(), 9);
                    } else {
                        // Falls back to a server lookup when FriendDataManager has no friend for
                        // targetId.
                        loadUserInfo(targetId, userBean);
                    }
                }
            });
            recycler.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    private void loadUserInfo(final String beSendUserBeanId, final UserBean userBean) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        // keyphone is the partner's phone; the server answers with a list, and only its first
        // entry is used.
        params.put("keyphone", beSendUserBeanId);
        Api.findUserInfo(params, new EntityOb<List<UserBean>>(this) {
            @Override
            public void onStart() {
                super.onStart();
                // startLoading here pairs with stopLoading in onFinish, so the indicator covers
                // the whole request.
                startLoading();
            }

            @Override
            public void onDataDeal(boolean success, int code, List<UserBean> list, String message) {
                // Requires success and at least one user; otherwise the server's message is shown
                // as a toast.
                if (success && list != null && list.size() > 0) {
                    UserBean beSendUserBean = list.get(0);
                    // Checks the phone that was passed in rather than the response; an empty phone
                    // also ends with the server message as a toast.
                    if (!TextUtils.isEmpty(beSendUserBeanId)) {
                        // Caches the partner in RongIM under getIMName. The card's UserInfo, like
                        // the one in the local path, uses getIMSrcName instead.
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(beSendUserBean.getIMId(),
                                beSendUserBean.getIMName(), Uri.parse(beSendUserBean.getIMAvatar())));

                        UserInfo targetInfo = new UserInfo(beSendUserBean.getIMId(),
                                beSendUserBean.getIMSrcName(), Uri.parse(beSendUserBean.getIMAvatar()));
                        RongHelper.getInstance().sendContactCard(ShareFriendActivity.this,
                                targetInfo, conversationType, userBean.getIMId(), 9);
                    } else {
                        ToastManager.getInstance().show(message);
                    }
                } else {
                    ToastManager.getInstance().show(message);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                stopLoading();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            // 9 is the code given to sendContactCard in both send paths, so only that flow's
            // RESULT_OK closes this screen.
            if (requestCode == 9) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
