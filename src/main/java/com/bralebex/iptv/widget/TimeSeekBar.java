/*
 * Shows the time-shift bar in a focusable popup across the bottom of the parent view. The
 * constructor inflates seekbar_ts_layout and hands the view the presenter, the direction, this
 * popup and the activity. show opens the popup once and passes each new direction and media flag
 * to the view. dismiss clears PlayerActivity's static showing flag before the popup closes.
 */
package com.bralebex.iptv.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bralebex.iptv.R;
import com.bralebex.iptv.activity.player.PlayerActivity;
import com.bralebex.iptv.activity.player.PlayerPresenter;

/**
 * Time-shift popup: hosts the TimeSeekBarView of seekbar_ts_layout, which takes the key presses
 * while the popup is shown.
 */
public class TimeSeekBar extends PopupWindow {
    private final ViewGroup mParent;
    private final TimeSeekBarView mTimeSeekBarView;

    public TimeSeekBar(Context context, PlayerPresenter presenter, ViewGroup parent, int direction,
                       PlayerActivity playerActivity, boolean isFastMedia) {
        super();
        mParent = parent;
        mTimeSeekBarView = (TimeSeekBarView) LayoutInflater.from(context)
                .inflate(R.layout.seekbar_ts_layout, parent, false);
        mTimeSeekBarView.init(presenter, direction, this, playerActivity, isFastMedia);
        setContentView(mTimeSeekBarView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.PopupAnimationStyle);
        // Focusable, so key presses go to the popup's view instead of the activity while it is
        // shown.
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    public void show(int direction, boolean isFastMedia) {
        // On an already shown popup, positioning and the focus request are skipped, and only the
        // view is updated.
        if (!isShowing()) {
            showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
            mTimeSeekBarView.requestFocus();
        }
        mTimeSeekBarView.show(direction, isFastMedia);
    }

    @Override
    public void dismiss() {
        // The flag is cleared in the override, so it is reset however the popup gets dismissed.
        PlayerActivity.timeSeekBarIsShowing = false;
        super.dismiss();
    }
}
