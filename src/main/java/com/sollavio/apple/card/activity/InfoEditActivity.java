/*
 * Edits one contact-card field, chosen by a Type, and returns the edited text to the calling
 * fragment. comeIn passes the Type and starting text as extras and uses type.code as the request
 * code. onCreate calls setByType to set keyboard, length cap, hint and line mode, prefills the
 * text, and keeps tvNumber showing "length/limit". The head bar's right button checks the text
 * with dataIsOk, then returns the trimmed text under "data" with RESULT_OK. Back leaves without
 * setting a result, so the caller gets RESULT_CANCELED.
 */
package com.sollavio.apple.card.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.card.model.Type;
import com.sollavio.apple.card.utils.CheckUtils;
import com.sollavio.apple.card.utils.EmojiExcludeFilter;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.HeadBar;

import java.io.Serializable;

public class InfoEditActivity extends BaseActivity {
    /**
     * These three views are used only after ButterKnife.bind(this) runs in onCreate.
     */
    EditText etContent;
    HeadBar headBar;
    TextView tvNumber;

    /**
     * Stays null when the "type" extra is missing or is not a Type; later code compares it with ==
     * or checks it for null first.
     */
    private Type type;


    /**
     * The request code is type.code, so the fragment's onActivityResult can tell which field came
     * back; type must not be null because its code is read here.
     */
    public static void comeIn(Fragment fragment, Type type, String data) {
        Intent intent = new Intent(fragment.getContext(), InfoEditActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("data", data);
        fragment.startActivityForResult(intent, type.code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_edit);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        Serializable serializableExtra = intent.getSerializableExtra("type");
        String data = intent.getStringExtra("data");

        if (serializableExtra instanceof Type) {
            this.type = (Type) serializableExtra;
        }

        // Runs before setText so the length filter already applies to the prefilled data; text
        // longer than txtLength is cut on insertion.
        setByType();
        // Added before setText so the counter also counts the prefilled text, e.g. "abc" with
        // txtLength 20 shows "3/20".
        etContent.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable s) {
                if (type != null) {
                    if (s == null) {
                        tvNumber.setText("0/" + type.txtLength);
                    } else {
                        tvNumber.setText(s.toString().length() + "/" + type.txtLength);
                    }
                }
            }
        });

        etContent.setText(data);
        etContent.setSelection(etContent.getText().length());


        if (type != null) {
            headBar.setTitle(type.hint);
        } else {
            headBar.setTitle("");
        }
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        }).setRightText("确定", new View.OnClickListener() {
            @Override public void onClick(View v) {
                // On failure dataIsOk has already shown a toast, and the screen stays open for
                // correction.
                if (dataIsOk()) {
                    Intent intent = new Intent();
                    intent.putExtra("data", etContent.getText().toString().trim());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Only Person_Phone, Email, Company_Web and Company_Phone are checked, each with its own
     * CheckUtils test; every other Type, and null, passes.
     */
    private boolean dataIsOk() {
        String str = etContent.getText().toString();
        if (type == Type.Person_Phone) {
            if (!CheckUtils.isMobileNO(str)) {
                Toast.makeText(this, "请输入正确的联系方式", Toast.LENGTH_LONG).show();
                return false;
            }
        } else if (type == Type.Person_Email) {
            if (!CheckUtils.isEmail(str)) {
                Toast.makeText(this, "请输入正确的邮箱信息", Toast.LENGTH_LONG).show();
                return false;
            }
        } else if (type == Type.Company_Web) {
            if (!CheckUtils.isHttpUrl(str)) {
                Toast.makeText(this, "请输入正确的网址信息", Toast.LENGTH_LONG).show();
                return false;
            }
        } else if (type == Type.Company_Phone) {
            if (!CheckUtils.isPhoneNumberValid(str)) {
                Toast.makeText(this, "请输入正确的联系方式", Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Only the two phone types get the phone keypad; every other Type and null falls back to plain
     * text.
     */
    private void setByType() {
        if (type == Type.Person_Name) {
            etContent.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (type == Type.Person_Sign) {
            etContent.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (type == Type.Person_Phone) {
            etContent.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (type == Type.Person_WX) {
            etContent.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (type == Type.Person_Email) {
            etContent.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (type == Type.Company_Name) {
            etContent.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (type == Type.Company_Address) {
            etContent.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (type == Type.Company_Phone) {
            etContent.setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (type == Type.Company_Web) {
            etContent.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            etContent.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        if (this.type != null) {
            if (this.type.txtLength > 0) {
                // Replaces any filters from the layout with a txtLength cap plus
                // EmojiExcludeFilter; when txtLength is 0 or less, no filter is set.
                etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.type.txtLength), new EmojiExcludeFilter()});
            }
            etContent.setHint("请输入" + type.hint + "    (最多输入" + this.type.txtLength + "字)");
            tvNumber.setText("0/" + this.type.txtLength);
        }

        // Runs after setInputType because setSingleLine changes the input type's multi-line flag,
        // and a later setInputType would reset it; e.g. Person_ID gets plain text from the else
        // branch but is still single-line.
        if (type == Type.Person_Name || type == Type.Person_Phone || type == Type.Person_WX || type == Type.Person_ID || type == Type.Person_Nick_Name) {
            etContent.setSingleLine(true);
        } else {
            //多行显示输入框的内容
            etContent.setSingleLine(false);
        }
    }
}
