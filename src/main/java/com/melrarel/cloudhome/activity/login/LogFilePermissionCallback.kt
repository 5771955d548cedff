/*
 * Once storage permission is granted, creates one log file per calendar day in each of the two SDK
 * log directories and turns on the SDK's app log and SDK log, writing into them; a denial does
 * nothing. The directory values come from Constant and must already hold absolute paths before the
 * grant arrives, as SplashActivity's path setup makes them.
 */
package com.melrarel.cloudhome.activity.login

import com.hjq.permissions.OnPermissionCallback
import com.dordato.ipclibrary.sdk.SDKManager
import com.melrarel.cloudhome.base.base.contants.Constant

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class  LogFilePermissionCallback(private  val activity : SplashActivity) : OnPermissionCallback {
    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
        // The yyyy-MM-dd pattern names the file after the current day, so every grant on the same
        // day points the SDK at the same file.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val date = sdf.format(Date())
        val file = File(
            Constant.IVYAPP_LOG_PATH + "/" + date + ".txt"
        )
        val file2 = File(
            Constant.IVYSDK_LOG_PATH + "/" + date + ".txt"
        )

        // mkdirs creates every missing parent level, so the SDK can open the file even on a fresh
        // install.
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        if (!file2.parentFile.exists()) {
            file2.parentFile.mkdirs()
        }
        //开启log日志
        SDKManager.getInstance().initIvyAppLog(file.path, true)
        SDKManager.getInstance().initIvySDKLog(file2.path, 3)
        // Records when logging was switched on, through the splash activity's logUtils.
        activity.logUtils("注册时间----setLog", System.currentTimeMillis().toString())
    }

    override fun onDenied(permissions: MutableList<String>, never: Boolean) {

    }
}
