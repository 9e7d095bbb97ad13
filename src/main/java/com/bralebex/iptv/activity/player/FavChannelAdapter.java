/*
 * Fills a grid of channel thumbnails with a favourite badge, using the list passed to the
 * constructor and editing that list in place by index or equality. For each row it asks
 * FavChannelHelper whether the channel's numeric stream id is stored. If it is, the row shows the
 * badge and the channel is added once to favChannelList. Thumbnails come from Picasso, and blank
 * or failed icons fall back to the default thumbnail.
 */
package com.bralebex.iptv.activity.player;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bralebex.iptv.R;
import com.bralebex.iptv.data.bean.Category;
import com.bralebex.iptv.data.bean.Channel;
import com.bralebex.iptv.database.FavChannelHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FavChannelAdapter extends BaseAdapter {
    private static final String TAG = FavChannelAdapter.class.getCanonicalName();
    /**
     * Collects each channel that getView found stored as a favourite; contains skips repeats, and
     * nothing in this class removes entries.
     */
    List<Channel> favChannelList = new ArrayList<>();
    private List<Channel> channelList;
    private Context mContext;
    private PlayerPresenter mPlayerPresenter;
    private PlayerActivity playerActivity;

    public FavChannelAdapter(Context context, PlayerPresenter presenter, PlayerActivity activity, Category category, List<Channel> channelList) {

        try {
            this.mContext = context;
            mPlayerPresenter = presenter;
            playerActivity = activity;
            this.channelList = channelList;
            // The fields are assigned before this log line, so on an empty list the exception from
            // get(0), caught below, still leaves the adapter with its list.
            Log.e(TAG, "FavChannelAdapter: " + channelList.get(0).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void addNewChannelToFavourite(Channel favChannel) {
        // Finds the entry equal to favChannel with indexOf, replaces it with favChannel itself,
        // and redraws.
        channelList.set(getChannelPosition(favChannel), favChannel);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    public Channel getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so the ids of later rows shift down when a channel is removed.
        return position;
    }

    public void deleteChannelFromView(Channel channel) {
        // Removal matches by Channel equality and drops only the first match.
        channelList.remove(channel);
        notifyDataSetChanged();
    }

    public int getChannelPosition(Channel channel) {
        return channelList.indexOf(channel);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is built on every call but is replaced by the tagged one when convertView
        // is recycled, so only newly inflated views use it.
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fav_channel_grid_view, parent, false);
            viewHolder.imageView = convertView.findViewById(R.id.thumb);

            viewHolder.favIcon = convertView.findViewById(R.id.fav_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Log.e(TAG, "IS_FAV: " + channelList.get(position).getCategoryName());

        FavChannelHelper dataHelper = new FavChannelHelper(mContext);
        // A new helper is created for each row, and the stream id string is parsed to an int for
        // the lookup.
        boolean isChannelAlreadyFav = dataHelper.isChannelAlreadyExists(Integer.parseInt( channelList.get(position).getStreamId()));
        if (isChannelAlreadyFav) {
            Log.e(TAG, "Position " + position + "," + channelList.get(position).getStreamId());
            if (!favChannelList.contains(channelList.get(position))) {
                favChannelList.add(channelList.get(position));
            }
            viewHolder.favIcon.setVisibility(View.VISIBLE);

        } else
            viewHolder.favIcon.setVisibility(View.GONE);

        String icon = channelList.get(position).getStreamIcon();
        if (icon == null || icon.trim().isEmpty()) {
            // The image loader refuses an empty path.
            Picasso.with(mContext).cancelRequest(viewHolder.imageView);
            // The pending load for this recycled view was cancelled just above, so the default
            // thumbnail is not replaced by an older image.
            viewHolder.imageView.setImageResource(R.drawable.def_channel_thumb);
        } else {
            Picasso.with(mContext)
                    .load(icon)
                    .error(R.drawable.def_channel_thumb)
                    .into(viewHolder.imageView);
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView imageView;
        ImageView favIcon;

    }

}
