/*
 * Exposes a comment's author, a second user's id and name, and its text.
 */
package com.sollavio.apple.circle.model;

public interface ItemComment {
    String id();

    String name();

    String beId();

    String beName();

    String content();
}
