package com.cyvotor.android.base.fragment

import android.support.v4.app.Fragment
import android.view.View

import butterknife.ButterKnife
import butterknife.Unbinder

/**
 * Subclasses inflate their own view in onCreateView and pass it to bindView. The binding is
 * released in onDestroyView.
 */
abstract class BaseFragment : Fragment() {

    var unbinder: Unbinder? = null

    fun bindView(view: View) {
        unbinder = ButterKnife.bind(this, view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unbinder?.unbind()
        unbinder = null
    }
}
