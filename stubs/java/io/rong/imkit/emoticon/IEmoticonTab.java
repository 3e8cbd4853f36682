/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.emoticon.IEmoticonTab (no registry serves the SDK).
 */
package io.rong.imkit.emoticon;

import android.content.Context;
import android.view.View;

public interface IEmoticonTab {
    /** The page of the emoticon board this tab shows. */
    View obtainTabPager(Context context);
}
