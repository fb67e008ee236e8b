/*
 * Stand-in for the circleprogress library, which is not served: an open ring, like a gauge,
 * with the percentage inside.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.util.AttributeSet;

public class ArcProgress extends RingView {

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    float startAngle() {
        return 126;
    }

    @Override
    float sweepAngle() {
        return 288;
    }
}
