package com.sollavio.apple.card.model;

/**
 * 富文本类型
 */

public interface RichInfoType {

    int typeNone = -1;//分割线
    int typeImage = 2;//图片
    int typeText = 4;//文本
    int typeVideo = 1;//视频
    int typeAudio = 3;//音频
}
