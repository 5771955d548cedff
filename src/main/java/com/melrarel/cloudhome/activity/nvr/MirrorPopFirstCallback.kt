package com.melrarel.cloudhome.activity.nvr

import com.dordato.ipclibrary.sdk.ISdkCallback

class MirrorPopFirstCallback(var values: Array<Int>) : ISdkCallback<Int> {

    override fun onSuccess(data: Int?) {
        // Stores the result in slot 0 of the shared array. A null result throws.
        values[index] = data!!
    }

    override fun onError(errorCode: Int) {
    }

    override fun onLoginError(errorCode: Int) {
    }

    companion object {
        private val index = 0
    }
}
