/*
 * Handles the two buttons of a tips dialog: confirm opens the cloud service screen through
 * AppManager, and cancel does nothing.
 */
package com.melrarel.cloudhome.activity.cloudbackplay

import com.melrarel.cloudhome.dialog.TipsDialog
import com.melrarel.cloudhome.entity.cloudbackplay.MyCloudServiceActivity
import com.melrarel.cloudhome.utils.AppManager

class BuyServiceDialogClick internal constructor() : TipsDialog.DialogClick{
    override fun confirmClick() {
        //跳转云服务页面
        AppManager.jump(MyCloudServiceActivity::class.java)
    }

    override fun cancleClick() {
    }
}
