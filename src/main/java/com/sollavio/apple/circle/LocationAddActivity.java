/*
 * Lets the user type a custom place name, prefilled from the "name" extra with the cursor at its
 * end, and returns the trimmed text as "name" with RESULT_OK. Blank input shows a prompt and keeps
 * the screen open; leaving by back sets no result, so the caller sees a cancel.
 */
package com.sollavio.apple.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sollavio.apple.R;
import com.sollavio.base.ui.activity.BaseActivity;

/**
 * 创建自定义位置：输入位置名称（带入搜索词），确定后以 "name" 返回给搜索页
 */
public class LocationAddActivity extends BaseActivity {

    private EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_add);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        etContent = findViewById(R.id.etContent);
        String name = getIntent().getStringExtra("name");
        etContent.setText(name);
        // Puts the cursor after the prefilled text; with no extra the text is empty and the cursor
        // sits at 0.
        etContent.setSelection(etContent.getText().length());
        findViewById(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, and surrounding spaces are
                // never returned.
                String text = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    showToast("请输入位置名称");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("name", text);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
