/*
 * Shows a web page whose address comes from the launching intent, in a WebView with JavaScript
 * enabled. The back button steps back through the page history before leaving. When any request
 * containing the accept-invitation path is seen, the activity reports RESULT_OK and closes. Every
 * time the screen is destroyed it posts a device-refresh event and clears the WebView cache.
 */
package com.melrarel.cloudhome.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.message.DeviceRefreshMessage
import com.melrarel.cloudhome.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_system_msg_details.*

/**
 * @desc 系统消息详情
 */
class SystemMsgDetailsActivity : BaseActivity() {
    lateinit var msgUrl: String
    override fun initView(savedInstanceState: Bundle?) {
        // Uses the "url" intent extra, or a fixed default page when the extra is absent.
        msgUrl = intent.getStringExtra("url") ?: "https://www.baidu.com"
        var webSettings: WebSettings = web_View.settings
        //设置能够解析Javascript
        webSettings.javaScriptEnabled = true
        back_img.setOnClickListener {
            when {
                web_View.canGoBack() -> web_View.goBack()
                else -> onBackPressed()
            }
        }
        web_View.loadUrl(msgUrl)
        web_View.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldInterceptRequest(
                view: WebView,
                request: WebResourceRequest
            ): WebResourceResponse? {
                request.url
                var uril = request.url.toString()
                logUtils("网址-----", uril)
                // 接受邀请页面被请求后返回成功并关闭页面
                if (uril.contains("/mobile/accept_invitation")) {
                    runOnUiThread {
                        // Several matching requests can queue more than one of these blocks; the
                        // isFinishing check lets only the first one set the result and finish.
                        if (!isFinishing) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    }
                }
                // The request is only observed and never replaced, so loading continues normally.
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldInterceptRequest(
                view: WebView,
                url: String
            ): WebResourceResponse? {
                return super.shouldInterceptRequest(view, url)
            }

        }

    }

    override fun getlayoutId(): Int {
        return R.layout.activity_system_msg_details
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Posted on every destroy, whether or not an invitation was accepted.
        LiveEventBus.get<Any>("设备数量刷新").post(DeviceRefreshMessage(112,"刷新"))
        web_View.clearCache(true)
    }
}
