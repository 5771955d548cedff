/*
 * Message handler whose handleMessage only defers to Handler's own behaviour.
 */
package com.melrarel.cloudhome.activity.nvr

import android.os.Handler
import android.os.Message

class NvrPlayBackHandler:Handler() {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }
}
