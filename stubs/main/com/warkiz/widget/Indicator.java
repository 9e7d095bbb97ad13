/*
 * Stand-in for com.github.warkiz.widget:indicatorseekbar, which no registry here serves. Written
 * from this app's callers alone: only the members they use.
 */
package com.warkiz.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The indicator shown over an IndicatorSeekBar: a LinearLayout whose first child is the thumb
 * text and whose second is the progress text.
 */
public class Indicator {
    private final LinearLayout mContentView;
    private final TextView mThumbText;
    private final TextView mProgressText;

    Indicator(Context context) {
        mContentView = new LinearLayout(context);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        mThumbText = new TextView(context);
        mProgressText = new TextView(context);
        mContentView.addView(mThumbText);
        mContentView.addView(mProgressText);
    }

    public View getContentView() {
        return mContentView;
    }

    public void setProgressTextView(String text) {
        mProgressText.setText(text);
    }

    void setThumbText(String text) {
        mThumbText.setText(text);
    }
}
