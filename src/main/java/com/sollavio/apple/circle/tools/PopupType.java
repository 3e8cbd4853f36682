package com.sollavio.apple.circle.tools;

/**
 * Each value selects one popup menu layout in Utils.showPopupMenu.
 */
public enum PopupType {
    circle_edit_collect, //编辑+收藏
    circle_forward, // 转发
    circle_forward_collect,// 转发+收藏
    circle_play_collect,// 播放+收藏
}
