/*
 * Receives an SDK result that carries a nullable Int array, and ignores success, error and login
 * error alike.
 */
package com.melrarel.cloudhome.activity.nvr

import com.dordato.ipclibrary.sdk.ISdkCallback

class MirrorAndFlipCallback : ISdkCallback<Array<Int>?> {

    override fun onSuccess(data: Array<Int>?) {
    }

    override fun onError(errorCode: Int) {
    }

    override fun onLoginError(errorCode: Int) {
    }

}
