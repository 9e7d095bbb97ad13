/*
 * Wraps a channel grid layout in a full-screen, focusable popup anchored to the parent view. The
 * constructor inflates the grid and hands it the presenter once. show resets the grid's favourites
 * state, chooses where focus starts, optionally opens the favourites package, and then displays
 * the popup at the left edge.
 */
package com.bralebex.iptv.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bralebex.iptv.R;
import com.bralebex.iptv.activity.player.PlayerPresenter;

public class ChannelsPopupView extends PopupWindow {

    public static final String TAG = ChannelsPopupView.class.getSimpleName();
    ChannelGridView gridView;
    private ViewGroup mParent;
    private final Context context;
    private final PlayerPresenter playerPresenter;
    private ChannelsPopupView mChannelsView;
    private int channelPosition;

    public ChannelsPopupView(Context context, PlayerPresenter playerPresenter, ViewGroup parent) {
        super();
        this.context = context;
        this.playerPresenter = playerPresenter;
        this.mParent = parent;
        init(context, playerPresenter);

    }

    private void init(final Context context, final PlayerPresenter
            playerPresenter) {
        Log.e(TAG, "ChannelsPopupView: INIT");
        // The parent is passed only for layout parameters; with attachToRoot false, the popup
        // window owns the inflated view.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_channel_grid_view, mParent, false);
        setContentView(view);

        gridView = (ChannelGridView) view;
        gridView.init(playerPresenter, context);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.PopupAnimationStyle);
        setFocusable(true);
        setOutsideTouchable(true);
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // platform versions.
        setBackgroundDrawable(new BitmapDrawable());

    }

    public void show(int channelPosition, boolean showPackageHeader, boolean showFavouriteChannels) {
        // Clears the favourites state on every opening, so a favourites view left open last time
        // does not carry over.
        gridView.favIndex=0;
        gridView.mFavGridView.setVisibility(View.GONE);
        gridView.isFavViewOpened=false;
        if (showPackageHeader) {
            gridView.focusToPackageList();
        } else {
            gridView.focusToChannel();
        }

        // The favourites package is opened after focus has been placed, so it is the last change
        // made before the popup appears.
        if (showFavouriteChannels) {
            gridView.openFavouritePackage();
        }
        showAtLocation(mParent, Gravity.LEFT, 0, 0);
    }

}
