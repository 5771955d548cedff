/*
 * Emits the single bitmap given at construction and then completes, so a save chain can start from
 * it.
 */
package com.melrarel.cloudhome.activity.cloudbackplay

import android.graphics.Bitmap
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class BitmapOnSubscribe(private val bitmap: Bitmap) :ObservableOnSubscribe<Bitmap> {
    override fun subscribe(emitter: ObservableEmitter<Bitmap>) {
        emitter.onNext(bitmap)
        emitter.onComplete()
    }
}
