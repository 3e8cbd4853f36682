package com.sollavio.apple.util.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Generic badger interface.
 */
public interface Badger {

    /**
     * <p>Execute the badge count change on the laucher.</p>
     *
     * @param context    context.
     * @param cn         application component.
     * @param badgeCount application badge count.
     */
    void executeBadge(Context context, ComponentName cn, int badgeCount) throws ShortcutBadgeException;

    /**
     * The target launcher packages which supported by current badger.
     * @return launcher packages.
     */
    List<String> getSupportLaunchers();

}
