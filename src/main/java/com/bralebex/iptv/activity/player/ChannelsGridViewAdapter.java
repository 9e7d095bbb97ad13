/*
 * Backs a grid of channel thumbnails for a category. It takes its list from the player presenter,
 * and the setters write replacement lists back to the presenter's mChannels so both hold the same
 * list. Binding loads each icon with Picasso and tags the item view with its Channel so a click
 * can open it. It also attaches a focus listener that scales the thumbnail and switches its border
 * between a grey idle style and a focused style that is orange, or green in move mode. Move mode
 * and reordered lists come in through the setters, each followed by a full rebind, and the last
 * focused position is kept for callers to read.
 */
package com.bralebex.iptv.activity.player;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralebex.iptv.R;
import com.bralebex.iptv.data.bean.Category;
import com.bralebex.iptv.data.bean.Channel;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChannelsGridViewAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private PlayerPresenter mPlayerPresenter;
    public ArrayList<Channel> channelList;
    private PlayerActivity playerActivity;
    /**
     * Read by setHoverView to choose a green rather than an orange border for the focused item.
     */
    public boolean isMoveChannelEnabled;
    /**
     * Position to fade in on its next bind; -1 means none, and onBindViewHolder sets it back to -1
     * after one use.
     */
    private int sourceIndex = -1;
    private int targetIndex = -1;
    /**
     * Position captured by the focus listener of the item that most recently gained focus; it
     * stays -1 until an item is focused and is not cleared when focus leaves.
     */
    private int lastFocusedPosition = -1;
    /**
     * Loaded once and shared by every holder; it is started only on the thumbnail at sourceIndex.
     */
    Animation fadeInAnimation;

    public ChannelsGridViewAdapter(PlayerPresenter presenter, PlayerActivity activity,Category category) {
        mPlayerPresenter = presenter;
        playerActivity = activity;
        // Unlike the setters, the constructor does not copy this list into
        // mPlayerPresenter.mChannels.
        channelList=mPlayerPresenter.getChannels(category);
        Log.e("ContentValues", "ChannelsGridViewAdapter: " + channelList.size());
        fadeInAnimation = AnimationUtils.loadAnimation(playerActivity, R.anim.fade_in);

    }

    public void setMoveChannelEnabled(boolean moveChannelEnabled) {
        Log.e("ContentValues", "setMoveChannelEnabled: " + moveChannelEnabled);
        isMoveChannelEnabled = moveChannelEnabled;
        // The full rebind makes onBindViewHolder call setHoverView again, so a focused item's
        // border switches between orange and green at once.
        notifyDataSetChanged();
    }

    public void setChannelItems(Category category) {
        channelList=mPlayerPresenter.getChannels(category);
        // Assigning the same list object to the presenter keeps the presenter and this adapter
        // working on one list.
        mPlayerPresenter.mChannels=channelList;
        notifyDataSetChanged();
    }

    public void setChannelItems(int sourceIndex,ArrayList<Channel> channels, int sourcePosition, int targetPosition) {
        channelList = channels;
        // Only the source position is kept for the fade-in. For example, passing sourcePosition 4
        // makes whichever channel is now at index 4 fade in during the rebind triggered below.
        this.sourceIndex = sourcePosition;
        this.targetIndex = targetPosition;
        mPlayerPresenter.mChannels=channelList;
        notifyDataSetChanged();
    }

    public List<Channel> getChannelItems() {
        return channelList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_channels_grid_view, parent, false);
        // One listener, the adapter itself, serves every item and finds the channel through the
        // tag set in ChannelViewHolder.setChannel.
        v.setOnClickListener(this);
        return new ChannelViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
        ImageView thumb = viewHolder.getThumb();
        RoundedImageView roundedImageView = (RoundedImageView) thumb;
        // Each bind replaces the previous listener, so the captured position is always the one
        // this holder was last bound to.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            // Focused thumbnails grow by 10% and return to normal size over 500 ms.
            float scale = hasFocus ? 1.1f : 1.0f;
            roundedImageView.animate()
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(500)
                    .start();
            if (hasFocus) {
                Log.d("Focus", "FOCUS:: Focused item index: " + position);
                lastFocusedPosition = position;
                setHoverView(roundedImageView, true);
            } else {
                setHoverView(roundedImageView, false);
            }
        });


        // Load images
        if (channelList != null && !channelList.isEmpty()) {
            String streamIcon = channelList.get(position).getStreamIcon();
            // A load still pending for the channel this holder showed before must not land here.
            Picasso.with(thumb.getContext()).cancelRequest(thumb);
            // A stream id of "0" shows the add-favourite icon instead of a logo. Otherwise a
            // non-blank icon URL is loaded with the default thumbnail as placeholder and error
            // image, and a blank one gets the default directly.
            if (channelList.get(position).getStreamId().equalsIgnoreCase("0")) {
                thumb.setImageResource(R.drawable.add_favourite_icon);
            } else if (streamIcon != null && !streamIcon.trim().isEmpty()) {
                Picasso.with(thumb.getContext())
                        .load(channelList.get(position).getStreamIcon())
                        .placeholder(R.drawable.def_channel_thumb)
                        .error(R.drawable.def_channel_thumb)
                        .into(thumb);
            } else {
                thumb.setImageResource(R.drawable.def_channel_thumb);
            }
            // Holders are recycled, so this resets any hover border left over from another item;
            // a rebind of the focused item keeps its border, green in move mode.
            setHoverView(roundedImageView, holder.itemView.hasFocus());
            // The item at sourceIndex fades in once. Clearing the field stops later binds of that
            // position from replaying the animation, and its border is set to the idle style even
            // if the item has focus.
            if (sourceIndex != -1) {
                if (position == sourceIndex) {
                    thumb.startAnimation(fadeInAnimation);
                    sourceIndex = -1;
                    setHoverView(roundedImageView, false);
                }
            }
            // onClick reads this tag back, so it must be set for a click to open the channel now
            // shown.
            viewHolder.setChannel(channelList.get(position));
        }

    }

    /**
     * Keeps the thumbnail from the inflated layout, which onBindViewHolder casts back to
     * RoundedImageView for border changes.
     */
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private RoundedImageView thumb;

        ChannelViewHolder(View v) {
            super(v);
            itemView = v;
            thumb = itemView.findViewById(R.id.thumb);
        }

        void setChannel(Channel channel) {
            itemView.setTag(channel);
        }

        ImageView getThumb() {
            return thumb;
        }
    }

    /**
     * The focused style is border width 8, corner radius 8 and padding 1, coloured green in move
     * mode and orange otherwise. The idle style is border width 2 in grey, radius 10 and padding
     * 2.
     */
    void setHoverView(RoundedImageView roundedImageView, boolean isHovered) {
        if (isHovered) {
            roundedImageView.setBorderWidth(8.0f);
            roundedImageView.setCornerRadius(8.0f);
            roundedImageView.setPadding(1, 1, 1, 1);
            roundedImageView.setBorderColor(playerActivity.getResources().getColor(R.color.orange));
            if (isMoveChannelEnabled) {
                roundedImageView.
                        setBorderColor(playerActivity.getResources().getColor(R.color.green));
            } else {
                roundedImageView.
                        setBorderColor(playerActivity.getResources().getColor(R.color.orange));
            }
        } else {
            roundedImageView.setBorderWidth(2.0f);
            roundedImageView.setCornerRadius(10.0f);
            roundedImageView.setPadding(2, 2, 2, 2);
            roundedImageView.setBorderColor(playerActivity.getResources().getColor(R.color.lb_grey));
        }
    }

    /**
     * Returns -1 until some item has gained focus.
     */
    public int getFocusedPosition() {
        return lastFocusedPosition;
    }

    @Override
    public int getItemCount() {
        return channelList.size();
    }

    //    View Listener
    @Override
    public void onClick(View view) {
        Channel channel = (Channel) view.getTag();

        // Opens the tagged channel on the activity first, then has the presenter dismiss the
        // channels view.
        playerActivity.openChannel(channel);
        mPlayerPresenter.dismissChannelsView();
    }
}
