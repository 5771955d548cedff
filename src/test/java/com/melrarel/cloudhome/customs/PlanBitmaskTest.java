/*
 * Checks that PeriodTimeView and WeekDayLineView draw the same 48-bit plan, one bit per half hour
 * and 10 pixels per slot. PeriodTimeView draws down a 480-pixel column, and WeekDayLineView across
 * a 480-pixel row. draw lays each view out at the given size and renders it into a bitmap under
 * native graphics, so real pixels can be sampled.
 */
package com.melrarel.cloudhome.customs;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanBitmaskTest {
    /** 01:00-02:30 (bits 2-4) and 23:30-24:00 (bit 47) */
    private static final long PLAN = 0b11100L | 1L << 47;

    private static Bitmap draw(View view, int width, int height) {
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void bothViewsDrawTheSetHalfHours() {
        PeriodTimeView period = new PeriodTimeView(RuntimeEnvironment.getApplication());
        period.setData(PLAN);
        Bitmap column = draw(period, 10, 480);
        WeekDayLineView week = new WeekDayLineView(RuntimeEnvironment.getApplication());
        week.setPlanTime(PLAN);
        Bitmap row = draw(week, 480, 10);
        // The row's planned colour is not fixed here, so it is sampled at x 25, the centre of slot
        // 2, which PLAN sets.
        int planned = row.getPixel(25, 5);
        for (int slot = 0; slot < 48; slot++) {
            boolean set = slot >= 2 && slot <= 4 || slot == 47;
            // Each slot is sampled at its centre, so slot 47 is read at pixel 475; in the column a
            // set slot is white and an unset one is fully transparent.
            assertEquals("slot " + slot, set ? Color.WHITE : 0, column.getPixel(5, slot * 10 + 5));
            assertEquals("slot " + slot, set, row.getPixel(slot * 10 + 5, 5) == planned);
        }
    }
}
