/*
 * Toggles the quality popup for one row. It is shown when none exists or the existing one is
 * hidden, and dismissed when it is showing.
 */
package com.melrarel.cloudhome.activity.nvr

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DefinitionPopToggleListener(private val adapter: NvrChannelAdapter, private val holder: BaseViewHolder, private val playControlView: LinearLayout) : View.OnClickListener{
    override fun onClick(v: View?) {
        // A null popup means the dismiss listener has already cleared it.
        if (adapter.activity.definitionPop == null) {
            adapter.activity.definitionPopShow(holder, playControlView)
        } else {
            if (adapter.activity.definitionPop!!.isShowing) {
                adapter.activity.definitionPop!!.dismiss()
            } else {
                adapter.activity.definitionPopShow(holder, playControlView)
            }
        }
    }
}
