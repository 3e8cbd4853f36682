/*
 * Edits a group's announcement and publishes it to the server. init leaves at once if there is no
 * group_id, and otherwise seeds the editor with the current notice from the intent. A TextWatcher
 * enforces the maximum length by reverting to the last accepted text. The same watcher enables the
 * done button only when the text differs from the original, and re-renders emoji without
 * re-entering itself. Publishing asks for confirmation, then calls Api.updateGroupInfo. On success
 * it posts a GroupNotice event on EventBus, returns the new text as RESULT_OK and finishes.
 */
package com.sollavio.apple.chat.group;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.TitleBaseActivity;
import com.sollavio.apple.chat.common.Constant;
import com.sollavio.apple.chat.group.dialog.HintDialog;
import com.sollavio.apple.chat.group.event.GroupNotice;
import com.sollavio.apple.chat.group.util.GroupReqBuilder;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.utils.ToastManager;

import io.rong.imkit.emoticon.AndroidEmoji;

import org.greenrobot.eventbus.EventBus;

public class GroupNoticeActivity extends TitleBaseActivity {

    EditText mEtNotice;
    TextView mTvUpdateTime;

    /**
     * The title bar's right view, taken in init; setSendEnable dereferences it, so it must not be
     * called before that assignment.
     */
    private TextView mTitleConfirmTv;
    /**
     * The notice as it was when the screen opened. Both the done-button state and publishNotice
     * compare against it.
     */
    private String lastNotice = "";
    private String groupId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_notice;
    }

    @Override
    protected void init() {
        ButterKnife.bind(this);

        // Without an intent or a group_id there is nothing to update, so the screen closes before
        // any view is configured.
        if (getIntent() == null) {
            finish();
            return;
        }

        groupId = getIntent().getStringExtra("group_id");
        if (groupId == null) {
            finish();
            return;
        }

        // An empty notice is held as "", so the later equals calls compare against a non-null
        // string.
        lastNotice = getIntent().getStringExtra("group_notice");
        if (isEmpty(lastNotice)) {
            lastNotice = "";
        }
        setLeftText("\u7fa4\u516c\u544a");
        setRightText("\u5b8c\u6210");
        mTitleConfirmTv = getTvRight();
        mTitleConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishNotice();
            }
        });

        // Done starts disabled; only an edit that differs from lastNotice enables it.
        setSendEnable(false);
        //群公告长度，做一个检测，超出长度禁止输入
        mEtNotice.addTextChangedListener(new TextWatcher() {
            // The last text within the length limit; over-long edits are reverted to it.
            private String lastTxt = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //长度大于100的时候
                String currentTxt = mEtNotice.getText().toString();
                // Example: lastTxt is at the limit and the user types one character with the
                // cursor at 5, so selection start becomes 6 and selection becomes 5. The text is
                // reverted and the cursor goes back to 5. A multi-character paste can push
                // selection beyond lastTxt's length, and then the cursor goes to the end. setText
                // here fires this watcher again, and that nested pass takes the within-limit
                // branch.
                if (currentTxt.length() > Constant.GROUP_NOTICE_MAX_LENGTH) {
                    int selection = mEtNotice.getSelectionStart() - 1;
                    mEtNotice.setText(lastTxt);
                    if (selection >= 0 && selection <= lastTxt.length()) {
                        mEtNotice.setSelection(selection);
                    } else {
                        //防止被截取后，光标在中间而不一定在末尾
                        mEtNotice.setSelection(lastTxt.length());
                    }
                    ToastManager.getInstance().show(getString(R.string.group_notice_content_over_max_length));
                    return;
                } else {
                    lastTxt = currentTxt;
                }
                // Typing and then deleting back to the original text disables done again.
                if (currentTxt.equals(lastNotice)) {
                    setSendEnable(false);
                } else {
                    setSendEnable(true);
                }

                if (s != null) {
                    int start = mEtNotice.getSelectionStart();
                    int end = mEtNotice.getSelectionEnd();
                    // The watcher is removed around setText so the emoji rewrite does not trigger
                    // itself endlessly. The saved selection is restored because setText moves the
                    // cursor.
                    mEtNotice.removeTextChangedListener(this);
                    mEtNotice.setText(AndroidEmoji.ensure(s.toString()));
                    mEtNotice.addTextChangedListener(this);
                    mEtNotice.setSelection(start, end);
                }
            }
        });
        //显示已有的群公告
        updateBulletin(lastNotice);
    }

    //把已有公告填入输入框
    private void updateBulletin(String lastNotice) {
        // An empty notice leaves the field blank. Otherwise, filling it fires the watcher once;
        // the text equals lastNotice, so done stays disabled, and the cursor is placed at the end.
        if (isEmpty(lastNotice)) {
            return;
        }
        mEtNotice.setText(lastNotice);
        mEtNotice.setSelection(mEtNotice.length());
    }

    /**
     * Uses clickable rather than enabled to gate the done view, with grey text while it is off.
     */
    private void setSendEnable(boolean isEnable) {
        if (isEnable) {
            mTitleConfirmTv.setClickable(true);
            mTitleConfirmTv.setTextColor(Color.parseColor("#333333"));
        } else {
            mTitleConfirmTv.setClickable(false);
            mTitleConfirmTv.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
    }

    //确认后发布公告
    private void publishNotice() {
        // The text is captured now, so later edits while the dialog is open do not change what is
        // sent. Unchanged text is rejected with a toast, and an empty notice gets the
        // clear-confirmation wording instead of the post wording.
        final String notice = mEtNotice.getText().toString();
        if (notice.equals(lastNotice)) {
            ToastManager.getInstance().show(getString(R.string.group_notice_not_changed));
            return;
        }
        String dialogMsg;
        if (TextUtils.isEmpty(notice)) {
            dialogMsg = getString(R.string.group_notice_clear_confirm);
        } else {
            dialogMsg = getString(R.string.group_notice_post_confirm);
        }
        // A new dialog is built on each publish attempt and dismissed after its positive button is
        // pressed.
        final HintDialog dialog = new HintDialog(this);
        dialog.setContent(dialogMsg).setPositiveButton(R.string.common_publish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateGroupNotice(notice);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * On success, subscribers get the new notice through EventBus, and the caller receives it as
     * the group_notice extra with RESULT_OK before the screen finishes. On failure the screen
     * stays open with the server message.
     */
    private void updateGroupNotice(final String notice) {
        startLoading();
        Api.updateGroupInfo(GroupReqBuilder.buildUpdateGroupNoticeParams(groupId, notice), new EntityOb<Object>(this, bindToLifecycle()) {

            @Override
            public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                stopLoading();
                if (isSuccess) {
                    EventBus.getDefault().post(new GroupNotice(notice));
                    Intent intent = getIntent();
                    intent.putExtra("group_notice", notice);
                    setResult(RESULT_OK, intent);
                    GroupNoticeActivity.this.finish();
                } else {
                    ToastManager.getInstance().show(message);
                }
            }
        });
    }
}
