/*
 * Shows an incoming RongIM friend request and lets the signed-in user accept or decline it.
 * onCreate reads the sender and recipient ids from the launching intent, then initViews wires the
 * two buttons to agreeRequest and rejectRequest. Both send a ContactNotificationMessage to the
 * sender in a private conversation. The user is named by nickname, or by mobile number when the
 * nickname is empty. Declining closes the screen once the send succeeds. Accepting, after a
 * successful send, runs AddFriendsTask to record the friendship on the server, then broadcasts a
 * friend-list change and closes.
 */
package com.garsaria.view.rongyun;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garsaria.R;
import com.garsaria.application.ZXTApplication;
import com.garsaria.bean.Result;
import com.garsaria.bean.UserBean;
import com.garsaria.service.PostService;
import com.garsaria.util.CommonUtils;
import com.garsaria.util.URLConnUtils;
import com.garsaria.view.ui.WinToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.ContactNotificationMessage;

/**
 * 融云好友请求页面
 * 
 */
public class RYRequestUserInfoActivity extends Activity{
    private static final String LOGTAG = "000RYRequestUserInfoActivity";
    private TextView mName;
    private TextView mMobile;
    private Button mAgreeRequestButton;
    private Button mRejectRequestButton;
    /**
     * Current user, taken from the application in initViews; both request methods read it, so they
     * rely on initViews having run.
     */
    private UserBean ub;
    private String intentMobile = "";
    /**
     * Id of the user who sent the request; getStringExtra returns null when the extra is absent,
     * replacing this empty default.
     */
    private String mSourceId = "";
    private String mTargetId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ry_request_userinfo_activity);
        Intent intent = getIntent();
        if(intent!=null){
        	// The request sender becomes the addressee of the reply and the friend passed to the
        	// add-friend call.
        	mSourceId = intent.getStringExtra("sourceId");
        	mTargetId = intent.getStringExtra("targetId");
        	Log.i(LOGTAG, "mSourceId:" + mSourceId + ",mTargetId:" + mTargetId + "-"+intent.toString());
        }else{
        	Log.i(LOGTAG, "intent is null");
        }
        initViews();
    }

    private void initViews() {
        mAgreeRequestButton = (Button) findViewById(R.id.add_black);
        mRejectRequestButton = (Button) findViewById(R.id.remove_discuss);
        // Set before the listeners can fire, so the click handlers always see a loaded user.
        ub = ZXTApplication.getInstance().getUserBean();
        mAgreeRequestButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeRequest();
            }
        });
        mRejectRequestButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The decline is sent only when intentMobile differs from the user's mobile
            	// number, which is read fresh from the application rather than from ub.
            	if (!intentMobile.equals(ZXTApplication.getInstance().getUserBean().getMobilePhone())) {
            		rejectRequest();
                }
            }
        });

        mName = (TextView) findViewById(R.id.user_title);
        mMobile = (TextView) findViewById(R.id.user_mobile);
        // Both labels show the sender id.
        mName.setText(mSourceId);
        mMobile.setText(mSourceId);

    }

    /**
     * The same text serves as the message body and as both the push content and push data. The
     * screen closes only in onSuccess, so after a send error it stays open.
     */
    protected void rejectRequest() {
        String notifyName = ub.getNickName();
        if(TextUtils.isEmpty(notifyName)){
        	notifyName = ub.getMobilePhone();
        }
        String content = new StringBuilder().append(notifyName).append(" 拒绝了好友请求").toString();
        ContactNotificationMessage cnm = ContactNotificationMessage.obtain(
        		"RejectResponse",
        		ub.getMobilePhone(), mSourceId, content );
        
        RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, mSourceId, cnm, content, content, new RongIMClient.SendMessageCallback() {
            @Override
            public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                Log.i("RongCloudEvent", "sendMessage onError");
            }

            @Override
            public void onSuccess(Integer messageId) {
                Log.i("RongCloudEvent", "sendMessage onSuccess");
                finish();
            }
        });
    }

    /**
     * Without a network connection a toast is shown and nothing is sent; if RongIM has no
     * instance, the click does nothing.
     */
    protected void agreeRequest() {
        if (CommonUtils.isNetWorkConnected(this)) {
            if (RongIM.getInstance() != null) {
            	// Sending runs on a separate thread, and the follow-up server call is chained from
            	// the send callback.
            	new Thread() {
            		@Override
                    public void run() {
	                	String notifyName = ub.getNickName();
	                	if(TextUtils.isEmpty(notifyName)){
	                		notifyName = ub.getMobilePhone();
                        }
                        ContactNotificationMessage cnm = ContactNotificationMessage.obtain(
                        		"AcceptResponse",
                        		ub.getMobilePhone(), mSourceId, new StringBuilder().append(notifyName).append("同意了好友请求").toString() );
                        // The push text differs from the message body ("您的" added), and the push
                        // data is the sender id.
                        RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, mSourceId, cnm, new StringBuilder().append(notifyName).append(" 同意了您的好友请求").toString(),
                                mSourceId,new RongIMClient.SendMessageCallback() {
                            @Override
                            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                                Log.i("RongCloudEvent", "sendMessage onError");
                            }

                            @Override
                            public void onSuccess(Integer integer) {
                                // Only a delivered acceptance leads to the server call; execute
                                // arguments are the user's mobile, token and friend id, in that
                                // order.
                                Log.i("RongCloudEvent", "sendMessage onSuccess");
                                //添加双方好友关系
                                new AddFriendsTask().execute(ub.getMobilePhone(),ub.getToken(),mSourceId);
                            }
                        });
                    }
                }.start();
            }
        } else {
            WinToast.toast(this, R.string.network_not);
        }
    }

    public void back(View view) {
        finish();
    }
    /**
     * 调用添加好友接口
     */
    private class AddFriendsTask extends AsyncTask<String, Object, Result> {
       	@Override
        protected void onPreExecute() {
        	Log.i(LOGTAG, "onPreExecute");
        }
        @Override
        protected Result doInBackground(String... params) {
           	// params follow the execute order: own mobile, token, friend id.
           	return PostService.addFriend(params[0],params[1],params[2]);
        }
        @Override
        protected void onPostExecute(Result result) {
        	// On success, the broadcast action lets friend-list screens reload before this screen
        	// closes.
        	boolean flag = result.isSuccess();
            if(flag){
            	// 修改好友列表
            	Intent intent = new Intent("com.garsaria.intent.action.FRIEND_CHANGED");
            	RYRequestUserInfoActivity.this.sendBroadcast(intent);
            	RYRequestUserInfoActivity.this.finish();
            }
            // The server status message is reported whether or not the call succeeded.
            URLConnUtils.doPostServiceReturnMsg(RYRequestUserInfoActivity.this, result.isSuccess(),result.getStatusmsg(),true);
            RYRequestUserInfoActivity.this.finish();
        }
    }
}
