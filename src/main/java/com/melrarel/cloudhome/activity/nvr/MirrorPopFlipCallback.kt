/*
 * Stores the result of a flip request in slot 1 of the shared mirror/flip array, which
 * MirrorPopClickListener reads on its next toggle. Errors are logged through the owner's activity.
 */
package com.melrarel.cloudhome.activity.nvr

import com.dordato.ipclibrary.sdk.ISdkCallback

class MirrorPopFlipCallback(private var values: Array<Int>, private val owner : MirrorPopClickListener) : ISdkCallback<Int> {

    override fun onSuccess(data: Int?) {
        values[FLIP_INDEX] = data!!
    }

    override fun onError(errorCode: Int) {
        owner.activity.logUtils("垂直失败---->", errorCode.toString())
    }

    override fun onLoginError(errorCode: Int) {
    }

    companion object {
        private val FLIP_INDEX = 1
    }

}
