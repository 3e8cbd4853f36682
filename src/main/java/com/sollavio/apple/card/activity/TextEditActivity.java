/*
 * Free-text editor that reuses the activity_info_edit layout and returns the trimmed text under
 * "data". The four comeIn overloads each set at most one extra (data, title or maxLength) and use
 * the caller's code as the request code. onCreate applies a length cap (500 by default) and
 * EmojiExcludeFilter, prefills the text, and keeps tvNumber showing "length/limit". The confirm
 * button returns RESULT_OK directly, except when the title contains 链接; then the text must pass
 * CheckUtils.isHttpUrl first.
 */
package com.sollavio.apple.card.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.card.utils.CheckUtils;
import com.sollavio.apple.card.utils.EmojiExcludeFilter;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.HeadBar;
import com.sollavio.base.utils.ToastManager;

public class TextEditActivity extends BaseActivity {
    EditText etContent;
    HeadBar headBar;
    TextView tvNumber;

    /**
     * Default cap; onCreate replaces it with the "maxLength" extra, and the counter watcher reads
     * it.
     */
    private int maxLength = 500;

    public static void comeIn(Fragment fragment, String data, int code) {
        Intent intent = new Intent(fragment.getContext(), TextEditActivity.class);
        intent.putExtra("data", data);
        fragment.startActivityForResult(intent, code);
    }

    /**
     * The argument order tells this overload apart from the data one: request code first, then
     * title.
     */
    public static void comeIn(Fragment fragment, int code, String title) {
        Intent intent = new Intent(fragment.getContext(), TextEditActivity.class);
        intent.putExtra("title", title);
        fragment.startActivityForResult(intent, code);
    }

    /**
     * Length comes before code, e.g. comeIn(f, 200, 7) caps input at 200 and uses request code 7.
     */
    public static void comeIn(Fragment fragment, int length, int code) {
        Intent intent = new Intent(fragment.getContext(), TextEditActivity.class);
        intent.putExtra("maxLength", length);
        fragment.startActivityForResult(intent, code);
    }

    /**
     * No extras, so the editor starts empty with no title and the 500 cap.
     */
    public static void comeIn(Fragment fragment, int code) {
        Intent intent = new Intent(fragment.getContext(), TextEditActivity.class);
        fragment.startActivityForResult(intent, code);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_edit);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String data = intent.getStringExtra("data");

        // A missing extra gives 500.
        maxLength = intent.getIntExtra("maxLength", 500);

        // Set before setText so that prefilled data longer than maxLength is cut to the cap.
        etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength), new EmojiExcludeFilter()});
        etContent.setHint("    (最多输入" + maxLength + "字)");
        tvNumber.setText("0/" + maxLength);

        etContent.setText(data);
        etContent.setSelection(etContent.getText().length());

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    tvNumber.setText("0/" + maxLength);
                } else {
                    // Counts the full text, e.g. 12 typed characters with the default cap show
                    // "12/500".
                    tvNumber.setText(s.toString().length() + "/" + maxLength);
                }
            }
        });

        // The title is null when the caller passed none.
        headBar.setTitle(title);
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }).setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty title skips the URL check; when the check fails a toast is shown
                // and the screen stays open.
                if (!TextUtils.isEmpty(title) && title.contains("链接")) {
                    if (CheckUtils.isHttpUrl(etContent.getText().toString().trim())) {
                        Intent intent = new Intent();
                        intent.putExtra("data", etContent.getText().toString().trim());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        ToastManager.getInstance().show("请输入正确的网址信息");
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("data", etContent.getText().toString().trim());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
