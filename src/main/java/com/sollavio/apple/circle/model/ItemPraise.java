/*
 * Exposes the id and display name of a praise entry's user.
 */
package com.sollavio.apple.circle.model;

public interface ItemPraise {
    String id();

    String name();
}
