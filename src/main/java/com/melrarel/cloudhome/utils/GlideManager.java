/*
 * Glide wrappers that load a drawable resource, or a local file with rounded corners, into an
 * ImageView using that view's context.
 */
package com.melrarel.cloudhome.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideManager {

    public static void loadImg(int resId, ImageView imageView) {
        Glide.with(imageView.getContext()).load(resId).into(imageView);
    }

    /**
     * A local picture with corners of radiusDp; not cached, since the file is rewritten in place.
     */
    public static void loadRoundLocationImg(File file, ImageView imageView, int radiusDp) {
        // radiusDp is turned into pixels with dip2px, so corners keep their size across densities,
        // e.g. 8 dp at density 3 gives 24 px.
        Glide.with(imageView.getContext()).load(file)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(DensitiyUtil.dip2px(imageView.getContext(), radiusDp))))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }
}
