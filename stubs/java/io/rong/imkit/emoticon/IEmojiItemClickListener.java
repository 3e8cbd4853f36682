/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.emoticon.IEmojiItemClickListener (no registry serves the SDK).
 */
package io.rong.imkit.emoticon;

public interface IEmojiItemClickListener {
    void onEmojiClick(String emoji);

    void onDeleteClick();
}
