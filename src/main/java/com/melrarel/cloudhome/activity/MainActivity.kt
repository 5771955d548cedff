/*
 * Hosts the main screen: a ViewPager of home, cloud, cloud-play and mine fragments, kept in step
 * with a RadioGroup both ways. Once both storage permissions are granted, it asks the server for
 * the latest build and offers an update dialog. It then downloads the package, checks that its
 * package name and signatures match the installed app, and hands it to the system installer. An
 * RxJava interval polls device state while the app is in the foreground, and logs into VMS again
 * when a poll fails. Each resume fetches alarm messages to drive a red dot on the second tab,
 * compared against an id kept in SPUtils.
 */
package com.melrarel.cloudhome.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.RadioGroup

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import cn.jpush.android.api.JPluginPlatformInterface
import cn.jpush.android.api.JPushInterface

import com.amap.api.location.AMapLocationClient
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.adapter.MainPagerAdapter
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.RetrofitHelpVms
import com.melrarel.cloudhome.base.net.download.DownLoadListener
import com.melrarel.cloudhome.base.net.download.DownloadUtils
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.base.net.repository.VmsRepository
import com.melrarel.cloudhome.dialog.TipsDialog
import com.melrarel.cloudhome.dialog.UpDateDialog
import com.melrarel.cloudhome.entity.UpdateVersionEntity
import com.melrarel.cloudhome.entity.base.BaseEntity
import com.melrarel.cloudhome.entity.AlaramResultEntity
import com.melrarel.cloudhome.fragment.cloud.CloudFragment
import com.melrarel.cloudhome.fragment.cloud.CloudPlayFragment
import com.melrarel.cloudhome.fragment.home.HomeFragment
import com.melrarel.cloudhome.fragment.mine.MineFragment
import com.melrarel.cloudhome.net.SimpleSubscriber
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.SPUtils
import com.melrarel.cloudhome.utils.Sha1Tool
import com.melrarel.cloudhome.utils.SignUtils
import com.melrarel.cloudhome.utils.VersionUtil
import com.melrarel.cloudhome.vms.BaseSource
import com.melrarel.cloudhome.vms.LoginEntity_Vms

import io.reactivex.disposables.Disposable

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_main.*

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class MainActivity : BaseActivity() {

    /**
     * Assigned in showUpdate before any download starts. The download callbacks read it, and
     * reading it before assignment throws because it is lateinit.
     */
    lateinit var updateDialog: UpDateDialog
    internal var mPermissionList = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * Handle of the periodLive interval. onDestroy unsubscribes and clears it, so the timer stops
     * with the activity.
     */
    var subscription: Subscription? = null
    /**
     * Newest alarm id that queryData found to be newer than the stored local_msgId, kept as a
     * string. "0" means no newer message has been seen during this activity's life.
     */
    var lastestMsgId = "0"


    /**
     * onStart and onStop forward to this object, so initView must assign it before onStart runs.
     */
    lateinit var jPluginPlatformInterface: JPluginPlatformInterface //用于极光

    /**
     * Fragment order fixes the page indices that initRadio uses: 0 home, 1 cloud, 2 cloud play, 3
     * mine. With offscreenPageLimit 3, all three pages beside the current one stay alive, so no
     * tab fragment is destroyed while switching.
     */
    private fun initPager() {
        val list = mutableListOf<Fragment>()
        val homeFragment = HomeFragment()
        val cloudFragment = CloudFragment()
        val cloudPlayFragment = CloudPlayFragment()
        val mineFragment = MineFragment()
        list.add(homeFragment)
        list.add(cloudFragment)
        list.add(cloudPlayFragment)
        list.add(mineFragment)
        mainPagerAdapter = MainPagerAdapter(supportFragmentManager, list)
        viewPager.adapter = mainPagerAdapter
        viewPager.offscreenPageLimit = 3
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // The page index is mapped to the RadioGroup child at the same index, so the
                // button order in the layout must match the fragment order. The button is checked
                // only when it differs, which avoids a redundant pass through the initRadio
                // listener.
                if (radio_group.checkedRadioButtonId != radio_group.getChildAt(position).id) {
                    radio_group.check(radio_group.getChildAt(position).id)
                }
            }
        })


    }

    /**
     * Order of startup work: build the pager, wire the tabs, send the account request, then start
     * the permission request that leads to the update check. The push plugin and the 50-second
     * poll are started after that.
     */
    override fun initView(savedInstanceState: Bundle?) {
        initPager()
        initRadio()
        cancleDeleteAccount()
        SPUtils.get(Constant.OPEN_NOTIFICATION, false)
        requestReadPermissions()

        jPluginPlatformInterface =JPluginPlatformInterface(mContext)

        periodLive()

        // The observer is tied to this activity's lifecycle. Only the exact expected string value
        // triggers logVms; any other value, including null, is ignored.
        LiveEventBus.get("登录", String::class.java)
            .observe(this, object :Observer<String>{
                override fun onChanged(t: String?) {
                    if(t=="我来到前台了")
                        logVms()
                }
            })

        // Marks the location SDK's privacy notice as shown and agreed, using the application
        // instance as context.
        AMapLocationClient.updatePrivacyShow(MyApplication.getInstance(), true, true)
        AMapLocationClient.updatePrivacyAgree(MyApplication.getInstance(), true)

        logUtils("我的sha1--",Sha1Tool.sHA1(mContext))


    }

    /**
     * Shares a JPEG through the system chooser. The content URI comes from the FileProvider whose
     * authority is the package name plus ".fileprovider", and getUriForFile throws if the file
     * lies outside that provider's configured paths.
     */
    fun shareImage() {
        var share_intent = Intent()
        share_intent.action = Intent.ACTION_SEND //设置分享行为
        share_intent.type = "image/jpeg" //设置分享内容的类型
        val mUri = FileProvider.getUriForFile(mContext, applicationContext.packageName + ".fileprovider", File(
                ""))
        share_intent.putExtra(Intent.EXTRA_STREAM, mUri) //添加分享内容
        //创建分享的Dialog
        share_intent = Intent.createChooser(share_intent, "分享")
        startActivity(share_intent)
    }





    /**
     * Opens a mail chooser only if at least one app can handle a SENDTO intent for the mailto URI.
     * The chooser's intent is prefilled with CC, subject and body.
     */
    private fun openMail() {
        val uri = Uri.parse("mailto:support@mail.example")
        //查询所有能接收到uri数据的应用
        val resolveActivities =
                packageManager.queryIntentActivities(Intent("android.intent.action.SENDTO",
                        uri), 0)
        //创建packageName的list
        val packageNames: MutableList<String> = ArrayList()
        //创建能接收到mailto数据的应用Intent相关属性的list
        val mapInfoIntent: MutableList<Intent?> = ArrayList()
        for (resolveInfo in resolveActivities) {
            //获得接受到数据应用的应用包名
            val packageName = resolveInfo.activityInfo.packageName
            // Several activities can come from one package, so the package-name list keeps one
            // entry per app. An entry in mapInfoIntent may be null when the package has no launch
            // intent, but it still counts toward the emptiness check below.
            if (!packageNames.contains(packageName)) {
                packageNames.add(packageName)
                val intent = packageManager.getLaunchIntentForPackage(packageName)
                mapInfoIntent.add(intent)
            }
        }
        if (mapInfoIntent.isNotEmpty()) {
            val mailList = arrayOf("cc@mail.example")
            val intetMail = Intent("android.intent.action.SENDTO", uri)
            intetMail.putExtra(Intent.EXTRA_CC, mailList) // 抄送人
            intetMail.putExtra(Intent.EXTRA_SUBJECT, "这是邮件的主题部分") // 主题
            intetMail.putExtra(Intent.EXTRA_TEXT, "这是邮件的正文部分") // 正文
            //创建chooser
            val intent4 = Intent.createChooser(intetMail, "请选择邮件类应用")
            if (intent4 != null) {
                startActivity(intent4)
            } else {
                showMsg("没有邮箱")
            }
        } else {
            showMsg("没有邮箱")
        }
    }

    /**
     * Raises 2 to the power colNumber by repeated doubling from 2. For example, 3 gives 2, 4, 8.
     * Any value of 1 or less returns 2 because the loop does not run. From 31 upward the Int
     * result overflows.
     */
    private fun myPow(colNumber: Int): Int {
        var result = 2
        for (i in 1 until colNumber) {
            result *= 2
        }
        logUtils("我是2的" + colNumber, "-----$result")
        return result
    }


    /**
     * 跳转商店
     */
    fun gotoShop(url: String) {
        // Any failure to start the view intent, such as no app handling the URI, is caught and
        // printed, so the caller gets no signal.
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            startActivity(intent)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package it cannot see, and that case is
     * turned into false.
     */
    fun isPkgInstalled(pkgName: String): Boolean {
        var packageInfo: PackageInfo?
        try {
            packageInfo = packageManager.getPackageInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            packageInfo = null
            e.printStackTrace()
        }
        return packageInfo != null
    }

    /**
     * 每50秒查询一次设备状态，查看是否在线
     */
    private fun periodLive() {
        // interval(1, 50, SECONDS) emits 0, 1, 2 and so on: the first tick after 1 second, then
        // one every 50 seconds, delivered on the main thread. While Constant.ISBACKGROUND is true,
        // a tick is only logged, so polling pauses without cancelling the timer.
        subscription =
                Observable.interval(1, 50, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : SimpleSubscriber<Long>() {
                            override fun onNext(t: Long?) {
                                if (!Constant.ISBACKGROUND) {
                                    taskDo()
                                    logUtils("我有消耗事件---", t.toString())
                                } else {
                                    logUtils("我没有消耗事件---", t.toString())
                                }
                            }

                        })
    }


    /**
     * Sends an empty parameter map and ignores a successful result. Only failure has an effect:
     * any error calls loginVms, so the next tick polls after a fresh login attempt.
     */
    private fun taskDo() {
        val map = HashMap<String, String>()
        VmsRepository.getIns().deviceQueryListStateChange(map)
                .subscribe(object : CloudObserver<BaseSource>(baseDisposable) {
                    override fun onNext(t: BaseSource) {

                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        loginVms()
                    }

                })
    }


    /**
     * 登录vms
     */
    private fun loginVms() {
        // Result and errors are left to CloudObserver's handling; nothing else happens on either
        // outcome here.
        VmsRepository.getIns().login()
            .subscribe(object : CloudObserver<LoginEntity_Vms>(baseDisposable) {
                override fun onNext(t: LoginEntity_Vms) {

                }


                override fun onError(e: Throwable) {
                    super.onError(e)
                }

            })
    }


    /**
     * 清除vms的网络实例后重新登录
     */
    private fun logVms() {
        // Differs from loginVms only in calling RetrofitHelpVms.clearInstance before the login and
        // in the observer's type parameter. The event bus listener in initView is its only shown
        // caller.
        RetrofitHelpVms.clearInstance()
        VmsRepository.getIns().login()
            .subscribe(object : CloudObserver<BaseSource>(baseDisposable) {

                override fun onNext(t: BaseSource) {

                }

            })
    }

    /**
     * 跳转设置，用来开启推送
     */
    private fun jumpNotificationOpen() {
        val intent = Intent()
        // The intent is chosen by SDK level. From 26 up, the app details page with a package URI.
        // From 21 to 25, the app notification page with app_package and app_uid extras. At 19,
        // details with a "package:" URI. Anything else goes to the last branch; for example, SDK
        // 20 lands there and takes the details action.
        if (Build.VERSION.SDK_INT >= 26) {
            // android 8.0引导
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", packageName, null)
        } else if (Build.VERSION.SDK_INT >= 21) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
        } else if (Build.VERSION.SDK_INT == 19) {
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:$packageName")
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The else-if below catches SDK 8 and lower, where the installed-app details class is
            // started by name with the package as an extra.
            if (Build.VERSION.SDK_INT >= 9) {
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", packageName, null)
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent.action = Intent.ACTION_VIEW
                intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails")
                intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
            }
        }
        startActivity(intent)
    }

    override fun onStart() {
        super.onStart()
        // Forwards the activity start to the push plugin.
        jPluginPlatformInterface.onStart(this)
    }


    override fun onStop() {
        super.onStop()
        // Forwards the activity stop to the push plugin, mirroring onStart.
        jPluginPlatformInterface.onStop(this)
    }

    /**
     * 删除文件夹以及下面所有的文件
     */
    fun deleteDirWihtFile(dir: File?) {
        // Depth-first delete: files first, then subdirectories recursively, then the directory
        // itself, which File.delete removes only once it is empty. Null, missing or non-directory
        // input returns at once. Delete results are not checked, so if a child remains, the parent
        // silently stays too.
        if (dir == null || !dir.exists() || !dir.isDirectory) return
        for (file in dir.listFiles()) {
            if (file.isFile) file.delete() // 删除所有文件
            else if (file.isDirectory) deleteDirWihtFile(file) // 递规的方式删除文件夹
        }
        dir.delete() // 删除目录本身
    }


    /*
     * 功能：请求一些权限
     */
    private fun requestReadPermissions() {
        // Update checking and the cleanup of Constant.OLD_PATH run only when all requested
        // permissions are granted. A partial grant or a denial does nothing here, and
        // onActivityResult offers a second path to queryUpdateApp.
        XXPermissions.with(mContext)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        if (all) {
                            queryUpdateApp()
                            val fileMap = File(Constant.OLD_PATH)
                            deleteDirWihtFile(fileMap)
                        }


                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {

                    }
                })
    }


    /**
     * 显示更新对话框
     */
    private fun showUpdate(versionEntity: UpdateVersionEntity) {
        // Confirm switches the dialog into progress mode and starts downLoadUpDate; the dialog's
        // progress bar is then fed by the download listener.
        updateDialog = UpDateDialog(mContext)
        updateDialog.setDialogClick(object : UpDateDialog.DialogClick {
            override fun confirmClick() {
                updateDialog.showProgress(true)
                downLoadUpDate()
            }

            override fun cancleClick() {

            }

        })

        updateDialog.setContent(versionEntity.description)
        updateDialog.show()
        // The negative button is hidden only when forceUpdate is exactly 1. With null or any other
        // value, the user can decline.
        updateDialog.showNegative(versionEntity.forceUpdate == null || versionEntity.forceUpdate != 1)
        // buildVersion holds a name and a numeric code separated by a space. For "2.1.0 35",
        // "2.1.0" is shown here, and queryUpdateApp compares 35.
        updateDialog.setVersionTvContent(versionEntity.buildVersion.split(" ")[0])

    }


    /**
     * 下载更新包
     */
    private fun downLoadUpDate() {
        // An old cloudHome.apk is removed and missing parent folders are created, so the download
        // writes a fresh file at a path that exists.
        val path = Constant.APK_PATH + File.separator + "cloudHome.apk"
        val apkFile = File(path)
        if (apkFile.exists()) {
            apkFile.delete()
        }
        if (!apkFile.parentFile.exists()) {
            apkFile.parentFile.mkdirs()
        }

        // Progress and failure update the dialog through runOnUiThread, while finishing dismisses
        // it directly. The file comes from server_url plus "updatefile" and is written to path.
        DownloadUtils("https://www.baidu.com/", object : DownLoadListener {
            override fun onStartDownload() {

            }

            override fun onProgress(progress: Int) {
                logUtils("下载进度------", progress.toString())
                runOnUiThread(Runnable { updateDialog.setProgress(progress) })
            }

            override fun onFinishDownload() {


                updateDialog.dismiss()

            }

            override fun onFail(errorInfo: String?) {
                logUtils("下载失败------", errorInfo)
                runOnUiThread(Runnable { updateDialog.dismiss() })
            }
        }).download(getString(R.string.server_url) + "updatefile", path,
                object : CloudObserver<Boolean>(baseDisposable) {

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        logUtils("下载失败-----", e.message)
                    }

                    // Only a true result goes on to the signature check and install. False shows a
                    // failure message, and an error is only logged.
                    override fun onNext(t: Boolean) {
                        if (t == true) {
                            dealApk(apkFile)
                        } else {
                            showMsg("下载失败")
                        }
                    }

                })
    }


    internal fun dealApk(apkFile: File) {

        // A package whose name or signatures do not match is deleted and reported as a failed
        // download, so it never reaches the installer.
        if (!isSignedLikeInstalledApp(apkFile)) {
            apkFile.delete()
            showMsg("下载失败")
            return
        }

        // From Android 8.0, an app without permission to install unknown apps is sent to that
        // settings page for this package. installApk is called in both branches either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val b = packageManager.canRequestPackageInstalls()
            if (!b) {
                //请求安装未知应用来源的权限
                val intent1 = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:$packageName"))
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent1)
                installApk(apkFile)
            } else {
                installApk(apkFile)
            }
        } else {
            installApk(apkFile)

        }
    }


    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private fun isSignedLikeInstalledApp(apkFile: File): Boolean {
        return try {
            // A null result means the archive could not be parsed. The package name is compared
            // next, then the signature sets as hex strings, so order and duplicates do not matter.
            // A missing or empty set on either side, or any exception, gives false.
            val archiveInfo = packageManager.getPackageArchiveInfo(apkFile.path, PackageManager.GET_SIGNATURES)
                    ?: return false
            if (archiveInfo.packageName != packageName) return false
            val apkSigs = archiveInfo.signatures
            val ownSigs = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
            if (apkSigs.isNullOrEmpty() || ownSigs.isNullOrEmpty()) return false
            apkSigs.map { it.toCharsString() }.toSet() == ownSigs.map { it.toCharsString() }.toSet()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun installApk(fileApk: File) {
        if (Build.VERSION.SDK_INT >= 24) {
            val imageUrl = FileProvider.getUriForFile(this@MainActivity, "com.melrarel.cloudhome.fileprovider", fileApk)
            val install = Intent(Intent.ACTION_VIEW)
            install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) //授予安装程序读取该文件的临时权限
            install.setDataAndType(imageUrl, "application/vnd.android.package-archive")
            startActivity(install)
        } else {
            val install = Intent(Intent.ACTION_VIEW)
            install.setDataAndType(Uri.fromFile(fileApk), "application/vnd.android.package-archive")
            install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(install)
        }
    }

    /**
     * 查询最新版本
     */
    private fun queryUpdateApp() {
        val map = HashMap<String, String>()
        CloudRepository.getIns().appUpdate(map)
                .subscribe(object : CloudObserver<UpdateVersionEntity>(baseDisposable) {
                    override fun onNext(t: UpdateVersionEntity) {
                        //判断版本
                        if (t.buildVersion != null && t.buildVersion.length > 0) {
                            // Precondition: buildVersion must contain a space followed by an
                            // integer. With an installed code of 34 and "2.1.0 35", 34 < 35 and
                            // the dialog opens. An equal or lower server code does nothing.
                            if (VersionUtil.getAppVersionCode(mContext).toInt() < t.buildVersion.split(" ")[1].toInt()) {
                                showUpdate(t)
                            }

                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                })

    }

    override fun getlayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Each return to the foreground refreshes the red-dot state.
     */
    override fun onResume() {
        super.onResume()
        queryData()
    }

    /**
     * 查询红点数据
     */
    private fun queryData() {
        // Nothing is requested until a server is selected. The request carries that server's tag
        // and the stored "msgId", which defaults to an empty string.
        val server = MyApplication.BASE_SERVER
        if (server == null) {
            return
        }
        val map = HashMap<String, String>()
        map["tag"] = server.getTag()
        map["msgId"] = SPUtils.get("msgId", "") as String
        CloudRepository.getIns().queryAlarm(map)
                .subscribe(object : CloudObserver<AlaramResultEntity>(baseDisposable) {
                    override fun onNext(alarmResult: AlaramResultEntity) {
                        val list = alarmResult.msgList
                        val localMsgNum = SPUtils.get("local_msgId", "0") as String
                        val localNum = localMsgNum.toInt()
                        if (list.isNotEmpty()) {

                            // The first list entry is treated as the newest. For example, with a
                            // stored value of 12 and a newest id of 15 while on the home tab, the
                            // dot shows and lastestMsgId becomes "15". If the message tab (index
                            // 1) is already open, 15 is stored at once and the dot stays hidden.
                            if (localNum < list[0].msgId.toInt()) {
                                lastestMsgId = list[0].msgId

                                if (viewPager.currentItem == 1) {
                                    red_dot_rl.visibility = View.GONE
                                    SPUtils.put("local_msgId", lastestMsgId)
                                } else {
                                    red_dot_rl.visibility = View.VISIBLE
                                }


                            }

                        }

                    }


                })


    }

    /**
     * Sends the stored openId and access token with delay 0 and recall 1, and ignores every
     * outcome. It runs from initView each time the activity is created.
     */
    fun cancleDeleteAccount() {
        val map = HashMap<String, String>()
        map["clientId"] = "YOUR_CLIENT_ID"
        map["openId"] = Constant.OPENID
        map["accessToken"] = Constant.ACCESSTOKEN
        map["delay"] = 0.toString()
        map["recall"] = 1.toString()

        CloudRepository.getIns().deleteAccount(map)
                .subscribe(object : CloudObserver<BaseEntity<Any>>(baseDisposable) {

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)

                    }

                    override fun onNext(t: BaseEntity<Any>) {


                    }

                })
    }


    /**
     * Nothing is loaded here; the requests start from initView and onResume.
     */
    override fun loadData() {


    }

    /**
     * Assigned in initPager and holds the four tab fragments.
     */
    lateinit var mainPagerAdapter: MainPagerAdapter

    /**
     * super is not called, so back never leaves directly. Confirming starts unRegisterJpush, and
     * the app exits only after that request succeeds; if it fails, the app stays open.
     */
    override fun onBackPressed() {
        val dialog = TipsDialog(mContext)
        dialog.setContent("退出应用程序?")
        dialog.setDialogClick(object : TipsDialog.DialogClick {
            override fun confirmClick() {
                unRegisterJpush()


            }

            override fun cancleClick() {

            }

        })
        dialog.show()
    }

    /**
     * 在退出前注销调用
     */
    private fun unRegisterJpush() {
        // sign is the MD5 of a fixed prefix followed by the server tag and then the push
        // registration ID, concatenated in that order. The same tag and registration ID are also
        // sent as plain fields.
        val map = HashMap<String, String>()
        val serverEntity = MyApplication.BASE_SERVER
        map["userTag"] = serverEntity.tag

        map["appToken"] = JPushInterface.getRegistrationID(mContext)

        val sP = "YOUR_PUSH_SIGN_SECRET" + serverEntity.tag + JPushInterface.getRegistrationID(mContext)

        map["sign"] = SignUtils.getMD5String(sP)
        CloudRepository.getIns().loginOutJpush(map)
            .subscribe(object : CloudObserver<BaseEntity<Any>>(baseDisposable) {

                override fun onNext(t: BaseEntity<Any>) {
                    AppManager.exitApp()
                }

            })
    }

    /**
     * Each radio id selects the page index that initPager established. Choosing radio_corner also
     * hides the red dot that queryData may have shown.
     */
    private fun initRadio() {
        radio_group.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                if (group != null) {
                    when (group.checkedRadioButtonId) {
                        R.id.radio_home -> {
                            viewPager.currentItem = 0
                        }

                        R.id.radio_corner -> {
                            viewPager.currentItem = 1
                            red_dot_rl.visibility = View.GONE
                            // Opening the message tab records the latest id as seen. lastestMsgId
                            // starts at "0", so until a newer message is found nothing is stored.
                            if (lastestMsgId != "0") {
                                SPUtils.put("local_msgId", lastestMsgId)
                            }
                        }
                        R.id.radio_play -> {
                            viewPager.currentItem = 2
                        }
                        R.id.radio_mine -> {
                            viewPager.currentItem = 3
                        }
                        else -> {
                        }
                    }
                }


            }

        })

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with this request code reruns the update check when both storage permissions
        // are now granted. It is a second trigger besides the grant callback in
        // requestReadPermissions.
        if (1025 == requestCode) {
            //如果有存储权限
            if (XXPermissions.isGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                queryUpdateApp()
            }

        }
    }



    override fun onDestroy() {
        super.onDestroy()
        // Stopping the interval here keeps polling ticks from reaching a destroyed activity.
        if (subscription != null) {
            subscription?.unsubscribe()
            subscription = null
        }

        MyApplication.getInstance().onTerminate()
    }

}
