/*
 * Stand-in for RongCloud CallKit's single-call screen (no registry serves the SDK). It answers the
 * intent actions io.rong.intent.action.voip.SINGLEAUDIO / SINGLEVIDEO (extras conversationType,
 * targetId, callAction), places the call with RongCallClient and shows who is called and a
 * hang-up button; hanging up or leaving the screen ends the call. Nothing rings.
 */
package io.rong.callkit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.Collections;
import java.util.Locale;

public class SingleCallActivity extends Activity {
    public static final String ACTION_SINGLE_AUDIO = "io.rong.intent.action.voip.SINGLEAUDIO";
    public static final String ACTION_SINGLE_VIDEO = "io.rong.intent.action.voip.SINGLEVIDEO";

    private String mCallId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String targetId = getIntent().getStringExtra("targetId");
        String typeName = getIntent().getStringExtra("conversationType");
        Conversation.ConversationType type = typeName == null ? Conversation.ConversationType.PRIVATE
                : Conversation.ConversationType.valueOf(typeName.toUpperCase(Locale.US));
        RongCallCommon.CallMediaType mediaType = ACTION_SINGLE_VIDEO.equals(getIntent().getAction())
                ? RongCallCommon.CallMediaType.VIDEO : RongCallCommon.CallMediaType.AUDIO;
        // Only an outgoing call is placed here. For the incoming, add-member and resume actions,
        // which the library's call screen answers or rejoins, this stub places nothing and shows
        // the call as ended.
        if (RongCallAction.ACTION_OUTGOING_CALL.getName().equals(getIntent().getStringExtra("callAction")) && targetId != null) {
            mCallId = RongCallClient.getInstance().startCall(type, targetId, Collections.singletonList(targetId), mediaType, null);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView who = new TextView(this);
        UserInfo user = targetId == null ? null : RongUserInfoManager.getInstance().getUserInfo(targetId);
        who.setText(user != null && user.getName() != null ? user.getName() : targetId);
        who.setTextSize(22);
        TextView state = new TextView(this);
        state.setText(mCallId != null ? "正在呼叫…" : "通话已结束");
        Button hangUp = new Button(this);
        hangUp.setText("挂断");
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
                finish();
            }
        });
        root.addView(who);
        root.addView(state);
        root.addView(hangUp);
        setContentView(root);
    }

    private void hangUp() {
        if (mCallId != null) {
            RongCallClient.getInstance().hangUpCall(mCallId);
            mCallId = null;
        }
    }

    @Override
    protected void onDestroy() {
        hangUp();
        super.onDestroy();
    }
}
