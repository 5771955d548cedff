/*
 * Keeps the latest 200 audio samples in a ring buffer and draws each one as a vertical bar centred
 * on the middle line, oldest at the left. addData and onDraw lock the same array, and addData uses
 * postInvalidate, so it works from a non-UI thread.
 */
package com.melrarel.cloudhome.customs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音波形（activity_sound_save_add_entry 的 wave_view）：addData 追加采样，显示最近的一屏，可在录音线程调用
 */
public class WaveView extends View {
    private final short[] samples = new short[200];
    private int count;
    private int next;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF4D9BFF);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void addData(short data) {
        synchronized (samples) {
            samples[next] = data;
            next = (next + 1) % samples.length;
            // count stops growing at 200; after that each new sample overwrites the oldest one.
            if (count < samples.length) count++;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middle = getHeight() / 2f;
        float step = getWidth() / (float) samples.length;
        synchronized (samples) {
            for (int i = 0; i < count; i++) {
                // This is the index of the i-th oldest sample. With next 5 and count 200, i = 0
                // gives (5 - 200 + 0 + 200) % 200 = 5. Adding the length keeps the operand
                // non-negative.
                short sample = samples[(next - count + i + samples.length) % samples.length];
                // Scales amplitude to half the height; -32768 gives exactly middle, so that bar
                // spans the full height.
                float half = Math.abs(sample) / 32768f * middle;
                float x = i * step;
                canvas.drawLine(x, middle - half, x, middle + half, paint);
            }
        }
    }
}
