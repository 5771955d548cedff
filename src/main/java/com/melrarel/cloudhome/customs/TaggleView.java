/*
 * A vertical, centred column with a 32 dp square icon above a 12 sp caption; callers fill both
 * through setImageRes and setContent after construction.
 */
package com.melrarel.cloudhome.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 图标 + 文字的功能块
 */
public class TaggleView extends LinearLayout {
    private final ImageView imageView;
    private final TextView textView;

    public TaggleView(Context context) {
        this(context, null);
    }

    public TaggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // This is 32 dp in pixels, for example 64 px at density 2.0; the cast drops any fraction.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(size, size));
        textView = new TextView(context);
        // A bare number given to setTextSize is in scaled pixels, so the caption follows the
        // user's font scale.
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setContent(String content) {
        textView.setText(content);
    }

    public void setImageRes(int res) {
        imageView.setImageResource(res);
    }
}
