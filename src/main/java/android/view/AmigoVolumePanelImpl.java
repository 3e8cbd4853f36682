/*
 * Maps a selector code to a layout, drawable or view id for the volume panel. It picks the
 * product's own resources when the widget feature flag is on, and stock framework resources
 * otherwise. Only the selector constants 0 to 8 are recognized, and any other code returns 0. For
 * the stream item layout alone, the choice also depends on whether the context's theme is light.
 */
package android.view;

import android.content.Context;
import android.util.AmigoProductFeature;

/**
 * @hide
 */
public class AmigoVolumePanelImpl {
    public static final int RES_VOLUMESTREAM = 0;
    public static final int RES_AUDIO_RING_NOTIF = 1;
    public static final int RES_AUDIO_RING_NOTIF_MUTE = 2;
    public static final int RES_AUDIO_RING_NOTIF_VIBRATE = 3;
    public static final int RES_AUDIO_VOL_MUTE = 4;
    public static final int RES_AUDIO_VOL = 5;
    public static final int RES_AUDIO_PHONE = 6;
    public static final int RES_STREAM_ICON = 7;
    public static final int RES_SEEKBAR = 8;
    /**
     * Read once at class initialization, so the branch each case takes is fixed for the life of
     * the process.
     */
    private static final boolean GN_WIDGET_SUPPORT = AmigoProductFeature.GN_WIDGET_SUPPORT;

    public static int getRes(int which, Context context) {
        int res = 0;
        // Defaults to light, but it is only consulted in the stream-layout case when the widget
        // flag is set.
        boolean isLight = true;
        switch(which) {
        case RES_VOLUMESTREAM:
            if (GN_WIDGET_SUPPORT) {
                // Example: with the flag on and a dark theme, this yields the dark item layout.
                // With the flag off, the theme is never checked and the stock volume_adjust_item
                // is used.
                isLight = AmigoProductFeature.isLightTheme(context);
                if (isLight) {
                    res = com.android.internal.R.layout.zzzzz_gn_volume_adjust_item_light;
                } else {
                    res = com.android.internal.R.layout.zzzzz_gn_volume_adjust_item_dark;
                }
            } else {
                res = com.android.internal.R.layout.volume_adjust_item;
            }
            break;
        case RES_AUDIO_RING_NOTIF:
            if (GN_WIDGET_SUPPORT) {
                res = gionee.R.drawable.zzzzz_gn_ic_audio_ring_notif;
            } else {
                res = com.android.internal.R.drawable.ic_audio_ring_notif;
            }
            break;
        case RES_AUDIO_RING_NOTIF_MUTE:
            if (GN_WIDGET_SUPPORT) {
                res = gionee.R.drawable.zzzzz_gn_ic_audio_ring_notif_mute;
            } else {
                res = com.android.internal.R.drawable.ic_audio_ring_notif_mute;
            }
            break;
        case RES_AUDIO_RING_NOTIF_VIBRATE:
            if (GN_WIDGET_SUPPORT) {
                res = gionee.R.drawable.zzzzz_gn_ic_audio_ring_notif_vibrate;
            } else {
                res = com.android.internal.R.drawable.ic_audio_ring_notif_vibrate;
            }
            break;
        case RES_AUDIO_VOL_MUTE:
            if (GN_WIDGET_SUPPORT) {
                res = gionee.R.drawable.zzzzz_gn_ic_audio_vol_mute;
            } else {
                res = com.android.internal.R.drawable.ic_audio_vol_mute;
            }
            break;
        case RES_AUDIO_VOL:
            if (GN_WIDGET_SUPPORT) {
                res = gionee.R.drawable.zzzzz_gn_ic_audio_vol;
            } else {
                res = com.android.internal.R.drawable.ic_audio_vol;
            }
            break;
        case RES_AUDIO_PHONE:
            if (GN_WIDGET_SUPPORT) {
                res = gionee.R.drawable.zzzzz_gn_ic_audio_phone;
            } else {
                res = com.android.internal.R.drawable.ic_audio_phone;
            }
            break;
        // These last two cases yield view ids rather than layout or drawable resources.
        case RES_STREAM_ICON:
            if (GN_WIDGET_SUPPORT) {
                res = gionee.R.id.zzzzz_gn_stream_icon;
            } else {
                res = com.android.internal.R.id.stream_icon;
            }
            break;
        case RES_SEEKBAR:
            if (GN_WIDGET_SUPPORT) {
                res = gionee.R.id.zzzzz_gn_seekbar;
            } else {
                res = com.android.internal.R.id.seekbar;
            }
            break;
        // Unknown selectors leave res at 0, which is not a valid resource id, so callers must
        // check for it.
        default:
            break;
        }
        return res;
    }
}
