/*
 * Drives a RecyclerView that edits an ordered list of rich items (text, image, video and audio). A
 * caller-supplied header sits at adapter position 0 and a trailing row sits at the last position,
 * so adapter position p maps to allList index p - 1. Each data row and the trailing row have an
 * add button that opens an inline menu. The menu choices and the delete, up and down buttons never
 * change the list here: they store the target data index in dataOptPosition and call the
 * OptListener. Audio rows share one MediaPlayer, prepared asynchronously on click, with a
 * main-thread Handler loop moving the playing row's SeekBar and a ValueAnimator spinning the icon
 * while loading.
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
import android.util.Log;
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
import com.sollavio.base.utils.ScreenUtil;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.rong.imkit.MediaUtils;

import java.io.IOException;
import java.util.List;

public class RichInfoEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to the same list are seen on the
     * next bind or count.
     */
    private List<RichInfo> allList;
    /**
     * Data index of the row whose menu, delete, up or down button was last clicked; for the
     * trailing row it equals allList.size(), since that row's index is its adapter position minus
     * one.
     */
    private int dataOptPosition;
    /**
     * Adapter position whose add menu is open, or -1 when none is; a single int means at most one
     * menu is open at a time.
     */
    private int optPosition = -1;
    /**
     * Returned as-is for view type -1, so every header holder wraps this same view instance.
     */
    private View head;
    private OptListener optListener;

    /**
     * Read after an OptListener callback to learn which data index the action applies to.
     */
    public int getDataOptPosition() {
        return dataOptPosition;
    }

    public int getOptPosition() {
        return optPosition;
    }

    public RichInfoEditAdapter(Context context, View head, List<RichInfo> allList) {
        this.context = context;
        this.allList = allList;
        this.head = head;
        // The handler runs on the main looper, so the progress loop may touch views directly.
        uiUpdateHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only MSG_UPDATE_SEEK_BAR is handled; returning false leaves other messages to
                // the Handler.
                if (msg.what != MSG_UPDATE_SEEK_BAR) {
                    return false;
                } else {
                    // Each tick reschedules itself, so one sent message becomes a 100 ms loop that
                    // runs until removeMessages is called or playingHolder becomes null.
                    if (playingHolder != null) {
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        playingHolder.sbProgress.setProgress(currentPosition);
                        uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
                    }
                }
                return true;
            }
        });
        // Rotates the loading icon one full turn every 1500 ms, repeating until cancelled; only
        // playingHolder's icon is turned.
        valueAnimator = ValueAnimator.ofInt(0, 360);//属性动画
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (playingHolder != null) {
                    int value = (int) animation.getAnimatedValue();
                    playingHolder.ivPlayPause.setRotation(value);
                }
            }
        });
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setDuration(1500);
        // Shown in place of the play icon while the player is preparing.
        audioLoading = VectorDrawableCompat.create(context.getResources(), R.drawable.icon_loading, null);
    }

    public void setOptListener(OptListener listener) {
        this.optListener = listener;
    }

    /**
     * Any view type other than the four media types and -1, including -2 for the trailing row,
     * falls back to the text edit layout. That layout must therefore hold vAdd, vOpt and the menu
     * views that onBindViewHolder looks up.
     */
    public View createView(ViewGroup parent, int viewType) {
        if (viewType == RichInfoType.typeVideo) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_info_video_edit, parent, false);
        } else if (viewType == RichInfoType.typeImage) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_info_image_edit, parent, false);
        } else if (viewType == RichInfoType.typeAudio) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_info_audio_edit, parent, false);
        } else if (viewType == RichInfoType.typeText) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_info_text_edit, parent, false);
        } else if (viewType == -1) {
            return head;
        }
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_info_text_edit, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only video and audio rows get typed holders, because onBindViewHolder casts to
        // VideoHolder and AudioHolder; the other types use plain anonymous holders.
        if (viewType == RichInfoType.typeVideo) {
            return new VideoHolder(createView(parent, viewType));
        } else if (viewType == RichInfoType.typeImage) {
            return new RecyclerView.ViewHolder(createView(parent, viewType)) {
            };
        } else if (viewType == RichInfoType.typeAudio) {
            return new AudioHolder(createView(parent, viewType));
        } else if (viewType == -1) {
            return new RecyclerView.ViewHolder(createView(parent, viewType)) {
            };
        }
        return new RecyclerView.ViewHolder(createView(parent, viewType)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int showPosition) {
        // The header view is filled by its owner, so binding stops here for it.
        int itemViewType = getItemViewType(showPosition);
        if (itemViewType == -1) {
            return;
        }
        // Converts adapter position to data index: showPosition 3 is allList index 2, and the
        // trailing row gives allList.size().
        int position = showPosition - 1;
        View itemView = holder.itemView;
        View vAdd = itemView.findViewById(R.id.vAdd);
        vAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the add button of the row whose menu is open closes it; tapping another
                // row moves the menu there.
                if (optPosition == showPosition) {
                    optPosition = -1;
                } else {
                    optPosition = showPosition;
                }
                // A full refresh is used so the row that had the menu open also rebinds and hides
                // its vOpt.
                notifyDataSetChanged();
                if (optPosition != -1) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    int screenHeight = ScreenUtil.getScreenHeight(context);
                    int dip2px80 = ScreenUtil.dip2px(80);
                    int dip2px50 = ScreenUtil.dip2px(50);
                    // Checks whether the opened menu would sit too close to the screen bottom. For
                    // example, with a screen height of 2000 px at density 3, 80 dp is 240 px and
                    // 50 dp is 150 px, so addClick fires when the button's top is at 1370 px or
                    // lower.
                    if (screenHeight - location[1] - dip2px80 - dip2px50 <= dip2px80) {
                        if (optListener != null) {
                            Log.e("TAG", "滑动");
                            optListener.addClick();
                        }
                    }
                }
            }
        });
        View vOpt = itemView.findViewById(R.id.vOpt);
        View vImage = itemView.findViewById(R.id.vImage);
        View vText = itemView.findViewById(R.id.vText);
        View vVideo = itemView.findViewById(R.id.vVideo);
        View vAudio = itemView.findViewById(R.id.vAudio);
        vImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu choice stops audio, closes the menu, records the data index to insert
                // at, and only then tells the listener.
                releaseMediaPlayer();
                optPosition = -1;
                dataOptPosition = position;
                notifyDataSetChanged();
                if (optListener != null) {
                    optListener.imageAdd();
                }
            }
        });
        vText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseMediaPlayer();
                optPosition = -1;
                dataOptPosition = position;
                notifyDataSetChanged();
                if (optListener != null) {
                    optListener.textAdd();
                }
            }
        });
        vVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseMediaPlayer();
                optPosition = -1;
                dataOptPosition = position;
                notifyDataSetChanged();
                if (optListener != null) {
                    optListener.videoAdd();
                }
            }
        });
        vAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseMediaPlayer();
                optPosition = -1;
                dataOptPosition = position;
                notifyDataSetChanged();
                if (optListener != null) {
                    optListener.audioAdd();
                }
            }
        });
        View vContent = itemView.findViewById(R.id.vContent);
        // Set on every bind because recycled holders may still show a menu from another row.
        if (optPosition == showPosition) {
            vOpt.setVisibility(View.VISIBLE);
        } else {
            vOpt.setVisibility(View.GONE);
        }
        // The trailing row (-2) and unknown types skip this block, so they only offer the add
        // menu.
        if (itemViewType == RichInfoType.typeVideo || itemViewType == RichInfoType.typeImage || itemViewType == RichInfoType.typeAudio || itemViewType == RichInfoType.typeText) {
            RichInfo richInfo = allList.get(position);
            vContent.setVisibility(View.VISIBLE);
            ImageView ivDel = (ImageView) itemView.findViewById(R.id.ivDel);
            ImageView ivUp = (ImageView) itemView.findViewById(R.id.ivUp);
            ImageView ivDown = (ImageView) itemView.findViewById(R.id.ivDown);
            // INVISIBLE rather than GONE keeps the buttons' space, so row layout stays the same at
            // the list ends.
            if (position == 0) {
                ivUp.setVisibility(View.INVISIBLE);
            } else {
                ivUp.setVisibility(View.VISIBLE);
            }
            if (position == allList.size() - 1) {
                ivDown.setVisibility(View.INVISIBLE);
            } else {
                ivDown.setVisibility(View.VISIBLE);
            }
            ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    releaseMediaPlayer();
                    optPosition = -1;
                    dataOptPosition = position;
                    notifyDataSetChanged();
                    if (optListener != null) {
                        optListener.delete();
                    }
                }
            });
            ivUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    releaseMediaPlayer();
                    optPosition = -1;
                    dataOptPosition = position;
                    notifyDataSetChanged();
                    if (optListener != null) {
                        optListener.up();
                    }
                }
            });
            ivDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    releaseMediaPlayer();
                    optPosition = -1;
                    dataOptPosition = position;
                    notifyDataSetChanged();
                    if (optListener != null) {
                        optListener.down();
                    }
                }
            });
            TextView tvRemark = (TextView) itemView.findViewById(R.id.tvRemark);
            String remark = richInfo.remark;
            // The remark is either empty, a JSON RichText, or plain text; each case is handled
            // below.
            if (TextUtils.isEmpty(remark)) {
                tvRemark.setVisibility(View.GONE);
            } else {
                try {
                    // A null parse result hides the remark.
                    RichText richText = new Gson().fromJson(remark, RichText.class);
                    if (richText == null) {
                        tvRemark.setVisibility(View.GONE);
                    } else {
                        tvRemark.setVisibility(View.VISIBLE);
                        setRichText(tvRemark, richText);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    tvRemark.setVisibility(View.VISIBLE);
                    tvRemark.setText(remark);
                }
            }
            if (itemViewType == RichInfoType.typeVideo) {
                VideoHolder videoHolder = (VideoHolder) holder;
                // Starting a video releases the audio player, so audio and video do not play
                // together.
                videoHolder.videoView.setStartClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        releaseMediaPlayer();
                    }
                });
                // The video plays from pathUrl with an empty title and uses the JZMediaExo engine.
                videoHolder.videoView.setUp(richInfo.pathUrl, "", 0, new JZMediaExo(videoHolder.videoView));
                // The thumbnail comes from imgPath, not from the video's pathUrl.
                ImageLoader.getInstance().load(context, richInfo.imgPath, videoHolder.videoView.thumbImageView, new RequestOptions().placeholder(R.drawable.shape_image_placeholder));
            } else if (itemViewType == RichInfoType.typeImage) {
                ImageView ivCover = (ImageView) itemView.findViewById(R.id.ivCover);
                ivCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the cover opens a full preview of the same pathUrl.
                        PicturePreviewActivity.preview(context, richInfo.pathUrl);
                    }
                });
                ImageLoader.getInstance().load(context, richInfo.pathUrl, ivCover, new RequestOptions().placeholder(R.drawable.shape_image_placeholder));
            } else if (itemViewType == RichInfoType.typeAudio) {
                AudioHolder audioHolder = (AudioHolder) holder;
                //duration
                if (richInfo.duration > 0) {
                    audioHolder.tvDuration.setText(MediaUtils.formatMilliSecond(richInfo.duration));
                    audioHolder.tvDuration.setVisibility(View.VISIBLE);
                } else {
                    audioHolder.tvDuration.setText("");
                    audioHolder.tvDuration.setVisibility(View.GONE);
                }
                // playingPosition holds an adapter position, so it is compared with showPosition.
                // The holder now bound to that row becomes playingHolder, letting the progress
                // loop follow the row across recycling.
                if (showPosition == playingPosition) {
                    playingHolder = audioHolder;
                    // Still preparing: the spinner is restored and the bar stays disabled until
                    // onPrepared.
                    if (loading) {
                        //loading
                        audioHolder.sbProgress.setProgress(0);
                        playingHolder.sbProgress.setEnabled(false);
                        playingHolder.ivPlayPause.setImageDrawable(audioLoading);
                        valueAnimator.start();
                    } else {
                        //正在播放
                        audioHolder.sbProgress.setMax(mediaPlayer.getDuration());
                        playingHolder.sbProgress.setProgress(mediaPlayer.getCurrentPosition());
                        playingHolder.sbProgress.setEnabled(true);
                        //pause 播放暂停
                        if (mediaPlayer.isPlaying()) {
                            //开始更新 SeekBar
                            uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
                            playingHolder.ivPlayPause.setImageResource(R.drawable.card_audio_pause);
                        } else {
                            //暂停了，停止更新 SeekBar
                            uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
                            playingHolder.ivPlayPause.setImageResource(R.drawable.card_audio_start);
                        }
                        //停止属性动画
                        valueAnimator.cancel();
                        playingHolder.ivPlayPause.setRotation(0);
                    }
                } else {
                    // This holder used to show the playing row but is now bound to another row.
                    // The progress loop is stopped and the holder dropped so neither paints
                    // progress onto the wrong item.
                    if (audioHolder == playingHolder) {
                        uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
                        playingHolder = null;
                    }
                    // A row that is not playing always shows the idle state, whatever this
                    // recycled holder showed before.
                    audioHolder.sbProgress.setEnabled(false);
                    audioHolder.sbProgress.setProgress(0);
                    audioHolder.ivPlayPause.setImageResource(R.drawable.card_audio_start);
                    audioHolder.ivPlayPause.setRotation(0);
                    valueAnimator.cancel();
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With three items the count is 5: position 0 is the header, 1 to 3 are items and 4 is the
        // trailing row.
        if (position == 0) {
            return -1;
        } else if (position >= getItemCount() - 1) {
            return -2;
        }
        // A mediaType outside the four RichInfoType values gets the text layout but no content
        // binding.
        return allList.get(position - 1).mediaType;
    }

    @Override
    public int getItemCount() {
        return allList.size() + 2;
    }

    /**
     * Wraps a row whose layout holds a VideoView with id videoView.
     */
    private class VideoHolder extends RecyclerView.ViewHolder {
        private final VideoView videoView;

        public VideoHolder(View itemView) {
            super(itemView);
            videoView = (VideoView) itemView.findViewById(R.id.videoView);
        }
    }

    /**
     * Each audio row listens to its own SeekBar and play button; all playback state is kept in the
     * adapter's shared fields.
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
            // The progress loop's setProgress calls arrive with fromUser false and are ignored, so
            // only drags seek. The bar is enabled only on the playing row once prepared.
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

        @Override
        public void onClick(View v) {
            // NO_POSITION occurs while the adapter is changing; the tap is then dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (position == playingPosition) {
                //正在播放
                if (loading) {
                    return;
                }
                //pause 播放暂停
                playingHolder.sbProgress.setMax(mediaPlayer.getDuration());
                playingHolder.sbProgress.setProgress(mediaPlayer.getCurrentPosition());
                playingHolder.sbProgress.setEnabled(true);
                if (mediaPlayer.isPlaying()) {
                    //暂停播放
                    mediaPlayer.pause();
                    //暂停了，停止更新 SeekBar
                    uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
                    playingHolder.ivPlayPause.setImageResource(R.drawable.card_audio_start);
                } else {
                    //继续播放
                    mediaPlayer.start();
                    //开始更新 SeekBar
                    uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
                    playingHolder.ivPlayPause.setImageResource(R.drawable.card_audio_pause);
                }
                //停止属性动画
                valueAnimator.cancel();
                playingHolder.ivPlayPause.setRotation(0);
            } else {
                //播放
                Jzvd.resetAllVideos();
                uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
                // A released player cannot be reused, so a new one is created below for each new
                // row.
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                // The previous row's holder is reset to idle before this holder takes over.
                if (playingHolder != null) {
                    playingHolder.sbProgress.setEnabled(false);
                    playingHolder.sbProgress.setProgress(0);
                    playingHolder.ivPlayPause.setImageResource(R.drawable.card_audio_start);
                    valueAnimator.cancel();
                    playingHolder.ivPlayPause.setRotation(0);
                }
                loading = true;
                playingPosition = getAdapterPosition();
                playingHolder = this;
                playingHolder.sbProgress.setEnabled(false);
                playingHolder.sbProgress.setProgress(0);
                playingHolder.ivPlayPause.setImageDrawable(audioLoading);
                valueAnimator.start();
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(allList.get(playingPosition - 1).pathUrl);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // On completion the player is released and the row returns to idle.
                            loading = false;
                            releaseMediaPlayer();
                        }
                    });
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            loading = false;
                            mediaPlayer.start();
                            // playingHolder can be null if its row was rebound elsewhere while the
                            // player was preparing; playback still starts.
                            if (playingHolder == null) {
                                return;
                            }
                            playingHolder.sbProgress.setMax(mediaPlayer.getDuration());
                            playingHolder.sbProgress.setProgress(mediaPlayer.getCurrentPosition());
                            playingHolder.sbProgress.setEnabled(true);
                            //开始更新 SeekBar
                            uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
                            playingHolder.ivPlayPause.setImageResource(R.drawable.card_audio_pause);
                            valueAnimator.cancel();
                            playingHolder.ivPlayPause.setRotation(0);
                        }
                    });
                    // Returns at once; onPrepared or onCompletion run later on the main thread,
                    // where the player was created.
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
     * Applies RichText styling: colour falls back to #333333, size falls back to 14 sp when not
     * positive, and alignment 0, 1, 2 maps to left, centre, right, with any other value treated as
     * left.
     */
    private void setRichText(TextView tvRemark, RichText richText) {
        tvRemark.setText(richText.text);
        if (!TextUtils.isEmpty(richText.hexColor)) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse; that
            // falls back to the default colour.
            try {
                // The colour string is passed to Color.parseColor, so it uses that method's
                // formats, such as #RRGGBB.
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

    //UI 更新
    private static final int MSG_UPDATE_SEEK_BAR = 1845;
    /**
     * -1 means nothing is playing or preparing.
     */
    private int playingPosition = -1;//当前播放的 item 在 adapter 中的位置
    /**
     * Null when nothing has been started, or after releaseMediaPlayer.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Holder currently showing the playing row; the progress loop and the spinner paint only onto
     * it.
     */
    private AudioHolder playingHolder;
    private Handler uiUpdateHandler;
    /**
     * True from the click that starts preparation until onPrepared, completion or a failed
     * setDataSource.
     */
    private boolean loading = false;
    private final ValueAnimator valueAnimator;
    private final VectorDrawableCompat audioLoading;

    /**
     * Stops the animation and the progress loop first, so no tick reads the player after it is
     * released. It then resets the playing row's UI, releases the player and clears
     * playingPosition, but leaves playingHolder and loading unchanged.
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
        mediaPlayer = null;
        playingPosition = -1;
    }
}
