/*
 * Emits the held bitmap once and then completes, giving the save pipeline a single-item source.
 */
package com.melrarel.cloudhome.activity.nvr

import android.graphics.Bitmap

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class SaveImageSubscribe<T>(private val bitmap: Bitmap) : ObservableOnSubscribe<Bitmap> {
    override fun subscribe(emitter: ObservableEmitter<Bitmap>) {
        emitter.onNext(bitmap)
        emitter.onComplete()
    }

}
