/*
 * Collects one styled text block from the user and returns it as a RichText. onCreate wires the
 * color strip and the size and alignment radio groups to three fields that hold only the latest
 * choice. Enter copies the text and those fields into a new RichText, dismisses the dialog, then
 * calls enter; Cancel dismisses and calls cancel. The listener is read when a button is tapped, so
 * it can be set before or after show. show widens the window to the full screen width.
 */
package com.sollavio.apple.card.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.sollavio.apple.R;
import com.sollavio.apple.card.model.RichText;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.utils.ToastManager;

/**
 * 富文本输入框：文字、颜色、字号（小14/中17/大20）、对齐方式（0左/1中/2右）
 */
public class RichTextDialog extends BaseDialog {
    private ResultListener resultListener;
    private EditText etText;
    /**
     * Stays null until a color is tapped, so a RichText made without a color choice carries a null
     * hexColor.
     */
    private String hexColor;
    /**
     * The fields start at 14 and 0, the same values the listeners give for small and left, so an
     * untouched dialog yields small, left-aligned text.
     */
    private float size = 14;
    private int textAlignment = 0;

    public RichTextDialog(Context context) {
        super(context);
    }

    public void setOnResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rich_text);

        etText = findViewById(R.id.etRichText);
        // Filters run in array order: the 500-character limit applies first, then emoji are
        // stripped from whatever it let through.
        etText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500), new EmojiExcludeFilter()});

        ColorLineaLayout colorLayout = findViewById(R.id.vRichColor);
        colorLayout.setColorClickListener(new ColorLineaLayout.ClickListener() {
            @Override
            public void click(String color) {
                hexColor = color;
            }
        });

        RadioGroup rgSize = findViewById(R.id.rgRichSize);
        rgSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id, including -1 from a cleared group, falls back to 14.
                if (checkedId == R.id.rbRichSizeLarge) {
                    size = 20;
                } else if (checkedId == R.id.rbRichSizeMiddle) {
                    size = 17;
                } else {
                    size = 14;
                }
            }
        });

        RadioGroup rgAlign = findViewById(R.id.rgRichAlign);
        rgAlign.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same fallback here: an unknown or cleared selection means left alignment, 0.
                if (checkedId == R.id.rbRichAlignCenter) {
                    textAlignment = 1;
                } else if (checkedId == R.id.rbRichAlignRight) {
                    textAlignment = 2;
                } else {
                    textAlignment = 0;
                }
            }
        });

        findViewById(R.id.tvRichCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons call dismiss before the listener, so the listener always sees the
                // dialog already closed.
                dismiss();
                if (resultListener != null) {
                    resultListener.cancel();
                }
            }
        });
        findViewById(R.id.tvRichEnter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etText.getText().toString();
                // Text that is only whitespace is rejected with a toast and the dialog stays open;
                // accepted text is stored untrimmed, so leading and trailing spaces are kept.
                if (TextUtils.isEmpty(text.trim())) {
                    ToastManager.getInstance().show("请输入文字内容");
                    return;
                }
                RichText richText = new RichText();
                richText.text = text;
                richText.hexColor = hexColor;
                richText.size = size;
                richText.textAlignment = textAlignment;
                dismiss();
                if (resultListener != null) {
                    resultListener.enter(richText);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        Context context = getContext();
        // When the activity is finishing, the width change is skipped, although super.show has
        // already run.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // Only the width is changed; height and other attributes stay as the base dialog set them.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    public interface ResultListener {
        void enter(RichText richText);

        void cancel();
    }
}
