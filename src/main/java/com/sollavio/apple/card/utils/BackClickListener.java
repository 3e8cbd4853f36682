/*
 * Callback that reports a back action together with a ViewType value.
 */
package com.sollavio.apple.card.utils;

import com.sollavio.apple.card.model.ViewType;

public interface BackClickListener {
    void backClick(ViewType viewType);
}
