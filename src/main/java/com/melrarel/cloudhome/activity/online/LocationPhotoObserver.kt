package com.melrarel.cloudhome.activity.online

import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.message.LocationCollectionMsg
import kotlinx.android.synthetic.main.activity_online.*

/**
 * A preset was saved (ControlFragment posts "位置收藏" with the preset's name): the current frame
 * becomes the preset's picture, COLLECTION_IMAGE_PARENT_PATH/<name>.jpg, which LocationFragment
 * lists; then "位置收藏成功" tells LocationFragment to reload.
 */
class LocationPhotoObserver(private val activity: OnlineActivity) : Observer<LocationCollectionMsg> {
    override fun onChanged(msg: LocationCollectionMsg?) {
        if (msg == null) return
        val path = Constant.COLLECTION_IMAGE_PARENT_PATH + "/" + msg.photoName + ".jpg"
        activity.video_view.snap(false, path, object : com.dordato.ipclibrary.sdk.ISdkCallback<Any> {
            override fun onSuccess(data: Any?) {
                LiveEventBus.get<String>("位置收藏成功").post("位置收藏成功")
            }

            override fun onError(errorCode: Int) {
                activity.showMsg("截屏失败")
            }

            override fun onLoginError(errorCode: Int) {
            }
        })
    }
}
