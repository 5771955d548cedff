/*
 * Turns the SDK's snapshot result into UI work by posting a success, error or login-error runnable
 * to the activity's main thread. The file name sits in a shared reference, so the success runnable
 * reads its latest value.
 */
package com.melrarel.cloudhome.activity.nvr

import com.dordato.ipclibrary.sdk.ISdkCallback

import kotlin.jvm.internal.Ref

class SavePhotoCallback (val activity: NvrChannelListActivity,val fileName: Ref.ObjectRef<String>) : ISdkCallback<Any> {

    override fun onSuccess(data: Any?) {
        activity.runOnUiThread(SavePhotoSuccessRunnable(this))
    }

    override fun onError(errorCode: Int) {
        activity.runOnUiThread(SavePhotoErrorRunnable(this))
    }

    override fun onLoginError(errorCode: Int) {
        activity.runOnUiThread(SavePhotoLoginErrorRunnable(this))
    }

}
