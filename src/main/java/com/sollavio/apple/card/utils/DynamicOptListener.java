/*
 * Pure callback contract with no state or defaults, so every implementer must handle all seven
 * actions, including reordering through up and down.
 */
package com.sollavio.apple.card.utils;

/**
 * Actions on the rows of the company dynamics editor; the row acted on is the adapter's data
 * operating position, add receives the index to insert at.
 */
public interface DynamicOptListener {
    void titleClick();

    void linkClick();

    void imageClick();

    void add(int position);

    void delete();

    void up();

    void down();
}
