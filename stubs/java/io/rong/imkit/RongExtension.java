/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.RongExtension (no registry serves the SDK): the
 * chat input bar, built in code. An emoticon toggle, the input box, a plugin toggle and a send
 * button; below them a board with the plugins (four a row) and emoticon tabs of the registered
 * extension modules. Plugins start activities through startActivityForPluginResult; the
 * conversation fragment hands the results back through onActivityPluginResult.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class RongExtension extends LinearLayout {
    private EditText mInput;
    private FrameLayout mBoard;
    private LinearLayout mPluginBoard;
    private LinearLayout mEmoticonBoard;

    private Fragment mFragment;
    private IExtensionClickListener mListener;
    private Conversation.ConversationType mConversationType;
    private String mTargetId;
    private final List<IPluginModule> mPlugins = new ArrayList<>();
    private final List<IExtensionModule> mAttachedModules = new ArrayList<>();

    public RongExtension(Context context) {
        super(context);
        init(context);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // The bar has no voice-input toggle, unlike the library's input bar, which can swap the
        // text box for a hold-to-talk button.
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);

        Button emoticonToggle = new Button(context);
        emoticonToggle.setText("☺");
        mInput = new EditText(context);
        Button pluginToggle = new Button(context);
        pluginToggle.setText("+");
        Button send = new Button(context);
        send.setText("发送");

        bar.addView(emoticonToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bar.addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(pluginToggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bar.addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mBoard = new FrameLayout(context);
        mPluginBoard = new LinearLayout(context);
        mPluginBoard.setOrientation(VERTICAL);
        mEmoticonBoard = new LinearLayout(context);
        mEmoticonBoard.setOrientation(VERTICAL);
        mBoard.addView(mPluginBoard);
        mBoard.addView(mEmoticonBoard);
        mBoard.setVisibility(GONE);
        addView(mBoard, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mInput.getText().toString();
                if (mListener != null) {
                    mListener.onSendToggleClick(v, text);
                }
                mInput.setText("");
            }
        });
        pluginToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPluginToggleClick(v, mBoard);
                }
                toggle(mPluginBoard);
            }
        });
        emoticonToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEmoticonToggleClick(v, mBoard);
                }
                toggle(mEmoticonBoard);
            }
        });
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count == 1 && s.charAt(start) == '@' && mConversationType == Conversation.ConversationType.GROUP) {
                    RongMentionManager.getInstance().onMentionedInput(mConversationType, mTargetId);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Opening a board leaves the soft keyboard up, unlike the library, which hides the keyboard
     * when it shows its plugin or emoticon board.
     */
    private void toggle(View board) {
        boolean show = mBoard.getVisibility() != VISIBLE || board.getVisibility() != VISIBLE;
        mPluginBoard.setVisibility(board == mPluginBoard ? VISIBLE : GONE);
        mEmoticonBoard.setVisibility(board == mEmoticonBoard ? VISIBLE : GONE);
        mBoard.setVisibility(show ? VISIBLE : GONE);
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public void setExtensionClickListener(IExtensionClickListener listener) {
        mListener = listener;
    }

    /** Binds the bar to a conversation: attaches the extension modules and lays out their plugins and emoticon tabs. */
    public void setConversation(Conversation.ConversationType type, String targetId) {
        mConversationType = type;
        mTargetId = targetId;
        RongMentionManager.getInstance().setExtension(this);
        detachModules();
        mPlugins.clear();
        mPluginBoard.removeAllViews();
        mEmoticonBoard.removeAllViews();
        Context context = getContext();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onAttachedToExtension(this);
            mAttachedModules.add(module);
            List<IPluginModule> plugins = module.getPluginModules(type);
            if (plugins != null) {
                mPlugins.addAll(plugins);
            }
            List<IEmoticonTab> tabs = module.getEmoticonTabs();
            if (tabs != null) {
                for (IEmoticonTab tab : tabs) {
                    mEmoticonBoard.addView(tab.obtainTabPager(context));
                }
            }
        }
        LinearLayout row = null;
        for (final IPluginModule plugin : mPlugins) {
            TextView item = new TextView(context);
            Drawable icon = plugin.obtainDrawable(context);
            item.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            item.setText(plugin.obtainTitle(context));
            item.setGravity(Gravity.CENTER);
            item.setPadding(12, 12, 12, 12);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    plugin.onClick(mFragment, RongExtension.this);
                }
            });
            // Plugins wrap into as many rows of four as needed, with no paging, unlike the
            // library, which pages its plugin grid eight to a page.
            if (row == null || row.getChildCount() == 4) {
                row = new LinearLayout(context);
                row.setWeightSum(4);
                mPluginBoard.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            row.addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void detachModules() {
        for (IExtensionModule module : mAttachedModules) {
            module.onDetachedFromExtension();
        }
        mAttachedModules.clear();
    }

    /** Detaches the extension modules (the conversation screen calls it when its view goes). */
    public void onDestroy() {
        detachModules();
    }

    public Conversation.ConversationType getConversationType() {
        return mConversationType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public EditText getInputEditText() {
        return mInput;
    }

    public List<IPluginModule> getPluginModules() {
        return new ArrayList<>(mPlugins);
    }

    /** Starts an activity for a plugin; the plugin's index rides in the upper bits of the request code. */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        if ((requestCode & 0xffffff00) != 0) {
            throw new IllegalArgumentException("requestCode must be less than 256");
        }
        int index = mPlugins.indexOf(plugin);
        if (index < 0) {
            mPlugins.add(plugin);
            index = mPlugins.size() - 1;
        }
        mFragment.startActivityForResult(intent, ((index + 1) << 8) + (requestCode & 0xff));
    }

    /** Hands an activity result started by startActivityForPluginResult back to its plugin. */
    public void onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (index >= 0 && index < mPlugins.size()) {
            mPlugins.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }

    public void collapseExtension() {
        mBoard.setVisibility(GONE);
    }

    public boolean isExtensionExpanded() {
        return mBoard.getVisibility() == VISIBLE;
    }
}
