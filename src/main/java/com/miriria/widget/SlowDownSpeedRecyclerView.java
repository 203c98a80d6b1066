/*
 * A RecyclerView whose vertical fling velocity is halved before the default fling runs, so flings
 * travel less far; horizontal velocity passes through unchanged.
 */
package com.miriria.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SlowDownSpeedRecyclerView extends RecyclerView {

    final float FLING_SCALE_DOWN_FACTOR = 0.5f; /* Tweak to adjust slow down amount */

    public SlowDownSpeedRecyclerView(Context context) {
        super(context);
    }

    public SlowDownSpeedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlowDownSpeedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Example: 4000 px/s becomes 2000; the cast truncates fractions.
        return super.fling(velocityX,(int)( velocityY * FLING_SCALE_DOWN_FACTOR));
    }
}
