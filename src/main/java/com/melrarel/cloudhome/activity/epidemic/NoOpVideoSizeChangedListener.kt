/*
 * A shared single-instance video size listener that ignores every size change.
 */
package com.melrarel.cloudhome.activity.epidemic

import com.pili.pldroid.player.PLOnVideoSizeChangedListener

object NoOpVideoSizeChangedListener : PLOnVideoSizeChangedListener {
    override fun onVideoSizeChanged(width: Int, height: Int) {

    }
}
