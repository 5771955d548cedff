/*
 * Implements the SDK callback with success, error and login-error handlers that all do nothing,
 * for calls whose result needs no handling.
 */
package com.melrarel.cloudhome.activity.backplay

import com.dordato.ipclibrary.sdk.ISdkCallback

internal class EmptySdkCallback : ISdkCallback<Any> {
    override fun onSuccess(p0: Any?) {
    }

    override fun onError(p0: Int) {
    }

    override fun onLoginError(p0: Int) {
    }

}
