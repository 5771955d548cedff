/*
 * Cycles through the tips with a runnable that reposts itself on the view's queue; startWithList
 * restarts it and detaching from the window stops it.
 */
package com.melrarel.cloudhome.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * A one-line text that shows the given tips in turn, one every three seconds.
 */
public class MarqueeView extends TextView {
    private static final long INTERVAL_MS = 3000;
    private List<String> tips;
    private int index;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // A missing or empty list ends the cycle, because nothing is posted again.
            if (tips == null || tips.isEmpty()) return;
            // The index wraps by modulo; with three tips, the fourth run shows the first one
            // again.
            setText(tips.get(index % tips.size()));
            index++;
            postDelayed(this, INTERVAL_MS);
        }
    };

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    public void startWithList(List<String> tips) {
        this.tips = tips;
        index = 0;
        // Removing the pending run first stops a second startWithList from running two cycles at
        // once.
        removeCallbacks(next);
        next.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
