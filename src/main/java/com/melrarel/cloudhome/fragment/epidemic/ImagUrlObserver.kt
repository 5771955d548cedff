package com.melrarel.cloudhome.fragment.epidemic

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.entity.ImageUrlRspEntity
import io.reactivex.disposables.CompositeDisposable

/**
 * The camera's current picture for its row, loaded fresh each time (no caches), as on the scenic
 * spot list.
 */
class ImagUrlObserver(
    private val fragment: EpidemicFragment,
    private val holder: BaseViewHolder,
    disposable: CompositeDisposable
) : CloudObserver<ImageUrlRspEntity>(disposable) {

    private val imageView = holder.getView<ImageView>(R.id.current_img)

    init {
        // The row's latest request owns its picture; a rebound (recycled) row drops older answers.
        imageView.setTag(R.id.current_img, this)
    }

    override fun onNext(t: ImageUrlRspEntity) {
        if (imageView.getTag(R.id.current_img) !== this) return
        Glide.with(MyApplication.getInstance().applicationContext)
            .load(t.address.picUrl).centerCrop()
            .error(R.mipmap.pic)
            .placeholder(R.mipmap.pic)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(imageView)
    }
}
