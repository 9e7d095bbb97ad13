/*
 * Lets the user pick a channel by typing its number. show(number) clamps the number to the
 * presenter's channel list, displays that channel, and slides the view in with focus so digit keys
 * reach onKeyDown. Each digit is appended to the current number, clamped again and redisplayed.
 * Every update restarts a three-second timer; when it fires, the view slides out and, at the end
 * of that animation, asks the presenter to open the chosen channel. setPlayerPresenter must be
 * called before show or any key press.
 */
package com.bralebex.iptv.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralebex.iptv.R;
import com.bralebex.iptv.activity.player.PlayerPresenter;
import com.bralebex.iptv.data.bean.Channel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Quick channel selection view by user's punching or pressing digital key.
 */

public class ChannelSelectorView extends LinearLayout {

    private static final int AUTO_DISMISS_DELAY = 3000;

    private TextView mIndexView;

    private TextView mNameView;

    private ImageView mThumbView;

    private PlayerPresenter mPlayerPresenter;

    /**
     * One-based position in the presenter's channel list; setChannel reads list.get(mIndex - 1).
     */
    private int mIndex;

    private Handler mHandler = new Handler();

    private Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public ChannelSelectorView(Context context) {
        this(context, null);
    }

    public ChannelSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Focusable, so the requestFocus in show can route key events to onKeyDown.
        setFocusable(true);
    }

    public void setPlayerPresenter(PlayerPresenter playerPresenter) {
        mPlayerPresenter = playerPresenter;
    }

    /**
     * Show play info view.
     *
     * @param number channel number, maybe adjusted when beyond range.
     */
    public void show(int number) {
        calcChannelIndex(number);
        setChannel();
        show();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIndexView = findViewById(R.id.channel_index);
        mNameView = findViewById(R.id.channel_name);
        mThumbView = findViewById(R.id.channel_thumb);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // -1 marks a key that is not a digit, which is passed on to the superclass.
        int number = -1;
        switch (keyCode){
            case KeyEvent.KEYCODE_0:
                number = 0;
                break;
            case KeyEvent.KEYCODE_1:
                number = 1;
                break;
            case KeyEvent.KEYCODE_2:
                number = 2;
                break;
            case KeyEvent.KEYCODE_3:
                number = 3;
                break;
            case KeyEvent.KEYCODE_4:
                number = 4;
                break;
            case KeyEvent.KEYCODE_5:
                number = 5;
                break;
            case KeyEvent.KEYCODE_6:
                number = 6;
                break;
            case KeyEvent.KEYCODE_7:
                number = 7;
                break;
            case KeyEvent.KEYCODE_8:
                number = 8;
                break;
            case KeyEvent.KEYCODE_9:
                number = 9;
                break;
        }

        if (number != -1) {
            // Appends the digit to the current number. With 120 channels and 1 showing, pressing 5
            // gives 15; pressing 7 next gives 157, which clamps to 120.
            calcChannelIndex(mIndex * 10 + number);
            setChannel();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void setChannel() {
        List<Channel> list = mPlayerPresenter.getChannels();
        // The label shows the channel's own number, which need not equal its list position.
        Channel c = list.get(mIndex - 1);

        mIndexView.setText(String.valueOf(c.getNum()));
        mNameView.setText(c.getName());
        String icon = c.getStreamIcon();
        if (icon == null || icon.trim().isEmpty()) {
            // The image loader refuses an empty path.
            Picasso.with(getContext()).cancelRequest(mThumbView);
            mThumbView.setImageResource(R.drawable.def_channel_thumb);
        } else {
            Picasso.with(getContext())
                    .load(icon)
                    .error(R.drawable.def_channel_thumb)
                    .into(mThumbView);
        }

        // Each update pushes the automatic open three seconds further away.
        mHandler.removeCallbacks(mDismissRunnable);
        mHandler.postDelayed(mDismissRunnable,AUTO_DISMISS_DELAY);
    }

    /**
     * Values above the channel count become the last channel and 0 becomes 1; negative values pass
     * through unchanged. For example, with 50 channels, 73 becomes 50.
     */
    private void calcChannelIndex(int index) {
        int count = mPlayerPresenter.getChannels().size();
        if (index > count) index = count;
        else if (index == 0) index = 1;
        mIndex = index;
    }

    private void show() {
        setVisibility(VISIBLE);
        requestFocus();
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_in);
        startAnimation(anim);
    }

    private void dismiss() {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.INVISIBLE);
                // The channel is opened only after the slide-out ends, converting the one-based
                // position to a zero-based one.
                mPlayerPresenter.openChannel(mIndex - 1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(anim);
    }
}
