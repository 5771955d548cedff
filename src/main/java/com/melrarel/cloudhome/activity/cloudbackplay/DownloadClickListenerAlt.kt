/*
 * Starts a cloud video download from a tap on the playback screen's download control. A tap passes
 * a 2000 ms repeat-tap check, the activity's isDownLoading flag and a playing-video check before
 * storage permissions are requested. Once every permission is granted and the activity holds both
 * a current video and a base token entity, it builds a parameter map and subscribes to
 * CloudRepository's download-URL query. The observer toggles isDownLoading and the loading
 * indicator, and it hands an entity with a non-empty secureUrl to the activity's downCloudVideo.
 * No state is kept in this listener itself.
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

internal class DownloadClickListenerAlt(private val activity: CloudBackPlayActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // The tap is ignored with a repeat-click message whenever AntiShake.check returns true for
        // iv_down with a window argument of 2 * 1000L = 2000 ms.
        if (AntiShake.check(2 * 1000L, activity.findViewById<RelativeLayout>(R.id.iv_down))) {
            activity.showMsg("正在下载中,请勿重复点击")
            return
        }
        // The flag is set true in onSubscribe and false in onError, or in onNext when no URL comes back.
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
                        // A partial grant makes all false, which silently ends the flow.
                        if (all) {
                            if (activity.currIvyVideo != null && activity.getBaseTokenEntity() != null) {
                                val map: HashMap<String, String> = HashMap()
                                map.put("version","1.0.0.150109-PRD")
                                map.put("devId", activity.ivyDevice.getMacAddr())
                                // sessionToken and timestamp both come from the token's data, and
                                // the !! throws if data is null.
                                map.put("sessionToken", activity.getBaseTokenEntity()!!.data!!.sign.toString())
                                // recordSt is the current video's start time as text.
                                map.put("recordSt", activity.currIvyVideo?.getStartTime().toString()+"")
                                map.put("timestamp", "" + activity.getBaseTokenEntity()!!.data!!.expire)
                                CloudRepository.getIns().queryDownlodaUrl(map).subscribe(object : CloudObserver<CloudDownBaseEntity>(activity.baseDisposable) {
                                    override fun onSubscribe(d: Disposable) {
                                        super.onSubscribe(d)
                                        // Raising the flag at subscribe time is what blocks a
                                        // second tap while the query is still running.
                                        activity.isDownLoading = true
                                        activity.showLoading("CloudBackPlayActivity")
                                    }

                                    override fun onError(e: Throwable) {
                                        super.onError(e)
                                        activity.isDownLoading = false
                                    }

                                    override fun onNext(entity : CloudDownBaseEntity) {
                                        activity.hideLoading()
                                        // A null or empty secureUrl resets the flag, while a real
                                        // URL leaves it set and passes the entity to
                                        // downCloudVideo.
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
