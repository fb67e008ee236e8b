/*
 * Stand-in for the circleprogress library, which is not served: a closed ring with a text
 * inside, whose start angle, colours, widths and text are set by the caller.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;

public class DonutProgress extends RingView {

    private float mStartingDegree;
    private String mText;

    public DonutProgress(Context context) {
        super(context, null);
    }

    @Override
    float startAngle() {
        return mStartingDegree;
    }

    @Override
    float sweepAngle() {
        return 360;
    }

    @Override
    String text() {
        return mText != null ? mText : super.text();
    }

    public void setStartingDegree(int degree) {
        mStartingDegree = degree;
        invalidate();
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public void setTextSize(float size) {
        mTextPaint.setTextSize(size);
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setFinishedStrokeWidth(float width) {
        mFinishedPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setUnfinishedStrokeWidth(float width) {
        mUnfinishedPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        mFinishedPaint.setColor(color);
        invalidate();
    }

    public void setUnfinishedStrokeColor(int color) {
        mUnfinishedPaint.setColor(color);
        invalidate();
    }
}
