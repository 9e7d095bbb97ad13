package com.bralebex.iptv.widget;

import android.widget.PopupWindow;

/**
 * Popup type of the favourites picker field in ChannelGridView; the picker itself is shown in
 * the grid's own favourites view.
 */
public class FavChannelPopUpView extends PopupWindow {
}
