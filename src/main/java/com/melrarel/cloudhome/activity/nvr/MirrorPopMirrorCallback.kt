/*
 * Stores the value returned by a mirror request in slot 0 of the shared mirror/flip array. Error
 * and login-error results leave the array unchanged.
 */
package com.melrarel.cloudhome.activity.nvr

import com.dordato.ipclibrary.sdk.ISdkCallback

class MirrorPopMirrorCallback(var values: Array<Int>) : ISdkCallback<Int> {

    override fun onSuccess(data: Int?) {
        values[MIRROR_INDEX] = data!!
    }

    override fun onError(errorCode: Int) {
    }

    override fun onLoginError(errorCode: Int) {
    }

    companion object {
        private val MIRROR_INDEX = 0
    }
}
