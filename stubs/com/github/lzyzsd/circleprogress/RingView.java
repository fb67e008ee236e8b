/*
 * Stand-in for the circleprogress library, which is not served: the part that ArcProgress and
 * DonutProgress share, a ring whose finished part follows the progress, with a text inside.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

abstract class RingView extends View {

    final Paint mFinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint mUnfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMax = 100;
    private int mProgress;

    RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        for (Paint paint : new Paint[]{mFinishedPaint, mUnfinishedPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4 * density);
        }
        mFinishedPaint.setColor(Color.rgb(230, 120, 20));
        mUnfinishedPaint.setColor(Color.rgb(210, 215, 225));
        mTextPaint.setColor(Color.rgb(230, 120, 20));
        mTextPaint.setTextSize(24 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    abstract float startAngle();

    abstract float sweepAngle();

    String text() {
        return mProgress + "%";
    }

    public void setMax(int max) {
        if (max > 0) {
            mMax = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        // Progress is clamped to 0..max here, whereas the circleprogress library wraps a value
        // above max by taking it modulo max.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = Math.max(mFinishedPaint.getStrokeWidth(), mUnfinishedPaint.getStrokeWidth()) / 2;
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float done = sweepAngle() * mProgress / mMax;
        canvas.drawArc(mRect, startAngle() + done, sweepAngle() - done, false, mUnfinishedPaint);
        canvas.drawArc(mRect, startAngle(), done, false, mFinishedPaint);
        float baseline = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(text(), getWidth() / 2f, baseline, mTextPaint);
    }
}
