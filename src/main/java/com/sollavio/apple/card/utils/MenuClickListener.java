/*
 * Single-method callback; the tapped entry is identified only by its ViewType value, not by a
 * view.
 */
package com.sollavio.apple.card.utils;

import com.sollavio.apple.card.model.ViewType;

/**
 * Callback fired when a card menu entry (person, company, dynamic, share) is tapped.
 */
public interface MenuClickListener {
    void menuClick(ViewType viewType);
}
