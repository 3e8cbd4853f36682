/*
 * Checked exception that carries just a message, with no cause attached.
 */
package com.sollavio.apple.util.shortcutbadger;

/**
 * Thrown when the launcher can't take the badge count.
 */
public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String message) {
        super(message);
    }
}
