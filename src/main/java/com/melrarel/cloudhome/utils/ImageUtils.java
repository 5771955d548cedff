package com.melrarel.cloudhome.utils;

import android.graphics.BitmapFactory;

public class ImageUtils {

    /**
     * The largest power-of-two inSampleSize that keeps the decoded picture at least reqWidth by
     * reqHeight (options hold the bounds from an inJustDecodeBounds pass).
     */
    public static int caculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
