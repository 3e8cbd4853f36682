/*
 * Lets the user set a remark for one friend, named by the "targetId" intent extra. onCreate builds
 * the header bar with a save action. It limits the input to 10 characters with a live counter,
 * then fills the field with the friend's current display name from FriendDataManager. Saving sends
 * the trimmed text to the server. Only when the server accepts it is the cached friend updated;
 * the screen then returns RESULT_OK and closes.
 */
package com.sollavio.apple.chat.single;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.card.utils.EmojiExcludeFilter;
import com.sollavio.apple.chat.friend.FriendDataManager;
import com.sollavio.apple.chat.friend.vm.FriendBean;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.utils.ToastManager;

import java.util.HashMap;
import java.util.Map;

public class ChatSetLabelActivity extends BaseActivity {

    private HeadBar headBar;
    private EditText etContent;
    private TextView tvNumber;
    /**
     * Used both as the "friend" request field and as the phone key for the local friend lookup.
     */
    private String targetId;
    /**
     * Null when the friend is not in the local list. Saving still posts to the server but updates
     * no cached entry.
     */
    private FriendBean friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_set_label);

        targetId = getIntent().getStringExtra("targetId");

        headBar = findViewById(R.id.headBar);
        headBar.setTitle("设置备注");
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        headBar.setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed; an empty field is sent as an empty remark.
                String dataString = etContent.getText().toString().trim();

                Map<String, Object> params = new HashMap<>();
                params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
                params.put("token", UserInfoManger.getUserInfo().token);
                params.put("friend", targetId);
                params.put("remark", dataString);
                Api.remark(params, new EntityOb<String>(context) {
                    @Override
                    public void onDataDeal(boolean success, int code, String data, String err) {
                        // On failure the screen stays open and shows the server's message.
                        if (!success) {
                            ToastManager.getInstance().show(err);
                            return;
                        }
                        ToastManager.getInstance().show("保存成功");
                        hideSoftInput();

                        // The local cache is changed only after the server accepts, so the two
                        // stay in step.
                        if(friend != null){
                            friend.remark = dataString;
                            FriendDataManager.getInstance().updateFriendList(friend);
                        }

                        // Returns RESULT_OK with no data intent.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            }
        });

        etContent = findViewById(R.id.etContent);
        tvNumber = findViewById(R.id.tvNumber);

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter shows the length after input filters, e.g. "abc" gives "3/10".
                if (editable == null) {
                    tvNumber.setText("0" + "/10");
                } else {
                    tvNumber.setText(editable.toString().length() + "/10");
                }
            }
        });

        // Filters are set before any text is put in, so the prefilled name below is also cut to 10
        // characters, matching the "/10" counter.
        etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), new EmojiExcludeFilter()});
        // Setting empty text fires the watcher, so the counter starts at "0/10" even when no
        // friend is found.
        etContent.setText("");
        etContent.setSelection(etContent.getText().length());

        friend = FriendDataManager.getInstance().getFriendByPhone(targetId);
        if (friend != null) {
            etContent.setText(friend.getIMName());
            etContent.setSelection(etContent.getText().length());
        }
    }
}
