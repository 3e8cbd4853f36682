/*
 * Stand-in for RongCloud's io.rong.recognizer.RecognizePlugin (no registry serves the SDK): voice
 * input through the system speech recognizer; the recognized text goes into the chat input box.
 */
package io.rong.recognizer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.Toast;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

import java.util.ArrayList;

/**
 * Click remembers the extension and launches the speech recognizer, toasting when none exists. An
 * OK result inserts the first recognized text at the input box's selection start, or at 0 when
 * that is negative.
 */
public class RecognizePlugin implements IPluginModule {
    private static final int REQUEST_RECOGNIZE = 1;

    private RongExtension mExtension;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, android.R.drawable.ic_btn_speak_now);
    }

    @Override
    public String obtainTitle(Context context) {
        return "语音输入";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        mExtension = extension;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            extension.startActivityForPluginResult(intent, REQUEST_RECOGNIZE, this);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(currentFragment.getContext(), "没有可用的语音识别", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_RECOGNIZE || resultCode != Activity.RESULT_OK || data == null || mExtension == null) {
            return;
        }
        ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (results != null && !results.isEmpty()) {
            EditText input = mExtension.getInputEditText();
            input.getText().insert(Math.max(0, input.getSelectionStart()), results.get(0));
        }
    }
}
