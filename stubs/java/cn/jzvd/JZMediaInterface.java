/*
 * Stand-in for JiaoZiVideoPlayer's JZMediaInterface (cn.jzvd, v7.0_preview API), which no
 * registry serves: the media engine a Jzvd drives. This one plays nothing: prepare() reports
 * the player prepared on the main thread; start/pause/release only keep the playing state.
 * Engines (the app's JZMediaExo) extend it with the (Jzvd) constructor.
 */
package cn.jzvd;

import android.os.Handler;
import android.os.Looper;

public abstract class JZMediaInterface {

    public Jzvd jzvd;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean playing;
    private int generation;

    public JZMediaInterface(Jzvd jzvd) {
        this.jzvd = jzvd;
    }

    public void prepare() {
        // The real engine reports readiness when media loads. Here it is posted to the main looper
        // and dropped if release or another prepare came first.
        final int prepared = ++generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (prepared == generation) {
                    jzvd.onPrepared();
                }
            }
        });
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        generation++;
        playing = false;
    }
}
