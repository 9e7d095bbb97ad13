/*
 * Shows a sliding info bar for the channel just tuned. show(channel, index) fills the text views,
 * the thumbnail and the time-shift and live indicators, slides the bar in and arms a handler
 * callback that slides it out after three seconds. The view references are looked up in
 * onFinishInflate, so show must not be called before inflation completes. The slide-out's end
 * listener hides the view, and show checks both the visibility and the running animation to decide
 * whether to replay the slide-in. Every call to show resets the dismiss timer.
 */
package com.bralebex.iptv.widget;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralebex.iptv.R;
import com.bralebex.iptv.data.bean.Channel;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.warkiz.widget.Indicator;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.IndicatorStayLayout;

import java.util.Calendar;

/**
 * Channel info bar
 */

public class ChannelInfoBar extends RelativeLayout {

    private static final String TAG = ChannelInfoBar.class.getName();

    /**
     * Milliseconds from the latest show call until the slide-out starts.
     */
    private static final int AUTO_DISMISS_DELAY = 3000;

    /**
     * Android DateFormat pattern giving the weekday, the day, the month and a 24-hour clock time.
     */
    private static final String TIME_FORMAT = "E  dd MMM  kk:mm";

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so the
     * dismiss runs on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * A single shared instance, so autoDismiss can cancel the pending dismissal with
     * removeCallbacks before posting a new one.
     */
    private Runnable mDismissRunnable = this::dismiss;

    private Animation mShowAnim;

    private Animation mDismissAnim;

    private Context mContext;
    private RoundedImageView mThumb;
    private TextView mIndex;
    private TextView mName;
    private TextView mCategoryName;
    private TextView mTime;
    private TextView mTimeShiftTxt;
    private TextView mTimeShiftStatusTxt;

    private Indicator indicator;
    private IndicatorSeekBar indicatorSeekBar;
    private TextView pkgName;
    private TextView channelName;
    private IndicatorStayLayout indicatorStayLayout;
    LinearLayout linearLayout;

    public ChannelInfoBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelInfoBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_in);
        mDismissAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_out);
        // The view is hidden only when the slide-out ends, so it stays visible while it animates
        // away. Afterwards show sees INVISIBLE and replays the slide-in.
        mDismissAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ChannelInfoBar.this.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void show(Channel channel, int channelIndex) {
        setChannelInfo(channel, channelIndex);
        show();
        autoDismiss();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mThumb = findViewById(R.id.channel_thumb);
        mIndex = findViewById(R.id.channel_index);
        mName = findViewById(R.id.channel_name);
        mTimeShiftTxt = findViewById(R.id.timeshift_insum);
        mTimeShiftStatusTxt = findViewById(R.id.time_shift_status1);
        mCategoryName = findViewById(R.id.category_name);
        mTime = findViewById(R.id.sys_time);
        pkgName = findViewById(R.id.pkg_name);
        channelName = findViewById(R.id.channel_name_b);
        indicatorSeekBar = findViewById(R.id.indicator);

        // Hides the first two children of the seekbar's indicator content, which assumes that
        // content is a LinearLayout with at least two children; otherwise the cast or getChildAt
        // fails.
        indicator = indicatorSeekBar.getIndicator();
        LinearLayout contentView = (LinearLayout) indicator.getContentView();
        View thumbTextView = contentView.getChildAt(0);
        View textView = contentView.getChildAt(1);
        thumbTextView.setVisibility(GONE);
        textView.setVisibility(GONE);

        indicatorStayLayout = findViewById(R.id.info_seekbar);
        linearLayout = findViewById(R.id.live_stat);

    }

    private void show() {
        // This guard keeps repeated calls from restarting the slide-in while the bar is already on
        // screen. A slide-out still running is replaced by the slide-in.
        if (getVisibility() != VISIBLE || getAnimation() == mDismissAnim) {
            setVisibility(VISIBLE);
            startAnimation(mShowAnim);
        }
    }

    private void dismiss(){
        startAnimation(mDismissAnim);
    }

    private String getTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        return (String) DateFormat.format(TIME_FORMAT, cal);
    }

    /**
     * Everything runs inside one try, so an exception from the channel (for example a null archive
     * duration) skips the remaining updates. Views not yet reached keep the previous channel's
     * values and only a stack trace is printed.
     */
    private void setChannelInfo(Channel channel, int index) {
        try {
            mTime.setText(getTime());
            mIndex.setText(String.valueOf(index));
            mName.setText(channel.getName());
            mCategoryName.setText(String.format("%s Package", channel.getCategoryName()));

            // An archive duration of "0" hides the seekbar layout and the status label and shows
            // the no-time-shift text. Any other value shows the 24-hour label and both views.
            if (channel.getTvArchiveDuration().equalsIgnoreCase("0")) {
                mTimeShiftTxt.setText(R.string.no_timeShift);
                indicatorStayLayout.setVisibility(GONE);
                mTimeShiftStatusTxt.setVisibility(GONE);
            } else {
                mTimeShiftTxt.setText(R.string._24_hours_timeshift_txt);
                indicatorStayLayout.setVisibility(VISIBLE);
                mTimeShiftStatusTxt.setVisibility(VISIBLE);
            }

            channelName.setText(channel.getName());
            pkgName.setText(channel.getTypeName());

            /*Display live status*/
            if (channel.getStreamType() != null) {
                if (channel.getStreamType().equalsIgnoreCase("live")) {
                    linearLayout.setVisibility(VISIBLE);
                } else {
                    linearLayout.setVisibility(GONE);
                }
            }


            // A missing or blank icon leaves the thumbnail from the previous channel in place. A
            // load that fails falls back to the default thumbnail.
            if (channel.getStreamIcon() != null && channel.getStreamIcon().trim().length() > 0) {

                Picasso.with(getContext())
                        .load(channel.getStreamIcon())
                        .error(R.drawable.def_channel_thumb)
                        .into(mThumb);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void autoDismiss() {
        // Removing first means rapid zapping restarts the three-second countdown instead of
        // stacking several dismissals.
        mHandler.removeCallbacks(mDismissRunnable);
        mHandler.postDelayed(mDismissRunnable, AUTO_DISMISS_DELAY);
    }
}
