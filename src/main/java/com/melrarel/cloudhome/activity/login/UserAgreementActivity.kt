/*
 * Shows one agreement or help page in a WebView. The caller passes the page URL as the
 * serializable extra urlTag. Its contents choose the title, testing for sales, then privacy, then
 * help, and the same string is then loaded as the URL. The back image only triggers normal back
 * navigation.
 */
package com.melrarel.cloudhome.activity.login

import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity

class UserAgreementActivity : BaseActivity() {

    lateinit var urlTag : String
    override fun getlayoutId(): Int {
        return R.layout.activity_user_agreement
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The cast throws if the extra is missing or is not a String, so every caller must supply
        // it.
        urlTag = intent.getSerializableExtra("urlTag") as String
        // A URL containing none of these keywords keeps the layout's default title.
        if (urlTag.contains("sales")){
            findViewById<TextView>(R.id.title_tv).text = "服务协议"
        }else if (urlTag.contains("privacy")){
            findViewById<TextView>(R.id.title_tv).text = "隐私政策"
        }else if (urlTag.contains("help")){
            findViewById<TextView>(R.id.title_tv).text = "帮助"
        }
        findViewById<ImageView>(R.id.back_img).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
        val webSettings =
            findViewById<WebView>(R.id.web_View).settings
        // LOAD_DEFAULT lets the WebView use cached content under normal HTTP cache rules.
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        findViewById<WebView>(R.id.web_View).loadUrl(urlTag)
        findViewById<WebView>(R.id.web_View).settings.javaScriptEnabled = true // 设置支持javascript脚本

    }
}
