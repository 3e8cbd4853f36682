/*
 * VideoView subclass that holds the mute and looping settings until the player is prepared.
 * setMute and setLooping only store flags. onPrepared notifies the PreparedListener, then passes
 * both flags to the parent.
 */
package com.sollavio.apple.circle.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dueeeke.videoplayer.player.VideoView;

public class XVideoView extends VideoView {
    private boolean isMute;
    private boolean isLooping;
    private PreparedListener listener;

    public interface PreparedListener{
        void onPrepared();
    }
    public XVideoView(Context context) {
        this(context,null);
    }

    public XVideoView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public XVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public void setMute(boolean isMute) {
        // The parent's setMute is not called here, so a change made after preparation reaches the
        // player only at the next onPrepared.
        this.isMute = isMute;
    }

    @Override
    public void setLooping(boolean isLooping) {
        this.isLooping = isLooping;
    }

    public void setPreparedListener(PreparedListener listener){
        this.listener=listener;
    }


    @Override
    public void onPrepared() {
        super.onPrepared();
        if(listener!=null){
            listener.onPrepared();
        }
        // Applied after the listener runs, so the listener sees the parent's earlier mute and
        // looping state.
        super.setMute(isMute);
        super.setLooping(isLooping);

    }
}
