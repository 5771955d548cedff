/*
 * Shows a fixed shop search page in a WebView with JavaScript enabled, logs the address, and keeps
 * links the page follows inside the same view. The client is attached after the first load call,
 * and its two request hooks simply pass through to the default behaviour.
 */
package com.melrarel.cloudhome.activity

import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity

class MyShopActivity  : BaseActivity(){
    override fun getlayoutId()=R.layout.activity_my_shop

    override fun initView(savedInstanceState: Bundle?) {
    val      webView = findViewById<WebView>(R.id.web_View)
        val webSettings = webView.settings

        webSettings.javaScriptEnabled = true

        findViewById<WebView>(R.id.web_View).loadUrl("https://shop.example/search.htm?search=y&scene=taobao_shop")
        logUtils("地址---","https://shop.example/search.htm?search=y&scene=taobao_shop")
        webView.webViewClient = object :WebViewClient(){
            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                logUtils("网址-----","$url")
                // Loading the URL here and returning true tells the WebView that the app has
                // handled the navigation, so the new page opens in this view.
                view.loadUrl(url)
                return true
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // Defers to the base class, which returns null, so the WebView fetches the
                // resource itself.
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                url: String?
            ): WebResourceResponse? {
                return super.shouldInterceptRequest(view, url)
            }

        }
    }

}
