/*
 * Counts down from a maximum in a TextView. show writes mMax into the text format and then reposts
 * refresh every second, decrementing, until the count reaches zero and the listener is called.
 * Both setTextFormat and setMaxCount must be set first, or show does nothing. hide stops the
 * pending ticks.
 */
package com.bralebex.iptv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * TextView for display count down state.
 */

public class CountDownTextView extends TextView {

    public interface OnCountDownEndListener {
        void onEnd();
    }

    private static final int COUNT_DOWN_TIME_GAP = 1000;

    /**
     * Formatted with the current count as its single integer argument, for example "%d".
     */
    private String mTextFormat;

    private int mCurrent;

    private int mMax;

    private OnCountDownEndListener mListener;

    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
        if (mTextFormat == null || mMax == 0) return;

        mCurrent = mMax;
        // A countdown still running is restarted, not run twice.
        removeCallbacks(mRefreshRunnable);
        refresh();
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
        removeCallbacks(mRefreshRunnable);
    }

    public void setTextFormat(String textFormat) {
        this.mTextFormat = textFormat;
    }

    public void setMaxCount(int maxCount) {
        this.mMax = maxCount;
    }

    public void setListener(OnCountDownEndListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

    private void refresh() {
        // At zero the listener fires and no further tick is posted, so the text stays at 1 and the
        // view remains visible. With a maximum of 3, it shows 3, 2 and 1, and onEnd comes about
        // three seconds after show.
        if (mCurrent == 0) {
            if (mListener != null) {
                mListener.onEnd();
            }
            return;
        }
        setText(String.format(Locale.ENGLISH, mTextFormat, mCurrent));
        mCurrent--;
        postDelayed(mRefreshRunnable, COUNT_DOWN_TIME_GAP);
    }
}
