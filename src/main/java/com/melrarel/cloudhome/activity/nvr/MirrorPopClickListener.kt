/*
 * When the mirror popup is clicked, asks the NVR to toggle the flip setting for the current
 * channel, then closes the popup.
 */
package com.melrarel.cloudhome.activity.nvr

import android.view.View

class MirrorPopClickListener(val activity: NvrChannelListActivity) : View.OnClickListener {

    override fun onClick(v: View?) {

        val valus = activity.mirrorAndFlip

        if (valus != null) {

            // Slot 1 holds the flip state: 1 becomes 0 and any other value becomes 1, and the
            // callback writes the returned value back into the same array.
            activity.ivyNVR!!.setFlip(
                    if (valus[1] == 1) 0 else 1,
                    activity.currentNVRIPCInfo!!.channel,
                    MirrorPopFlipCallback(valus, this))

        }

        // The popup closes even when no mirror/flip state is known yet.
        activity.mirrorPop?.dismiss()
    }

}
