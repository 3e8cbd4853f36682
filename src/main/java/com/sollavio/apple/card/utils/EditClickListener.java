/*
 * Single-method callback with no state; the implementer decides which editor a given request code
 * opens.
 */
package com.sollavio.apple.card.utils;

/**
 * Callback fired when the edit icon of a card screen is tapped; requestCode is the one the
 * editor should be started for.
 */
public interface EditClickListener {
    void editClick(int requestCode);
}
