/*
 * Stateless callback contract; adding is split by media type, while delete, up and down act on one
 * row.
 */
package com.sollavio.apple.card.utils;

/**
 * Actions on the rich media rows of the card editor; the row acted on is the adapter's data
 * operating position.
 */
public interface OptListener {
    void addClick();

    void imageAdd();

    void textAdd();

    void videoAdd();

    void audioAdd();

    void delete();

    void up();

    void down();
}
