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

    override fun onNext(t: ImageUrlRspEntity) {
        Glide.with(MyApplication.getInstance().applicationContext)
            .load(t.address.picUrl).centerCrop()
            .error(R.mipmap.pic)
            .placeholder(R.mipmap.pic)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(holder.getView<ImageView>(R.id.current_img))
    }
}
