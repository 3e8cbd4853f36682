/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.IExtensionClickListener (no registry serves the
 * SDK): what the chat input (RongExtension) reports to its conversation screen.
 */
package io.rong.imkit;

import android.view.View;
import android.view.ViewGroup;

public interface IExtensionClickListener {
    void onSendToggleClick(View v, String text);

    void onPluginToggleClick(View v, ViewGroup extensionBoard);

    void onEmoticonToggleClick(View v, ViewGroup extensionBoard);
}
