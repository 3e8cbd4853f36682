/*
 * Runs a phone keypad inflated from a layout. Each descendant view whose tag is a String becomes a
 * key and is wired to this class's click handler. Digit, paste and delete keys also get a DTMF
 * sound loaded into a SoundPool. A click plays the key's sound when the cached notice setting
 * allows it, then reports a KeyType and value to the DialPadClickListener. The paste key reads the
 * clipboard, keeps only digits and caps them at 11 characters before passing them on.
 */
package com.sollavio.apple.view;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sollavio.apple.R;
import com.sollavio.base.utils.CacheUtil;
import com.sollavio.base.utils.ThreadManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class DialPadView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    private final Context context;
    private static final String TAG = "DialPadView";
    /**
     * Plays at most 12 streams at once; each key's sound is loaded once, during bindView.
     */
    private SoundPool soundPool;
    private ClipboardManager clipManager;
    private AudioManager audioManager;
    private DialPadClickListener keyClickListener;
    /**
     * Maps a key tag to its SoundPool sound id; keys without a sound, such as call, have no entry.
     */
    private Map<String, Integer> mDialPanelMap = new HashMap<>();

    public DialPadView(Context context) {
        this(context, null);
    }

    public DialPadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        // Inflation must come before initView, which walks the inflated children to find the keys.
        LayoutInflater.from(context).inflate(R.layout.layout_view_dialpad, this, true);

        soundPool = new SoundPool(12, AudioManager.STREAM_SYSTEM, 5);
        clipManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        initView();
    }

    public void setKeyClickListener(DialPadClickListener keyClickListener) {
        this.keyClickListener = keyClickListener;
    }

    private void bindView(View view) {
        Object tag = view.getTag();
        // A view with a String tag is a key; its children are not searched.
        if (tag instanceof String) {
            String tagS = (String) tag;
            int id = getSoundID(tagS);
            if (id != -1) {
                mDialPanelMap.put(tagS, id);
            }

            // Only delete reacts to a long press.
            if (TextUtils.equals(DELETE, tagS)) {
                view.setOnLongClickListener(this);
            }
            view.setOnClickListener(this);
        } else {
            // Untagged containers are searched recursively, so keys may sit at any depth.
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int count = viewGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    bindView(viewGroup.getChildAt(i));
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (this.keyClickListener != null) {
            keyClickListener.keyPress(KeyType.NumDelete, "");
        }
        // Returning false leaves the long press unconsumed, so releasing the key can still deliver
        // a normal click after the long-press event.
        return false;
    }

    private void initView() {
        bindView(this);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof String) {
            String tagS = (String) tag;
            Integer sound = mDialPanelMap.get(tagS);

            // The sound plays even when no listener is set.
            if (sound != null) {
                playKeySound(sound);
            }

            if (this.keyClickListener == null) {
                return;
            }

            if (TextUtils.equals(PASTE, tagS)) {
                CharSequence paste = getClipText();
                // The listener receives the paste event even when the clipboard yields no digits;
                // the toast then tells the user that nothing could be pasted.
                this.keyClickListener.keyPress(KeyType.NumPaste, paste.toString());
                if (TextUtils.isEmpty(paste))
                    Toast.makeText(this.context, "没有可以粘贴的内容", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.equals(DELETE, tagS)) {
                // Delete and call pass no key value; only a long press on delete sends an empty
                // string.
                this.keyClickListener.keyPress(KeyType.NumDelete);
            } else if (TextUtils.equals(CALL, tagS)) {
                this.keyClickListener.keyPress(KeyType.NumCall);
            } else {
                // Any other tag counts as a digit or symbol and is passed through as the key
                // value.
                this.keyClickListener.keyPress(KeyType.Num, tagS);
            }
        }
    }

    public interface DialPadClickListener {
        /**
         * The varargs hold zero or one value, depending on the key type, as the onClick branches
         * show.
         */
        void keyPress(KeyType keyType, String... key);
    }

    public enum KeyType {
        Num,
        NumDelete,
        NumPaste,
        NumCall
    }

    private CharSequence getClipText() {
        // Only plain-text clips are read, and only their first item.
        if (clipManager.hasPrimaryClip()) {
            ClipData clipData = clipManager.getPrimaryClip();
            if (clipData != null) {
                ClipDescription clipDescription = clipManager.getPrimaryClipDescription();
                if (clipDescription != null) {
                    if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        final CharSequence text = clipData.getItemAt(0).getText();
                        if (clipData.getItemCount() > 0 && text != null) {
                            // Strips every non-digit and keeps at most the first 11. For example,
                            // "abc 123-456-789-0123" becomes "1234567890123", 13 digits, which is
                            // cut to "12345678901".
                            String result = Pattern.compile("[^\\d]").matcher(text).replaceAll("");
                            if (!TextUtils.isEmpty(result) && result.length() > 11) {
                                result = result.substring(0, 11);
                            }
                            return result;
                        }
                    }
                }
            }
        }
        // Anything other than a readable plain-text clip yields an empty string, never null.
        return "";
    }

    private int getSoundID(String tag) {
        // Digits 0 to 9 each load their own DTMF tone, and paste and delete load separate tones.
        // Every other tag returns -1, so no sound is stored for it.
        return TextUtils.equals(tag, "0") ?
                soundPool.load(context, R.raw.dtmf0, 0) :
                TextUtils.equals(tag, "1") ?
                        soundPool.load(context, R.raw.dtmf1, 0) :
                        TextUtils.equals(tag, "2") ?
                                soundPool.load(context, R.raw.dtmf2, 0) :
                                TextUtils.equals(tag, "3") ?
                                        soundPool.load(context, R.raw.dtmf3, 0) :
                                        TextUtils.equals(tag, "4") ?
                                                soundPool.load(context, R.raw.dtmf4, 0) :
                                                TextUtils.equals(tag, "5") ?
                                                        soundPool.load(context, R.raw.dtmf5, 0) :
                                                        TextUtils.equals(tag, "6") ?
                                                                soundPool.load(context, R.raw.dtmf6, 0) :
                                                                TextUtils.equals(tag, "7") ?
                                                                        soundPool.load(context, R.raw.dtmf7, 0) :
                                                                        TextUtils.equals(tag, "8") ?
                                                                                soundPool.load(context, R.raw.dtmf8, 0) :
                                                                                TextUtils.equals(tag, "9") ?
                                                                                        soundPool.load(context, R.raw.dtmf9, 0) :
                                                                                        TextUtils.equals(tag, PASTE) ?
                                                                                                soundPool.load(context, R.raw.dtmf11, 0) :
                                                                                                TextUtils.equals(tag, DELETE) ?
                                                                                                        soundPool.load(context, R.raw.dtmf12, 0) :
                                                                                                        -1;
    }

    private static final String CALL = "call";
    private static final String DELETE = "delete";
    private static final String PASTE = "paste";

    private void playKeySound(final int soundId) {
        // A stored preference, on by default, can silence the keypad.
        boolean soundNotice = CacheUtil.getInstance().getBoolean("Cache_Key_DialPad_Notice", true);
        if (!soundNotice) {
            return;
        }
        ThreadManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                // Playback runs on a pool thread, and the volume follows the media stream scaled
                // to 70 percent. At 6 of 15 steps the ratio is 0.4, so both channels play at 0.28.
                float audioMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 1.0f;
                float volumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1.0f;
                float volumeRatio = volumeCurrent / audioMaxVolume;
                float volume = 0.7f * volumeRatio;
                // Plays with priority 0, no loop and normal rate; the returned stream id is then
                // given the same volume again.
                int id = soundPool.play(soundId, volume, volume, 0, 0, 1);
                soundPool.setVolume(id, volume, volume);
            }
        });
    }
}
