/*
 * Shows the feedback page with a white status bar. Its phone row asks for the call permission, and
 * only once that is fully granted does it open a confirmation dialog that launches the dialer with
 * the support number. openMail builds a mail chooser from the apps that can handle a mailto
 * address, and shows a message when there are none.
 */
package com.melrarel.cloudhome.activity.setting

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.customs.LinearArrowView
import com.melrarel.cloudhome.dialog.TipsDialog
import com.melrarel.cloudhome.utils.StatusBarUtil

class RequestionReportActivity : BaseActivity() {

    override fun beforeInitView() {
        super.beforeInitView()
        StatusBarUtil.setColor(this, Color.WHITE, 0)
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_requestion_report
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.title_tv).text = "问题反馈"
        findViewById<ImageView>(R.id.back_img).setOnClickListener { onBackPressed() }
        findViewById<LinearArrowView>(R.id.phone_lw).setOnClickListener {
            requesCallPermission()
        }
    }

    private fun requesCallPermission() {
        // The callback's all flag is true only when every requested permission was granted. When
        // it is false nothing happens and no dialog appears.
        XXPermissions.with(mContext).permission(Permission.CALL_PHONE).request { permissions, all ->
            if (all) {
                showPhoneDialog()
            }
        }
    }

    private fun showPhoneDialog() {
        val dialog = TipsDialog(mContext)
        dialog.setContent("拨打 400-555-0100")
        dialog.setDialogClick(object : TipsDialog.DialogClick {
            override fun confirmClick() {
                // ACTION_DIAL only fills the number into the dialer; the user still places the
                // call.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-555-0100"))
                startActivity(intent)
            }

            // Cancelling does nothing beyond whatever the dialog itself does on dismissal.
            override fun cancleClick() {
            }
        })
        dialog.show()
        dialog.showTitle(true)
    }

    /**
     *  发送邮件
     */
    private fun openMail() {
        val to = "support@mail.example"
        val uri = Uri.parse("mailto:$to")
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        val resolveInfos = packageManager.queryIntentActivities(intent, 0)
        val packages = mutableListOf<String>()
        val intentList: MutableList<Intent?> = ArrayList()
        // One app can offer several activities for mailto, so the package list keeps each app
        // once. For example, two matches from one app and one from another give two entries.
        for (info in resolveInfos) {
            val packageName = info.activityInfo.packageName
            if (!packages.contains(packageName)) {
                packages.add(packageName)
                val packageIntent = packageManager.getLaunchIntentForPackage(packageName)
                intentList.add(packageIntent)
            }
        }
        // The chooser is built only when at least one app handled mailto; otherwise the user sees
        // the no-mailbox message.
        if (intentList.isNotEmpty()) {
            val it = Intent(Intent.ACTION_SENDTO, uri)
            it.putExtra(Intent.EXTRA_SUBJECT, "这是邮件的主题部分")
            it.putExtra(Intent.EXTRA_TEXT, "这是邮件的正文部分")
            val intentSelect = Intent.createChooser(it, "请选择邮件类应用")
            if (intentSelect != null) {
                startActivity(intentSelect)
            } else {
                showMsg("没有邮箱")
            }
        } else {
            showMsg("没有邮箱")

        }
    }
}
