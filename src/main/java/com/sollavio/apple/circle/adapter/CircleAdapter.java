/*
 * Binds a list of ItemCircle posts into a RecyclerView feed that can have one header view at
 * position 0. getItemViewType maps each position to a code, onCreateViewHolder inflates the
 * matching holder for that code, and onBindViewHolder converts the adapter position into a list
 * index before calling convert. convert fills the holder's views and sends every user action to
 * OptListener, passing both the adapter position and the list index. expandMap keeps each post's
 * text expansion state across rebinds, and maxWidth and maxHeight set the box that video covers
 * are fitted into. setOptListener may be called at any time, because each click checks for a
 * listener only when it happens.
 */
package com.sollavio.apple.circle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.circle.model.ItemCircle;
import com.sollavio.apple.circle.tools.LogUtil;
import com.sollavio.apple.circle.view.CommentListView;
import com.sollavio.apple.circle.view.ExpandTextView;
import com.sollavio.apple.circle.view.NineGridView;
import com.sollavio.apple.circle.view.NineImageAdapter;
import com.sollavio.apple.circle.view.PraiseListView;
import com.sollavio.apple.circle.view.VideoStateView;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.base.utils.DateUtil;
import com.sollavio.base.utils.ImageLoader;
import com.sollavio.base.utils.ScreenUtil;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleAdapter extends RecyclerView.Adapter<CircleAdapter.BaseHolder> {


    /**
     * Controls the praise and comment section in convert: Mine and Friend show the button and
     * lists, and Unknown hides both.
     */
    public enum Type {
        Mine, Friend, Unknown
    }

    /**
     * Maps a post id to whether its text is expanded; holders are recycled, so this map, not the
     * view, keeps the state when a post is bound again.
     */
    private Map<String, Boolean> expandMap = new HashMap<>();
    Context context;
    /**
     * When non-null, this view takes adapter position 0, and every post moves down one position.
     */
    View header;

    /**
     * The adapter reads this caller's list directly, so a change to it shows only after the caller
     * notifies the adapter.
     */
    protected List<ItemCircle> allList;
    private Type type;
    private OptListener optListener;
    private int maxWidth;
    private int maxHeight;

    public CircleAdapter(Context context, Type type, View header, List<ItemCircle> allList) {
        this.context = context;
        this.type = type;
        this.header = header;
        this.allList = allList;
        // These are the pixel sizes ScreenUtil.dip2px returns for 240 and 180, computed once here
        // and used as the bounds of the video cover box.
        maxWidth = ScreenUtil.dip2px(240);
        maxHeight = ScreenUtil.dip2px(180);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The codes match getItemViewType: -1 reuses the header view, 2 inflates the video layout,
        // 1 inflates the image grid layout, and any other code inflates the text-only layout.
        if (viewType == -1) {
            return new BaseHolder(header);
        } else {
            if (viewType == 2) {
                View inflate = LayoutInflater.from(context).inflate(R.layout.item_recycler_firend_circle_word_and_video, parent, false);
                return new VideoHolder(inflate);
            } else if (viewType == 1) {
                View inflate = LayoutInflater.from(context).inflate(R.layout.item_recycler_firend_circle_word_and_images, parent, false);
                return new ImageHolder(inflate);
            } else {
                View inflate = LayoutInflater.from(context).inflate(R.layout.item_recycler_firend_circle_only_word, parent, false);
                return new BaseHolder(inflate);
            }
        }
    }

    @Override
    public void onBindViewHolder(final BaseHolder holder, int position) {
        int dataPosition;
        int itemViewType = getItemViewType(position);
        // With a header, adapter position 0 is skipped and position p reads list index p - 1; for
        // example, position 3 binds allList.get(2).
        if (header == null) {
            dataPosition = position;
        } else {
            if (position == 0) {
                return;
            } else {
                dataPosition = position - 1;
            }
        }

        convert(holder, position, itemViewType, dataPosition, allList.get(dataPosition));
    }

    //header视为-1，纯文字视为0，照片视为1，视频为2
    @Override
    public int getItemViewType(int position) {
        // The position shift matches onBindViewHolder, so the type code is always read from the
        // same post that will be bound at that position.
        int realPosition;
        if (header != null && position == 0) {
            return -1;
        } else {
            if (header == null) {
                realPosition = position;
            } else {
                realPosition = position - 1;
            }

            ItemCircle itemCircle = allList.get(realPosition);
            // Any media type other than Video or Image, including a post without media, falls
            // through to the text-only code 0.
            ItemCircle.Type itemType = itemCircle.mediaType();
            if (itemType == ItemCircle.Type.Video) {
                return 2;
            } else if (itemType == ItemCircle.Type.Image) {
                return 1;
            } else {
                return 0;
            }

        }
    }

    protected void convert(final BaseHolder holder, final int viewPosition, int itemViewType, final int dataPosition, final ItemCircle item) {
        // Repeats the header check so that convert, a protected method, also returns early for the
        // header when it is called directly.
        if (itemViewType == -1) {
            return;
        }
        //头像
        ImageLoader.getInstance().load(context, item.avatar, holder.imgAvatar, new RequestOptions().centerCrop()
                .placeholder(R.drawable.icon_default_chat_head).error(R.drawable.icon_default_chat_head));
        // Tapping the avatar or the name both report the poster's mobilePhone value to userClick.
        holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optListener != null) {
                    optListener.userClick(item.mobilePhone);
                }
            }
        });
        //name
        holder.txtUserName.setText(item.getName());
        holder.txtUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optListener != null) {
                    optListener.userClick(item.mobilePhone);
                }
            }
        });

        //content
        if (TextUtils.isEmpty(item.content)) {
            holder.txtContent.setVisibility(View.GONE);
        } else {
            holder.txtContent.setVisibility(View.VISIBLE);
            holder.txtContent.setText(item.content);
            // setExpand is applied only when an entry exists, and the listener records every later
            // toggle under item.id.
            Boolean expanded = expandMap.get(item.id);
            if (expanded != null) {
                holder.txtContent.setExpand(expanded);
            }
            holder.txtContent.setExpandStatusListener(new ExpandTextView.ExpandStatusListener() {
                @Override
                public void statusChange(boolean isExpand) {
                    expandMap.put(item.id, isExpand);
                }
            });
        }
        //location
        if (TextUtils.isEmpty(item.location)) {
            holder.txtLocation.setVisibility(View.GONE);
        } else {
            holder.txtLocation.setVisibility(View.VISIBLE);
            // The location stays tappable only when both jindu and weidu are positive; a zero or
            // negative value disables it but still shows the text.
            if (item.jindu <= 0 || item.weidu <= 0) {
                holder.txtLocation.setEnabled(false);
            } else {
                holder.txtLocation.setEnabled(true);
                holder.txtLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (optListener != null) {
                            optListener.gpsClick(item.location, item.jindu, item.weidu);
                        }
                    }
                });
            }

            holder.txtLocation.setText(item.location);
        }
        // imgUser is hidden on every bind in this adapter.
        holder.imgUser.setVisibility(View.GONE);
        //time
        holder.txtPublishTime.setText(DateUtil.getTime(item.createTime));


        final List<ItemCircle.Praise> praiseList = item.dianzans;
        final List<ItemCircle.Comment> commentList = item.comments;
        boolean isShowPraise = praiseList != null && praiseList.size() > 0;
        boolean isComment = commentList != null && commentList.size() > 0;
        // A post counts as the current user's when its mobilePhone matches the stored user info,
        // and only then is the "删除" label shown and routed to itemDeleteClick.
        boolean isMe = TextUtils.equals(item.mobilePhone, UserInfoManger.getUserInfo().mobilePhone);
        if (isMe) {
            holder.txtSource.setText("删除");
            holder.txtSource.setVisibility(View.VISIBLE);
            holder.txtSource.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (optListener != null) {
                        optListener.itemDeleteClick(viewPosition, dataPosition);
                    }
                }
            });
        } else {
            holder.txtSource.setVisibility(View.GONE);
        }
        if (type == Type.Mine || type == Type.Friend) {
            //Praise
            holder.imgPraiseOrComment.setVisibility(View.VISIBLE);
            if (isShowPraise || isComment) {
                holder.vListPraiseAndComment.setVisibility(View.VISIBLE);
                // The divider line appears only when both praises and comments are present; with
                // just one list, the other view is hidden.
                if (isComment && isShowPraise) {
                    holder.viewLine.setVisibility(View.VISIBLE);
                } else {
                    holder.viewLine.setVisibility(View.GONE);
                }

                //点赞
                if (isShowPraise) {
                    holder.txtPraiseContent.setVisibility(View.VISIBLE);
                    holder.txtPraiseContent.setDatas(item.dianzans);
                    holder.txtPraiseContent.setOnItemClickListener(new PraiseListView.OnItemClickListener() {
                        @Override
                        public void onClick(int index) {
                            if (optListener != null) {
                                // The index the list view reports is looked up in the same
                                // praiseList that was bound, so its uid is sent as the user id.
                                optListener.userClick(praiseList.get(index).uid);
                            }
                        }
                    });
                } else {
                    holder.txtPraiseContent.setVisibility(View.GONE);
                }


                if (isComment) {
                    holder.commentListView.setVisibility(View.VISIBLE);
                    holder.commentListView.setDatas(item.comments);
                    holder.commentListView.setOnItemClickListener(new CommentListView.OnItemClickListener() {
                        @Override
                        public void onItemClick(int index) {
                            if (optListener != null) {
                                optListener.commentClick(viewPosition, dataPosition, index);
                            }
                        }
                    });
                    holder.commentListView.setOnItemLongClickListener(new CommentListView.OnItemLongClickListener() {
                        @Override
                        public void onItemLongClick(int index) {
                            if (optListener != null) {
                                optListener.commentLongClick(viewPosition, dataPosition, index);
                            }
                        }
                    });
                    holder.commentListView.setOnCommentClickListener(new CommentListView.OnCommentClickListener() {
                        @Override
                        public void onCommentClick(String textStr, String id) {
                            if (optListener != null) {
                                // The comment list reports a user id here, and it is routed
                                // through the same userClick as a tap on the avatar.
                                optListener.userClick(id);
                            }
                        }
                    });
                } else {
                    holder.commentListView.setVisibility(View.GONE);
                }
            } else {
                holder.vListPraiseAndComment.setVisibility(View.GONE);
            }

        } else {
            holder.vListPraiseAndComment.setVisibility(View.GONE);
            holder.imgPraiseOrComment.setVisibility(View.GONE);
        }

        // This listener is set on every bind, even when type hides the button.
        holder.imgPraiseOrComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optListener != null) {
                    optListener.praiseOrCommentClick(viewPosition, dataPosition, v);
                }
            }
        });

        if (holder instanceof VideoHolder) {
            VideoHolder videoHolder = (VideoHolder) holder;
            // The Media field length is used as the height; both values come from the post's video
            // entry.
            ItemCircle.Media video = item.getVideo();
            int widthReal = video.width;
            int heightReal = video.length;

            LogUtil.e("sedeeecece   widthReal   " + widthReal + "heightReal    " + heightReal);
            int vw, vh;
            // Fits the video into the maxWidth by maxHeight box while keeping its aspect ratio. If
            // the box is 480 by 360, a 1920x1080 video gives vw 480 and vh 270. A 1080x1920 video
            // gives vh 360 and vw 202.
            if (widthReal > 0 && heightReal > 0) {
                if (widthReal > heightReal) {
                    vw = maxWidth;
                    // If this height exceeds maxHeight, both sides shrink by the same factor. For
                    // example, 1000x900 first gives 480 by 432, which becomes 400 by 360.
                    vh = (int) (heightReal / (widthReal * 1f) * vw);
                    if (vh > maxHeight) {
                        vw = (int) (maxHeight * 1f / vh * vw);
                        vh = maxHeight;
                    }
                } else {
                    // Equal sides also go here, so a square video becomes maxHeight by maxHeight.
                    vh = maxHeight;
                    vw = (int) (widthReal / (heightReal * 1f) * vh);
                    if (vw > maxWidth) {
                        vh = (int) (maxWidth * 1f / vw * vh);
                        vw = maxWidth;
                    }
                }

                LogUtil.e("sedeeecece   vw   " + vw + "vh    " + vh);
            } else {
                // When width or height is zero or unknown, the box uses maxHeight as its width and
                // maxWidth as its height, which makes it a portrait frame.
                vw = maxHeight;
                vh = maxWidth;
            }


            // The cast requires the player container's parent in the video layout to be a
            // FrameLayout; otherwise it throws ClassCastException.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoHolder.mPlayerContainer.getLayoutParams();
            params.width = vw;
            params.height = vh;
            videoHolder.mPlayerContainer.setLayoutParams(params);


            videoHolder.mPrepareView.loadCover(video.urlcover);

            // The holder keeps the positions from its latest bind, so code that holds only the
            // holder can report which post it shows.
            videoHolder.viewPosition = viewPosition;
            videoHolder.dataPosition = dataPosition;
            videoHolder.mPrepareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.e("onClick  mPrepareView");
                    if (optListener != null) {
                        optListener.videoClick(viewPosition, dataPosition);
                    }
                }
            });
        } else if (holder instanceof ImageHolder) {
            ImageHolder imageHolder = (ImageHolder) holder;
            ArrayList<String> mStringImages = item.getImages();
            // If the post has no image list, the grid is hidden; otherwise a new NineImageAdapter
            // is built for these URLs on every bind.
            if (mStringImages != null) {
                imageHolder.nineGridView.setOnImageClickListener(new NineGridView.OnImageClickListener() {
                    @Override
                    public void onImageClick(int position, View view) {
                        if (optListener != null) {
                            optListener.imageClick(viewPosition, dataPosition, position);
                        }
                    }

                    @Override
                    public void onImageLongClick(int position, View view) {
                        if (optListener != null) {
                            optListener.imageLongClick(viewPosition, dataPosition, position, view);
                        }
                    }
                });
                imageHolder.nineGridView.setAdapter(new NineImageAdapter(context, new RequestOptions().centerCrop(), DrawableTransitionOptions.withCrossFade(), mStringImages));
                imageHolder.nineGridView.setVisibility(View.VISIBLE);
            } else {
                imageHolder.nineGridView.setVisibility(View.GONE);
            }
        }

        //整体
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (optListener != null) {
                    optListener.itemLongClick(viewPosition, dataPosition, holder.txtContent);
                }
                // Returning false tells Android the long press was not consumed.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count adds one for the header, matching the position shift in onBindViewHolder and
        // getItemViewType.
        if (header == null) {
            return allList.size();
        } else {
            return allList.size() + 1;
        }
    }

    public void setOptListener(OptListener optListener) {
        this.optListener = optListener;
    }

    /**
     * Looks up every shared row view once, when the holder is created. With the header view, these
     * lookups may find nothing, which is harmless because convert never touches a header holder.
     */
    class BaseHolder extends RecyclerView.ViewHolder {
        View vListPraiseAndComment;
        CommentListView commentListView;
        TextView txtUserName;
        PraiseListView txtPraiseContent;
        View viewLine;
        ImageView imgAvatar;
        TextView txtSource;
        ImageView imgUser;
        TextView txtPublishTime;
        ImageView imgPraiseOrComment;
        TextView txtLocation;
        ExpandTextView txtContent;

        public BaseHolder(View itemView) {
            super(itemView);
            vListPraiseAndComment = itemView.findViewById(R.id.vListPraiseAndComment);
            commentListView = itemView.findViewById(R.id.commentList);
            txtUserName = itemView.findViewById(R.id.txt_user_name);
            txtPraiseContent = itemView.findViewById(R.id.praise_content);
            viewLine = itemView.findViewById(R.id.view_line);
            imgAvatar = itemView.findViewById(R.id.img_avatar);
            txtSource = itemView.findViewById(R.id.txt_source);
            imgUser = itemView.findViewById(R.id.img_user);
            txtPublishTime = itemView.findViewById(R.id.txt_publish_time);
            imgPraiseOrComment = itemView.findViewById(R.id.img_click_praise_or_comment);
            txtLocation=itemView.findViewById(R.id.txt_location);
            txtContent = itemView.findViewById(R.id.txt_content);

        }
    }

    /**
     * Adds the nine-image grid that the image layout (type 1) contains on top of the shared views.
     */
    class ImageHolder extends BaseHolder {
        NineGridView nineGridView;

        public ImageHolder(View itemView) {
            super(itemView);
            nineGridView = itemView.findViewById(R.id.nine_grid_view);
        }
    }

    public class VideoHolder extends BaseHolder {
        public int viewPosition;
        public int dataPosition;
        public FrameLayout video_container;
        public FrameLayout mPlayerContainer;
        public VideoStateView mPrepareView;

        VideoHolder(View itemView) {
            super(itemView);
            video_container = itemView.findViewById(R.id.video_container);
            mPlayerContainer = itemView.findViewById(R.id.player_container);
            mPrepareView = itemView.findViewById(R.id.prepare_view);

            // Stores the holder as the item view's tag, so code that holds only the row view can
            // get back to this holder and its positions.
            itemView.setTag(this);
        }
    }

    /**
     * Each callback gets the adapter position and the list index, and user callbacks get the
     * string id taken from the post, praise, or comment.
     */
    public interface OptListener {
        void itemLongClick(int viewPosition, int dataPosition, View contentView);

        void videoClick(int viewPosition, int dataPosition);

        void videoLongClick(int viewPosition, int dataPosition, View contentView);

        void imageClick(int viewPosition, int dataPosition, int index);

        void imageLongClick(int viewPosition, int dataPosition, int index, View contentView);

        void praiseOrCommentClick(int viewPosition, int dataPosition, View contentView);

        void commentClick(int viewPosition, int dataPosition, int commentPosition);

        void commentLongClick(int viewPosition, int dataPosition, int commentPosition);

        void userClick(String mobilePhone);

        void itemDeleteClick(int viewPosition, int dataPosition);

        void gpsClick(String location, double jindu, double weidu);
    }

}
