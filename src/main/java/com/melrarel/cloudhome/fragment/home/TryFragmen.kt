package com.melrarel.cloudhome.fragment.home

import android.os.Bundle
import android.view.View
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.base.fragment.BaseFragment

/**
 * A simple [Fragment] subclass.
 * Use the [TryFragmen.newInstance] factory method to
 * create an instance of this fragment.
 */
class TryFragmen : BaseFragment() {

    override fun getLayout(): Int {
        return R.layout.fragment_try
    }

    override fun initView(savedInstanceState: Bundle?, view: View?) {
    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment TryFragmen.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            TryFragmen().apply {
                // These keys match ARG_PARAM1 and ARG_PARAM2 in TryFragmenKt.kt, but are written
                // here as literals because those constants are private to that file.
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
