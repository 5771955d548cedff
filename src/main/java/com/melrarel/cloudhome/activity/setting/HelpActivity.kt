/*
 * Help and support screen that offers to call the number shown in my_phone_tv. Tapping phone_rl
 * opens a TipsDialog, and confirming it requests CALL_PHONE through XXPermissions. Once the
 * permission is granted, an ACTION_CALL intent dials the number. If the permission is permanently
 * denied, the system permission page opens, and onActivityResult dials on return if the permission
 * has since been granted.
 */
package com.melrarel.cloudhome.activity.setting

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.dialog.TipsDialog
import com.melrarel.cloudhome.utils.StatusBarUtil
import kotlinx.android.synthetic.main.activity_help.*

/**
 *客服与帮助.
 */
class HelpActivity : BaseActivity() {
    // Holds CALL_PHONE, but requestPermission names the permission directly and does not read this
    // array.
    var mPermissionList = arrayOf<String>(
        Manifest.permission.CALL_PHONE
    )
    override fun getlayoutId(): Int {
        return R.layout.activity_help
    }

    override fun initView(savedInstanceState: Bundle?) {
        back_img.setOnClickListener { onBackPressed() }
        title_tv.text="帮助"
        phone_rl.setOnClickListener {
            val dialog = TipsDialog(mContext)
            dialog.setContent("是否拨打服务电话？")
            dialog.setDialogClick(object : TipsDialog.DialogClick {
                override fun confirmClick() {
                    requestPermission()
                }

                override fun cancleClick() {
                }

            })
            dialog.show()
            dialog.showTitle(true)
        }
    }
    fun isPhone(phone:String):Boolean{
        return isMobileNO(phone)
    }
    // Accepts only 11-digit strings whose first three digits are 13x, 14x, 15x, 17x, 18x or 19x.
    // For example, 13812345678 matches, while 16812345678 or any 10-digit value does not.
    fun isMobileNO(mobileNums:String): Boolean {
        val regex = Regex("^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9])|(17[0-9])|(19[0-9]))\\d{8}\$")
        // Empty input returns false before the regex runs.
        if (TextUtils.isEmpty(mobileNums)) {
            return false
        }
        return regex.matches(mobileNums)
    }

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE,0)
    }

    fun requestPermission(){
        XXPermissions.with(this)
            .permission(Manifest.permission.CALL_PHONE)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // The call is placed only when every requested permission was granted; a
                    // partial grant does nothing.
                    if (all) {
                        val intent=Intent(Intent.ACTION_CALL)
                        intent.data= Uri.parse("tel:${my_phone_tv.text.toString()}")
                        startActivity(intent)
                    }
                }
                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    // A plain denial does nothing. Only a permanent denial shows a hint and opens
                    // the settings page, and the return from that page is handled in
                    // onActivityResult.
                    if (never) {
                        showMsg("请授权拨号权限")
                        XXPermissions.startPermissionActivity(this@HelpActivity,permissions)
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1025) {
            // 从权限设置页返回后，若已授予拨号权限则直接拨打
            if (XXPermissions.isGranted(this, Manifest.permission.CALL_PHONE)) {
                val intent=Intent(Intent.ACTION_CALL)
                intent.data= Uri.parse("tel:${my_phone_tv.text.toString()}")
                startActivity(intent)
            }
        }
    }
}
