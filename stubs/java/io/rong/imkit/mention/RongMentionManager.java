/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.mention.RongMentionManager (no registry serves the
 * SDK). Mentioning a member writes "@name " into the open chat's input box and remembers the user;
 * onSendButtonClick turns the remembered users still named in the text into a MentionedInfo.
 */
package io.rong.imkit.mention;

import android.text.Editable;
import android.widget.EditText;

import io.rong.imkit.RongExtension;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongMentionManager {
    private static final RongMentionManager INSTANCE = new RongMentionManager();

    private IMentionedInputListener mListener;
    private RongExtension mExtension;
    /** user id -> the "@name" text written for it */
    private final Map<String, String> mMentioned = new LinkedHashMap<>();

    private RongMentionManager() {
    }

    public static RongMentionManager getInstance() {
        return INSTANCE;
    }

    public void setMentionedInputListener(IMentionedInputListener listener) {
        mListener = listener;
    }

    /** Stand-in hook: the chat input that mentions go to (set by RongExtension). */
    public void setExtension(RongExtension extension) {
        if (extension != mExtension) {
            mMentioned.clear();
        }
        mExtension = extension;
    }

    /** Stand-in hook: "@" was typed in a chat input. */
    public boolean onMentionedInput(Conversation.ConversationType type, String targetId) {
        return mListener != null && mListener.onMentionedInput(type, targetId);
    }

    public void mentionMember(Conversation.ConversationType type, String targetId, String userId) {
        String name = null;
        if (type == Conversation.ConversationType.GROUP) {
            GroupUserInfo groupUser = RongUserInfoManager.getInstance().getGroupUserInfo(targetId, userId);
            if (groupUser != null) {
                name = groupUser.getNickname();
            }
        }
        if (name == null) {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(userId);
            name = user != null && user.getName() != null ? user.getName() : userId;
        }
        insert(userId, name);
    }

    public void mentionMember(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        insert(userInfo.getUserId(), userInfo.getName() != null ? userInfo.getName() : userInfo.getUserId());
    }

    private void insert(String userId, String name) {
        if (mExtension == null) {
            return;
        }
        EditText input = mExtension.getInputEditText();
        Editable text = input.getText();
        int cursor = Math.max(0, input.getSelectionStart());
        String mention = "@" + name + " ";
        // "@" typed just before (what opened the member picker) becomes part of the mention
        if (cursor > 0 && text.charAt(cursor - 1) == '@') {
            text.replace(cursor - 1, cursor, mention);
        } else {
            text.insert(cursor, mention);
        }
        mMentioned.put(userId, "@" + name);
    }

    /** The users still mentioned in the input, or null when there are none; clears the record. */
    public MentionedInfo onSendButtonClick() {
        String text = mExtension == null ? "" : mExtension.getInputEditText().getText().toString();
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, String> entry : mMentioned.entrySet()) {
            if (text.contains(entry.getValue())) {
                ids.add(entry.getKey());
            }
        }
        mMentioned.clear();
        if (ids.isEmpty()) {
            return null;
        }
        return new MentionedInfo(MentionedInfo.MentionedType.PART, ids, null);
    }
}
