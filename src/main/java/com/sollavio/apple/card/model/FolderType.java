/*
 * Enumerates chat, card and circle folders, each holding a fixed lowercase path string.
 */
package com.sollavio.apple.card.model;

public enum FolderType {
    Chat("chat"),
    Card("card"),
    Circle("circle");

    public final String path;

    private FolderType(String path) {
        this.path = path;
    }
}
