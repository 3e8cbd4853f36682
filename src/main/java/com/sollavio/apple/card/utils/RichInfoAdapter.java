/*
 * Shows a list whose first row is a supplied header view and whose other rows are RichInfo
 * entries, drawn as video, image, audio or text, each with an optional remark parsed from JSON.
 * All audio rows share one MediaPlayer, so at most one row plays at a time. playingPosition and
 * playingHolder track that row and the holder showing it, and loading marks the time between
 * prepareAsync and onPrepared. While the row plays, a main-looper Handler re-posts itself every
 * 100 ms to move the seek bar, and a ValueAnimator spins the play button while the player loads.
 * Binding re-applies this state to whichever recycled holder shows the playing row. Starting audio
 * calls Jzvd.resetAllVideos, and pressing a video's start calls releaseMediaPlayer.
 */
package com.sollavio.apple.card.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jzvd.Jzvd;

import com.sollavio.apple.R;
import com.sollavio.apple.card.model.RichInfo;
import com.sollavio.apple.card.model.RichInfoType;
import com.sollavio.apple.card.model.RichText;
import com.sollavio.apple.chat.PicturePreviewActivity;
import com.sollavio.base.utils.ImageLoader;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.rong.imkit.MediaUtils;

import java.io.IOException;
import java.util.List;

public class RichInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The what value of the seek-bar tick message; removeMessages with it cancels any pending
     * tick.
     */
    private static final int MSG_UPDATE_SEEK_BAR = 1845;
    private final Context context;
    /**
     * Indexed by adapter position minus one, because row 0 is the header.
     */
    private List<RichInfo> allList;
    /**
     * Every holder built for a type that is not one of the four media types wraps this same View
     * instance.
     */
    private View head;
    private Handler uiUpdateHandler;
    private final ValueAnimator valueAnimator;

    private final VectorDrawableCompat audioLoading;
    private MediaPlayer mediaPlayer;
    /**
     * -1 means no audio row is active; otherwise it is an adapter position, so the list index is
     * playingPosition - 1.
     */
    private int playingPosition = -1;
    /**
     * True from an audio click until onPrepared, completion or an IOException clears it.
     */
    private boolean loading = false;
    /**
     * Can be null or point at a reused holder while audio still plays, because rows scroll away;
     * every use checks or reassigns it.
     */
    private AudioHolder playingHolder;

    public RichInfoAdapter(Context context, View head, List<RichInfo> allList) {
        this.context = context;
        this.allList = allList;
        this.head = head;
        // Each handled tick copies the player position into the seek bar and schedules the next
        // tick 100 ms later. The loop runs until removeMessages is called or playingHolder becomes
        // null, because then no next tick is sent.
        uiUpdateHandler = new Handler(Looper.getMainLooper(),
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Returning false leaves any other message unhandled by this callback.
                        if (msg.what != MSG_UPDATE_SEEK_BAR) {
                            return false;
                        }
                        if (playingHolder != null) {
                            playingHolder.sbProgress.setProgress(mediaPlayer.getCurrentPosition());
                            uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
                        }
                        return true;
                    }
                }
        );


        // Runs 0 to 360 over 1500 ms and repeats forever, so the button turns once every 1.5 s; at
        // 750 ms it is near 180 degrees.
        valueAnimator = ValueAnimator.ofInt(0, 360);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The holder may have been dropped while the animator still runs, so a null holder
                // just skips the frame.
                if (playingHolder != null) {
                    int rotation = (int) animation.getAnimatedValue();
                    playingHolder.ivPlayPause.setRotation(rotation);
                }
            }
        });
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setDuration(1500);
        audioLoading = VectorDrawableCompat.create(context.getResources(), R.drawable.icon_loading, null);
    }

    /**
     * Picks the layout for the four media types. Any other type, including the header's -1,
     * returns the shared head view. Inflation passes attachToRoot false because RecyclerView
     * attaches the view itself.
     */
    public View createView(ViewGroup parent, int viewType) {
        if (viewType == RichInfoType.typeVideo) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_info_video, parent, false);
        } else if (viewType == RichInfoType.typeImage) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_info_image, parent, false);
        } else if (viewType == RichInfoType.typeAudio) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_info_audio, parent, false);
        } else if (viewType == RichInfoType.typeText) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_info_text, parent, false);
        } else {
            return head;
        }
    }

    /**
     * Image, text and header rows get plain holders, and binding looks their views up by id each
     * time. Video and audio holders cache their views, and audio holders also register their
     * listeners once.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == RichInfoType.typeVideo) {
            return new VideoHolder(createView(parent, viewType));
        } else if (viewType == RichInfoType.typeImage) {
            return new RecyclerView.ViewHolder(createView(parent, viewType)) {
            };
        } else if (viewType == RichInfoType.typeAudio) {
            return new AudioHolder(createView(parent, viewType));
        } else {
            return new RecyclerView.ViewHolder(createView(parent, viewType)) {
            };
        }
    }

    /**
     * Binds the remark for every media row, then type-specific content. Example: adapter position
     * 3 reads allList index 2.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == -1) {
            return;
        }
        int dataPosition = position - 1;

        final View itemView = holder.itemView;
        // A row whose mediaType matches none of the four types got the header view in
        // onCreateViewHolder and is left unbound here.
        if (itemViewType == RichInfoType.typeVideo ||
                itemViewType == RichInfoType.typeImage ||
                itemViewType == RichInfoType.typeAudio ||
                itemViewType == RichInfoType.typeText) {
            final RichInfo richInfo = allList.get(dataPosition);

            TextView tvRemark = itemView.findViewById(R.id.tvRemark);

            // An empty remark hides the label, and JSON that Gson maps to a RichText is styled.
            // Gson returns null for input such as the literal null, and that hides the label too.
            // Text that is not valid JSON is shown as-is.
            String remark = richInfo.remark;
            if (TextUtils.isEmpty(remark)) {
                tvRemark.setVisibility(View.GONE);
            } else {
                try {
                    RichText richText = new Gson().fromJson(remark, RichText.class);
                    if (richText == null) {
                        tvRemark.setVisibility(View.GONE);
                    } else {
                        tvRemark.setVisibility(View.VISIBLE);
                        setRichText(tvRemark, richText);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // Visibility is set here too, so a recycled view previously set to GONE is
                    // shown again.
                    tvRemark.setVisibility(View.VISIBLE);
                    tvRemark.setText(remark);
                }
            }

            if (itemViewType == RichInfoType.typeVideo) {
                final VideoHolder videoHolder = (VideoHolder) holder;
                // Pressing a video's start releases the shared audio player first, so audio and
                // video do not play together.
                videoHolder.videoView.setStartClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        releaseMediaPlayer();
                    }
                });
                videoHolder.videoView.setUp(richInfo.pathUrl, "", 0, new JZMediaExo(videoHolder.videoView));
                ImageLoader.getInstance().load(
                        context,
                        richInfo.imgPath,
                        videoHolder.videoView.thumbImageView,
                        new RequestOptions().placeholder(R.drawable.shape_image_placeholder)
                );
            } else if (itemViewType == RichInfoType.typeImage) {
                // Tapping the cover opens a full-screen preview of the same URL.
                ImageView ivCover = itemView.findViewById(R.id.ivCover);
                ivCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PicturePreviewActivity.preview(context, richInfo.pathUrl);
                    }
                });
                ImageLoader.getInstance().load(
                        context,
                        richInfo.pathUrl,
                        ivCover,
                        new RequestOptions().placeholder(R.drawable.shape_image_placeholder)
                );
            } else if (itemViewType == RichInfoType.typeAudio) {
                final AudioHolder audioHolder = (AudioHolder) holder;

                // Duration is in milliseconds; zero or a negative value hides the label, and the
                // text is also cleared for recycled views.
                if (richInfo.duration > 0) {
                    audioHolder.tvDuration.setText(MediaUtils.formatMilliSecond(richInfo.duration));
                    audioHolder.tvDuration.setVisibility(View.VISIBLE);
                } else {
                    audioHolder.tvDuration.setText("");
                    audioHolder.tvDuration.setVisibility(View.GONE);
                }

                // playingPosition is an adapter position (header included)
                if (position ==
                        playingPosition) {
                    // The holder now showing the playing row is adopted, so ticks and the spinner
                    // drive this view from here on.
                    playingHolder = audioHolder;
                    // While preparing, the duration is not known yet, so the seek bar stays at
                    // zero and disabled and the spinner replaces the button icon.
                    if (loading) {
                        audioHolder.sbProgress.setProgress(0);
                        playingHolder.sbProgress.setEnabled(false);

                        playingHolder.ivPlayPause.setImageDrawable(audioLoading);

                        valueAnimator.start();
                    } else {
                        // Once prepared, the bar is rebuilt from the player: max is the duration
                        // in ms, and progress is the current position. Ticks resume only while
                        // playing; a paused player keeps the start icon.
                        audioHolder.sbProgress.setMax(mediaPlayer.getDuration());
                        playingHolder.sbProgress.setProgress(mediaPlayer.getCurrentPosition());
                        playingHolder.sbProgress.setEnabled(true);
                        if (mediaPlayer.isPlaying()) {
                            uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
                            playingHolder.ivPlayPause.setImageResource(R.drawable.card_audio_pause);
                        } else {
                            uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
                            playingHolder.ivPlayPause.setImageResource(R.drawable.card_audio_start);
                        }
                        valueAnimator.cancel();
                        playingHolder.ivPlayPause.setRotation(0);
                    }
                } else {
                    // This holder was last showing the playing row and is now reused for another
                    // row; ticks stop and the holder is dropped so they no longer move this seek bar.
                    if (audioHolder == playingHolder) {
                        uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
                        playingHolder = null;
                    }
                    // Every other audio row gets the idle look, since a recycled holder may still
                    // show a previous row's progress or pause icon.
                    audioHolder.sbProgress.setEnabled(false);
                    audioHolder.sbProgress.setProgress(0);
                    audioHolder.ivPlayPause.setImageResource(R.drawable.card_audio_start);
                    audioHolder.ivPlayPause.setRotation(0);

                    valueAnimator.cancel();
                }
            }
        }
    }

    /**
     * Row 0 is the header (-1); row n returns allList[n - 1].mediaType, so row 1 reads the first
     * entry.
     */
    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header view
        if (position == 0) {
            return -1;
        }
        return allList.get(position - 1).mediaType;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: a list of 5 entries gives 6 rows, and an empty list still
        // shows the header.
        return allList.size() + 1;
    }

    /**
     * Caches the video view that binding sets up with the URL and thumbnail.
     */
    private class VideoHolder extends RecyclerView.ViewHolder {
        private final VideoView videoView;

        public VideoHolder(View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.videoView);
        }
    }

    /**
     * Listens to its own seek bar and play button, but acts on the adapter's shared player and
     * state.
     */
    private class AudioHolder extends RecyclerView.ViewHolder implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
        private final SeekBar sbProgress;
        private final ImageView ivPlayPause;
        private final TextView tvDuration;

        public AudioHolder(View itemView) {
            super(itemView);
            sbProgress = itemView.findViewById(R.id.seekBar);
            ivPlayPause = itemView.findViewById(R.id.ivControl);
            tvDuration = itemView.findViewById(R.id.tvDuration);
            sbProgress.setOnSeekBarChangeListener(this);
            ivPlayPause.setOnClickListener(this);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user seek. The tick handler's setProgress calls pass fromUser
            // false, so they never feed back into seekTo.
            if (fromUser) {
                mediaPlayer.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Tapping the active row toggles pause and play. Tapping any other audio row tears down
         * the current player and starts a new one for this row. NO_POSITION means the holder is no
         * longer tied to a row, so the tap is ignored.
         */
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (position == playingPosition) {
                // Taps during preparation are ignored, because pause and start would reach a
                // player that is not yet prepared.
                if (loading) {
                    return;
                }
                // Resyncs the bar first, since this holder may have just been rebound.
                playingHolder.sbProgress.setMax(mediaPlayer.getDuration());
                playingHolder.sbProgress.setProgress(mediaPlayer.getCurrentPosition());
                playingHolder.sbProgress.setEnabled(true);
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
                    playingHolder.ivPlayPause.setImageResource(R.drawable.card_audio_start);
                } else {
                    mediaPlayer.start();
                    uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
                    playingHolder.ivPlayPause.setImageResource(R.drawable.card_audio_pause);
                }
                valueAnimator.cancel();
                playingHolder.ivPlayPause.setRotation(0);
            } else {
                // Before the switch, video players are reset, ticks stop, the old player is
                // released, and the previous holder returns to the idle look.
                Jzvd.resetAllVideos();
                uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                if (playingHolder != null) {
                    playingHolder.sbProgress.setEnabled(false);
                    playingHolder.sbProgress.setProgress(0);
                    playingHolder.ivPlayPause.setImageResource(R.drawable.card_audio_start);
                    valueAnimator.cancel();
                    playingHolder.ivPlayPause.setRotation(0);
                }

                // The state is set before prepareAsync, so a bind that happens during preparation
                // already shows the spinner.
                loading = true;

                playingPosition = position;
                playingHolder = this;
                playingHolder.sbProgress.setEnabled(false);
                playingHolder.sbProgress.setProgress(0);
                playingHolder.ivPlayPause.setImageDrawable(audioLoading);
                valueAnimator.start();
                mediaPlayer = new MediaPlayer();
                try {
                    // playingPosition is an adapter position: position 4 plays allList index 3.
                    mediaPlayer.setDataSource(allList.get(playingPosition - 1).pathUrl);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // At the end of playback, loading is cleared first because releaseMediaPlayer
                    // does not touch it. The release then resets the row and sets playingPosition
                    // to -1.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            loading = false;
                            releaseMediaPlayer();
                        }
                    });
                    // Playback starts even if the row has scrolled away, and the UI is updated
                    // only when some holder is still assigned.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            loading = false;
                            mediaPlayer.start();
                            if (playingHolder == null) {
                                return;
                            }
                            playingHolder.sbProgress.setMax(mediaPlayer.getDuration());
                            playingHolder.sbProgress.setProgress(mediaPlayer.getCurrentPosition());
                            playingHolder.sbProgress.setEnabled(true);
                            uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
                            playingHolder.ivPlayPause.setImageResource(R.drawable.card_audio_pause);
                            valueAnimator.cancel();
                            playingHolder.ivPlayPause.setRotation(0);
                        }
                    });
                    // Returns at once; onPrepared or onCompletion later move the state on.
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    loading = false;
                    releaseMediaPlayer();
                }
            }
        }
    }

    /**
     * Applies text, color, size and alignment. A missing or unparsable color falls back to the
     * default gray, and a size of 0 or less becomes 14 sp. Alignment 1 centers, 2 aligns right,
     * and 0 or any other value aligns left, so 5 gives left.
     */
    private void setRichText(TextView tvRemark, RichText richText) {
        tvRemark.setText(richText.text);
        if (!TextUtils.isEmpty(richText.hexColor)) {
            // Color.parseColor throws IllegalArgumentException on a malformed string, and that
            // falls back to the default color.
            try {
                tvRemark.setTextColor(Color.parseColor(richText.hexColor));
            } catch (IllegalArgumentException e) {
                tvRemark.setTextColor(Color.parseColor("#333333"));
            }
        } else {
            tvRemark.setTextColor(Color.parseColor("#333333"));
        }
        if (richText.size > 0) {
            tvRemark.setTextSize(TypedValue.COMPLEX_UNIT_SP, richText.size);
        } else {
            tvRemark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        if (richText.textAlignment == 1) {
            tvRemark.setGravity(Gravity.CENTER);
        } else if (richText.textAlignment == 0) {
            tvRemark.setGravity(Gravity.LEFT);
        } else if (richText.textAlignment == 2) {
            tvRemark.setGravity(Gravity.RIGHT);
        } else {
            tvRemark.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Stops the spinner and the ticks, returns the current holder to the idle look, releases the
     * player and clears playingPosition. loading is left as it is, so callers clear it first when
     * needed.
     */
    public void releaseMediaPlayer() {
        valueAnimator.cancel();
        uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
        if (playingHolder != null) {
            playingHolder.sbProgress.setEnabled(false);
            playingHolder.sbProgress.setProgress(0);
            playingHolder.ivPlayPause.setImageResource(R.drawable.card_audio_start);
            playingHolder.ivPlayPause.setRotation(0);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Nulled after release, so the later null checks skip the released player instead of using
        // it again.
        mediaPlayer = null;
        playingPosition = -1;
    }

}
