package com.melrarel.cloudhome.activity.online

import com.dordato.ipclibrary.model.DevSystemTime
import com.dordato.ipclibrary.sdk.ISdkCallback

/**
 * The result of the time sync is not shown.
 */
class SetSystemTimeCallback : ISdkCallback<DevSystemTime> {
    override fun onSuccess(data: DevSystemTime?) {
    }

    override fun onError(errorCode: Int) {
    }

    override fun onLoginError(errorCode: Int) {
    }
}
