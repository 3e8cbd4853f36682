/*
 * Generic callback that passes changed data together with whether saving succeeded.
 */
package com.sollavio.apple.card.utils;

public interface DataChangedListener<T> {
    void dataChanged(T t, boolean savedSuccess);
}
