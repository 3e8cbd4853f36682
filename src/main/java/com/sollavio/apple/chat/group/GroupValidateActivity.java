/*
 * Lets the user choose whether joining a group needs verification, then saves that choice to the
 * server. The starting value comes from the launching intent's "group_validate" extra. Two
 * check-mark images show the value, and swithStatus keeps them in step with the field. The right
 * title button sends the current value through Api.updateGroupInfo. On success the activity
 * returns RESULT_OK with the new value in the same extra, so the caller can refresh.
 */
package com.sollavio.apple.chat.group;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.TitleBaseActivity;
import com.sollavio.apple.chat.group.util.GroupReqBuilder;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.utils.ToastManager;

public class GroupValidateActivity extends TitleBaseActivity {

    ImageView mIvValidate;
    ImageView mIvEveryone;
    private String groupId;
    /**
     * Current selection. It starts false when the intent or extra is absent, and only swithStatus
     * rewrites it.
     */
    private boolean ifvalidate;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_validate;
    }

    @Override
    protected void init() {
        ButterKnife.bind(this);
        setTitleText("进群验证");
        setRightText("确定");

        Intent intent = getIntent();
        if (intent != null) {
            groupId = intent.getStringExtra("group_id");
            ifvalidate = intent.getBooleanExtra("group_validate", false);
        }
        // Runs before any click, so the check marks match the loaded value from the start.
        swithStatus(ifvalidate);
        getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field when clicked, so it sends the option chosen last rather than the
                // value read from the intent.
                updateGroupValidate(ifvalidate);
            }
        });
    }

    /**
     * Exactly one of the two images carries the check mark; setImageResource(0) clears the other.
     */
    private void swithStatus(boolean ifvalidate) {
        this.ifvalidate = ifvalidate;
        if (ifvalidate) {
            mIvValidate.setImageResource(R.drawable.ic_done_blue_24dp);
            mIvEveryone.setImageResource(0);
        } else {
            mIvValidate.setImageResource(0);
            mIvEveryone.setImageResource(R.drawable.ic_done_blue_24dp);
        }
    }


    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.groupv_open_validate:
                swithStatus(true);
                break;
            case R.id.groupv_allow_everyone:
                swithStatus(false);
                break;
        }
    }

    private void updateGroupValidate(boolean ifvalidate) {
        startLoading();
        // Inside the callback, ifvalidate is this method's parameter, which is the value that was
        // sent. The returned extra therefore matches what the server accepted.
        Api.updateGroupInfo(GroupReqBuilder.buildGroupValidateParams(groupId, ifvalidate), new EntityOb<Object>(this, bindToLifecycle()) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, Object data, String message) {
                stopLoading();
                if (isSuccess) {
                    Intent intent = getIntent();
                    // Reuses the launching intent, so its other extras, such as group_id, go back
                    // to the caller along with the updated flag.
                    intent.putExtra("group_validate", ifvalidate);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // On failure the activity stays open and keeps the user's choice, so the
                    // button can be pressed again.
                    ToastManager.getInstance().show(message);
                }
            }
        });

    }
}
