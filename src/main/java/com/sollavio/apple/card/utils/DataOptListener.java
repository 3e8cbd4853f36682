package com.sollavio.apple.card.utils;

import com.sollavio.apple.card.model.PaperInfo;

/**
 * Callback that hands back a PaperInfo once it has been obtained.
 */
public interface DataOptListener {
    void dataGet(PaperInfo paperInfo);
}
