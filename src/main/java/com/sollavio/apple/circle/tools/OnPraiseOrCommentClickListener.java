/*
 * Callbacks for praise and comment taps, each given the item's position.
 */
package com.sollavio.apple.circle.tools;

public interface OnPraiseOrCommentClickListener {
    void onPraiseClick(int position);
    void onCommentClick(int position);
}
