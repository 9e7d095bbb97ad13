/*
 * Stand-in for com.github.warkiz.widget:indicatorseekbar, which no registry here serves. Written
 * from this app's callers alone: only the members they use.
 */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical layout that keeps the indicator of each IndicatorSeekBar it holds shown above it.
 */
public class IndicatorStayLayout extends LinearLayout {

    public IndicatorStayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof IndicatorSeekBar) {
                addView(((IndicatorSeekBar) child).getIndicator().getContentView(), i);
            }
        }
    }
}
