/*
 * Shows an in-app web store page in a WebView and decides what happens as that page navigates.
 * initView enables JavaScript, wires the back and close icons, and then initUrl builds the store
 * address from Constant.ACCESSTOKEN and Constant.OPENID and loads it. A WebViewClient sorts later
 * navigations by URL text. Device activation posts a DeviceRefreshMessage on LiveEventBus and
 * closes the screen, a pay-close link closes it, and WeChat pay links open in WeChat when it is
 * installed. Any other link reloads in the same WebView with a Referer header.
 */
package com.melrarel.cloudhome.entity.cloudbackplay

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.message.DeviceRefreshMessage
import com.melrarel.cloudhome.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_my_cloud_service.*

class MyCloudServiceActivity : BaseActivity() {

    override fun getlayoutId(): Int = R.layout.activity_my_cloud_service

    override fun initView(savedInstanceState: Bundle?) {
        val webSettings = web_View.settings
        webSettings.javaScriptEnabled = true
        back_img.setOnClickListener {
            // The back icon steps back through the page history first and leaves the screen only
            // when there is no earlier page.
            if (web_View.canGoBack()) {
                web_View.goBack()
            } else {
                onBackPressed()
            }
        }
        close_img.setOnClickListener {
            onBackPressed()
        }
        initUrl()
    }

    private fun initUrl() {
        val builder = StringBuilder()
        // Parameters are joined with "&" in a fixed order, and the token and open id are read from
        // Constant each time this runs.
        builder.append("https://web.cloudstore.example/mobile/store_device?")
            .append("clientId=YOUR_CLIENT_ID&")
            .append("accessToken=${Constant.ACCESSTOKEN}&")
            .append("openId=${Constant.OPENID}&")
            .append("oemCode=9000&")
            .append("country=CN&")
            .append("language=CHS&")
            .append("hideTit=1&")
            .append("os=android&")
            .append("appName=cloudHome&")
            .append("packageName=com.melrarel.cloudhome")

        val url = builder.toString()
        web_View.loadUrl(url)
        // the query carries the access token, so only the address part is logged
        logUtils("地址---", url.substringBefore("?"))
        web_View.webViewClient = object : WebViewClient() {

            // Returning true tells the WebView the app handled the navigation, so each branch
            // loads the URL itself or hands it off. Branches are tested in order, so a URL
            // containing both "activateDevice" and "fosPayClose" takes only the first branch.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val extraHeaders = HashMap<String, String>()
                extraHeaders.put("Referer","https://web.cloudstore.example")
                logUtils("地址---", url.toString())
                if(url.contains("activateDevice")){
                    // Observers of this LiveEventBus key receive the message before the activity
                    // finishes.
                    LiveEventBus.get<Any>("设备数量刷新").post(DeviceRefreshMessage(112, "刷新"))
                    view.loadUrl(url, extraHeaders)
                    finish()
                }else if(url.contains("fosPayClose")){
                    view.loadUrl(url, extraHeaders)
                    finish()
                }else if (url.contains("weixin://wap/pay?")){
                    // When WeChat is missing, the pay link is neither opened nor loaded, and only
                    // a message is shown.
                    if (isWeixinAvilible()) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setData(Uri.parse(url))
                        startActivity(intent)
                    }else{
                        showMsg("您还没有安装微信，请先安装微信客户端")
                    }
                }else{
                    view.loadUrl(url, extraHeaders)
                    return true
                }
                return true
            }

            // Both shouldInterceptRequest overrides return the default result, so requests pass
            // through unchanged.
            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
                return super.shouldInterceptRequest(view, url)
            }

            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                return super.shouldInterceptRequest(view, request)
            }
        }
    }

    /**
     * 判断是否安装微信
     */
    private fun isWeixinAvilible(): Boolean {
        val packageManager: PackageManager = getPackageManager() // 获取packagemanager
        val pinfo: List<PackageInfo> = packageManager.getInstalledPackages(0) // 获取所有已安装程序的包信息
        // The scan goes through every installed package and stops at the first exact match on the
        // WeChat package name.
        for (i in pinfo.indices) {
            val pn: String = pinfo.get(i).packageName
            if (pn.equals("com.tencent.mm")) {
                return true
            }
        }
        return false
    }


    override fun onDestroy() {
        super.onDestroy()
        // Passing true clears the disk cache as well as the in-memory cache.
        web_View.clearCache(true)
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

}
