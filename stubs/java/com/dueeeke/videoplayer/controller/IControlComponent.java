/*
 * Stand-in for DKPlayer's IControlComponent (com.dueeeke.videoplayer.controller), which no
 * registry serves: a part of a video controller (the app's VideoStateView, CompleteView,
 * ErrorView, VodControlView). The controller hands it the player and tells it the play state
 * and whether the controls are shown; every method has a default.
 */
package com.dueeeke.videoplayer.controller;

import android.view.View;

import com.dueeeke.videoplayer.player.VideoView;

public interface IControlComponent {

    default void attach(VideoView player) {
    }

    default View getView() {
        return this instanceof View ? (View) this : null;
    }

    default void onVisibilityChanged(boolean isVisible) {
    }

    default void onPlayStateChanged(int playState) {
    }
}
