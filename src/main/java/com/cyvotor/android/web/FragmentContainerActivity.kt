/*
 * Hosts one fragment supplied by a subclass. onCreate first passes the saved state to
 * onRetrievedOnSavedInstance, or the launch intent's extras when there is no saved state. It then
 * asks getFragment for the fragment and getFragmentArguments for its arguments, and shows the
 * fragment in the layout's fragment slot.
 */
package com.cyvotor.android.web

import android.os.Bundle
import android.support.v4.app.Fragment

import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.library.R

abstract class FragmentContainerActivity : BaseActivity() {

    private var fragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate")

        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_container)
        setShowToolBar(false)
        // Runs before getFragment so that subclasses can fill the fields the fragment and its
        // arguments are built from.
        onRetrievedOnSavedInstance(savedInstanceState ?: intent.extras)

        val ft = supportFragmentManager.beginTransaction()
        fragment = getFragment()
        ft.replace(R.id.fragment, fragment)
        ft.addToBackStack(null)
        // Set before commit, which takes effect later, so the fragment has these arguments when it
        // is attached; they replace any arguments getFragment set.
        fragment!!.arguments = getFragmentArguments()
        ft.commit()
    }

    override fun recreate() {
        Logger.i(TAG, "recreate")

        super.recreate()
    }

    override fun onDestroy() {
        Logger.i(TAG, "onDestroy")

        super.onDestroy()
    }

    abstract fun getFragment(): Fragment

    abstract fun getFragmentArguments(): Bundle

    abstract fun onRetrievedOnSavedInstance(savedInstance: Bundle?)

    /**
     * Finishes the activity instead of popping the back stack entry added in onCreate.
     */
    override fun onBackPressed() {
        finish()
    }

    companion object {
        private var TAG = "FragmentContainerActivity"
    }
}
