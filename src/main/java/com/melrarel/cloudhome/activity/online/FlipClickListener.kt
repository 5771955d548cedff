package com.melrarel.cloudhome.activity.online

import android.view.View
import com.dordato.ipclibrary.sdk.ISdkCallback

/**
 * The vertical box of the mirror popup: asks the camera for the opposite of the current flip
 * state (slot 1 of mirrorAndFlip), keeps the new state there and closes the popup.
 */
class FlipClickListener(private val activity: OnlineActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.mirrorAndFlip?.let {
            activity.camera.setFlip(if (it[1] == 1) 0 else 1, object : ISdkCallback<Int> {
                override fun onSuccess(data: Int?) {
                    it[1] = data!!
                }

                override fun onError(errorCode: Int) {
                }

                override fun onLoginError(errorCode: Int) {
                }
            })
        }
        activity.mirrorPop?.dismiss()
    }
}
