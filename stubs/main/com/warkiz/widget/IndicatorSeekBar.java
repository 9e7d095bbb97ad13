/*
 * Stand-in for com.github.warkiz.widget:indicatorseekbar, which no registry here serves. Written
 * from this app's callers alone: only the members they use.
 */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar with an indicator whose thumb text follows the format set by setIndicatorTextFormat,
 * where ${PROGRESS} stands for the progress.
 */
public class IndicatorSeekBar extends SeekBar {
    private final Indicator mIndicator;
    private String mIndicatorTextFormat = "${PROGRESS}";

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIndicator = new Indicator(context);
    }

    public Indicator getIndicator() {
        return mIndicator;
    }

    public void setIndicatorTextFormat(String format) {
        mIndicatorTextFormat = format;
        updateIndicator();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        updateIndicator();
    }

    private void updateIndicator() {
        // Called from SeekBar's own constructor too, before the indicator exists.
        if (mIndicator != null && mIndicatorTextFormat != null) {
            mIndicator.setThumbText(mIndicatorTextFormat.replace("${PROGRESS}", String.valueOf(getProgress())));
        }
    }
}
