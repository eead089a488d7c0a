package com.cyvotor.android.web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.cyvotor.android.base.fragment.BaseFragment
import com.cyvotor.android.library.R

/**
 * A fragment that fills the screen with the view its subclass builds. A loading view covers it
 * until the subclass hides it with setShowEmptyView(false).
 */
abstract class FullScreenFragment : BaseFragment() {

    private var emptyView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val view = inflater.inflate(R.layout.full_screen_fragment, container, false)
        val childLayout = view.findViewById(R.id.fullScreenChildLayout) as ViewGroup
        emptyView = view.findViewById(R.id.fullScreenEmptyView)
        childLayout.addView(onCreateChildView(inflater, childLayout, savedInstanceState))

        return view
    }

    abstract fun onCreateChildView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    fun setShowEmptyView(show: Boolean) {
        emptyView?.visibility = if (show) View.VISIBLE else View.GONE
    }
}
