/*
 * Saves a snapshot from this row's video view into the picture folder under the OPENID subfolder,
 * but only for the playing channel. Other rows get an error message instead.
 */
package com.melrarel.cloudhome.activity.nvr

import android.view.View
import com.dordato.ipclibrary.model.NVRIPCInfo
import com.dordato.ipclibrary.video.VideoSurfaceViewNVR
import com.melrarel.cloudhome.base.base.contants.Constant

class SnapshotClickListener(private val adapter: NvrChannelAdapter, private val item: NVRIPCInfo, private val nvrView: VideoSurfaceViewNVR) : View.OnClickListener{
    override fun onClick(v: View?) {
        if (item == adapter.activity.currentNVRIPCInfo) {
            adapter.activity.savePhoto(Constant.IMAGE_PARENT_PATH + "/" + Constant.OPENID, nvrView)
        } else {
            adapter.activity.showMsg("当前通道无法截图")
        }
    }

}
