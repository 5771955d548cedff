package com.melrarel.cloudhome.fragment.epidemic

import android.view.View

/**
 * "重新定位": locates again and reloads the cameras near the new position.
 */
class NearLocationClickListener(private val fragment: EpidemicFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.requestLocationPermissions()
    }
}
