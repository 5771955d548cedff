/*
 * Pairs a bitmap with an isNull flag.
 */
package com.melrarel.cloudhome.entity

import android.graphics.Bitmap

data class SavePictureTagEntity(
    var isNull: Boolean,
    var sourceBitmap: Bitmap
)
