/*
 * Handles taps on the cloud playback download control. It first turns away repeated taps, a
 * download already in progress and a player that is not playing. It then asks for storage read and
 * write permission and queries the cloud repository for a download URL, using the device MAC, the
 * base token entity and the current video's start time. A CloudObserver's callbacks drive the
 * activity's isDownLoading flag and loading indicator, and a non-empty secureUrl goes to
 * downCloudVideo. All the state it uses lives on the CloudBackPlayActivity passed in.
 */
package com.melrarel.cloudhome.activity.cloudbackplay

import android.Manifest
import android.view.View
import android.widget.RelativeLayout
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.dordato.playback.IvyCloudVideoView
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.entity.CloudDownBaseEntity
import com.melrarel.cloudhome.utils.AntiShake
import io.reactivex.disposables.Disposable

internal class DownloadClickListener(private val activity: CloudBackPlayActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // A true result from AntiShake.check for the iv_down view, with a 2 * 1000L = 2000 ms
        // argument, drops the tap with a repeat-click message.
        if (AntiShake.check(2 * 1000L, activity.findViewById<RelativeLayout>(R.id.iv_down))) {
            activity.showMsg("正在下载中,请勿重复点击")
            return
        }
        // This listener sets the flag true when the request subscribes and false on error or when
        // no URL comes back.
        if (activity.isDownLoading) {
            activity.showMsg("正在下载中")
            return
        }
        val video = activity.findViewById<IvyCloudVideoView>(R.id.videoView)
        if (!video.isVideoPlaying) {
            activity.showMsg("未选择播放视频，无法下载")
            return
        }
        XXPermissions.with(activity)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String?>?, all: Boolean) {
                        // If only some permissions were granted, all is false and the tap ends
                        // with no message.
                        if (all) {
                            if (activity.currIvyVideo != null && activity.getBaseTokenEntity() != null) {
                                val map: HashMap<String, String> = HashMap()
                                map.put("version","1.0.0.150109-PRD")
                                map.put("devId", activity.ivyDevice.getMacAddr())
                                // The !! on data throws if the token entity exists but holds no
                                // data.
                                map.put("sessionToken", activity.getBaseTokenEntity()!!.data!!.sign.toString())
                                map.put("recordSt", activity.currIvyVideo?.getStartTime().toString()+"")
                                map.put("timestamp", "" + activity.getBaseTokenEntity()!!.data!!.expire)
                                CloudRepository.getIns().queryDownlodaUrl(map).subscribe(object : CloudObserver<CloudDownBaseEntity>(activity.baseDisposable) {
                                    override fun onSubscribe(d: Disposable) {
                                        super.onSubscribe(d)
                                        // This is set as soon as the request subscribes, so a
                                        // second tap during the network call is refused.
                                        activity.isDownLoading = true
                                        activity.showLoading("CloudBackPlayActivity")
                                    }

                                    override fun onError(e: Throwable) {
                                        super.onError(e)
                                        activity.isDownLoading = false
                                    }

                                    override fun onNext(entity : CloudDownBaseEntity) {
                                        activity.hideLoading()
                                        // With a URL the flag stays true here and the work passes
                                        // to downCloudVideo; a null or empty URL clears it so the
                                        // user can tap again.
                                        if (!entity.secureUrl.isNullOrEmpty()) {
                                            activity.downCloudVideo(entity)
                                        } else {
                                            activity.isDownLoading = false
                                        }
                                    }
                                })
                            } else {
                                activity.showMsg("未选择播放视频，无法下载")
                            }
                        }
                    }

                    override fun onDenied(permissions: List<String?>?, never: Boolean) {
                        activity.showMsg("请开启储存权限")
                    }
                })
    }

}
