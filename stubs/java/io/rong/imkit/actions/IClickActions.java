/*
 * Stand-in for RongCloud IMKit's io.rong.imkit.actions.IClickActions (no registry serves the SDK):
 * an action of the message "more" bar; the project only passes lists of them along.
 */
package io.rong.imkit.actions;

public interface IClickActions {
}
