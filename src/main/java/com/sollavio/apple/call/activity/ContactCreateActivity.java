/*
 * Collects a name and a number, prefilled from the intent built by start, and saves them as a new
 * contact through PhoneHelper when the head bar's done action is tapped. An empty field stops the
 * save with a toast; a successful save sets RESULT_OK and closes the screen.
 */
package com.sollavio.apple.call.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.util.PhoneHelper;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.HeadBar;

public class ContactCreateActivity extends BaseActivity {
    HeadBar headBar;
    EditText etName;
    EditText etNumber;

    /**
     * Puts name and number into the "name" and "number" extras that onCreate reads back; either
     * may be null.
     */
    public static void start(Context context, String name, String number) {
        Intent intent = new Intent(context, ContactCreateActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("number", number);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_create);
        ButterKnife.bind(this);
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }).setTitle("添加联系人").setRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is checked first, then the number; each failure returns early, so
                // nothing is saved.
                if (isEmpty(etName)) {
                    showToast("请输入正确的名字");
                    return;
                }
                if (isEmpty(etNumber)) {
                    showToast("请输入正确的电话");
                    return;
                }
                String number = etNumber.getText().toString();
                PhoneHelper.getInstance().newContact(context, etName.getText().toString(), number);
                // Tells a caller that started this screen for a result that a contact was added;
                // leaving with back keeps the default canceled result.
                setResult(RESULT_OK);
                finish();
            }
        });
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String number = intent.getStringExtra("number");
        // A missing extra gives null, which shows as empty text.
        etName.setText(name);
        etNumber.setText(number);
        // Puts the cursor after the prefilled name.
        etName.setSelection(etName.getText().length());
    }
}
