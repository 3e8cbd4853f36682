/*
 * Routes wallpaper commands onto a HandlerCaller queue and later runs the blur-related ones on an
 * engine. The "android.wallpaper.blur" and "android.wallpaper.no_blur" actions first cancel any
 * pending blur or no-blur message and then jump to the front of the queue, so only the newest of
 * these two requests is left waiting. Every other action is appended normally under a third
 * message code. executeMessage passes the command to engine.doCommand only for the blur and
 * no-blur codes, and ignores every other code.
 */
package android.service.wallpaper;

import android.os.Message;
import android.util.Log;

import com.android.internal.os.HandlerCaller;

public class AmigoWallpaperServiceUtils {
    static final boolean DEBUG = true;
    private static final String TAG = "AmigoWallpaperServiceUtils";
    private static final int MSG_WALLPAPER_COMMAND = 10025;
    private static final int MSG_WALLPAPER_BLUR_COMMAND = 10045;
    private static final int MSG_WALLPAPER_NO_BLUR_COMMAND = 10050;

    static void dispatchWallpaperCommand(String action, final WallpaperService.WallpaperCommand command, final HandlerCaller mCaller) {
        if ("android.wallpaper.blur".equals(action)) {
            // The new message is obtained but not yet queued, so the removals below clear only
            // older pending requests and not this one.
            Message msg = mCaller.obtainMessage(MSG_WALLPAPER_BLUR_COMMAND);
            if(mCaller.hasMessages(MSG_WALLPAPER_BLUR_COMMAND)) {
                mCaller.removeMessages(MSG_WALLPAPER_BLUR_COMMAND);
                Log.v(TAG, "remove some messages!");
            }
            if(mCaller.hasMessages(MSG_WALLPAPER_NO_BLUR_COMMAND)) {
                mCaller.removeMessages(MSG_WALLPAPER_NO_BLUR_COMMAND);
                Log.v(TAG, "remove some messages!");
            }
            msg.obj = command;
            // Front-of-queue delivery lets this request overtake ordinary commands that are
            // already waiting.
            mCaller.getHandler().sendMessageAtFrontOfQueue(msg);
        } else if ("android.wallpaper.no_blur".equals(action)) {
            Message msg = mCaller.obtainMessage(MSG_WALLPAPER_NO_BLUR_COMMAND);
            if(mCaller.hasMessages(MSG_WALLPAPER_BLUR_COMMAND)) {
                mCaller.removeMessages(MSG_WALLPAPER_BLUR_COMMAND);
                Log.v(TAG, "remove some messages!");
            }
            if(mCaller.hasMessages(MSG_WALLPAPER_NO_BLUR_COMMAND)) {
                mCaller.removeMessages(MSG_WALLPAPER_NO_BLUR_COMMAND);
                Log.v(TAG, "remove some messages!");
            }
            msg.obj = command;
            mCaller.getHandler().sendMessageAtFrontOfQueue(msg);
        }
        else {
            Message msg = mCaller.obtainMessage(MSG_WALLPAPER_COMMAND);
            msg.obj = command;
            // A plain send appends to the queue, so ordinary commands run in the order they
            // arrive.
            mCaller.sendMessage(msg);
        }
    }

    /**
     * For both handled codes, message.obj must hold the WallpaperCommand that
     * dispatchWallpaperCommand stored there.
     */
    static void executeMessage(final Message message,final WallpaperService.Engine engine) {
        switch (message.what) {
        case MSG_WALLPAPER_BLUR_COMMAND:{
            engine.doCommand((WallpaperService.WallpaperCommand)message.obj);
            break;
        }
        case MSG_WALLPAPER_NO_BLUR_COMMAND:{
            engine.doCommand((WallpaperService.WallpaperCommand)message.obj);
            break;
        }
        default: {

        }
        }
    }
}
