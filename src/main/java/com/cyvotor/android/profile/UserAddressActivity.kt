/*
 * Shipping address form that the presenter reads and writes as plain properties through
 * UserAddressView. Each text getter returns the current content of its EditText, and each setter
 * replaces that content. The same properties therefore serve both to fill the form from stored
 * data and to collect the user's edits. Two Boolean properties switch the address block and the
 * progress bar between VISIBLE and GONE. The EditTexts are injected by id with @BindView, and
 * onCreate only sets the layout and starts the presenter.
 */
package com.cyvotor.android.profile

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar

import butterknife.BindView

import com.cyvotor.android.base.BaseActivity
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.profile.presenter.UserAddressPresenter
import com.cyvotor.android.profile.view.UserAddressView
import com.qualevio.viacom.R

/**
 * Shipping address form used for rewards. Save is the toolbar's right text.
 */
class UserAddressActivity : BaseActivity(), UserAddressView {

    val TAG = "UserAddressActivity"

    @BindView(R.id.firstNameEditText)
    lateinit var firstNameEditText: EditText
    @BindView(R.id.lastNameEditText)
    lateinit var lastNameEditText: EditText
    @BindView(R.id.address1EditText)
    lateinit var address1EditText: EditText
    @BindView(R.id.address2EditText)
    lateinit var address2EditText: EditText
    @BindView(R.id.cityEditText)
    lateinit var cityEditText: EditText
    @BindView(R.id.zipEditText)
    lateinit var zipEditText: EditText
    @BindView(R.id.stateEditText)
    lateinit var stateEditText: EditText
    /**
     * The email property reads and writes the view with id emailNameEditText.
     */
    @BindView(R.id.emailNameEditText)
    lateinit var emailNameEditText: EditText
    @BindView(R.id.addressLayout)
    lateinit var addressLayout: LinearLayout
    @BindView(R.id.progressBar)
    lateinit var progressBar: ProgressBar

    val mPresenter = UserAddressPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.i(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        // The layout id is taken from the library package's R, while the bound ids come from the
        // imported R.
        setContentView(com.cyvotor.android.library.R.layout.user_address_activity)
        mPresenter.onCreate(savedInstanceState)
    }

    override fun getPresenter(): BasePresenter? {
        return mPresenter
    }

    /**
     * Every get returns a fresh String copy of the text. Every set replaces the whole text, so an
     * empty string clears the field.
     */
    override var firstName: String
        get() = firstNameEditText.text.toString()
        set(value) = firstNameEditText.setText(value)

    override var lastName: String
        get() = lastNameEditText.text.toString()
        set(value) = lastNameEditText.setText(value)

    override var addressLine1: String
        get() = address1EditText.text.toString()
        set(value) = address1EditText.setText(value)

    override var addressLine2: String
        get() = address2EditText.text.toString()
        set(value) = address2EditText.setText(value)

    override var city: String
        get() = cityEditText.text.toString()
        set(value) = cityEditText.setText(value)

    /**
     * The state is free text; nothing here checks its format, and the same holds for zip.
     */
    override var state: String
        get() = stateEditText.text.toString()
        set(value) = stateEditText.setText(value)

    override var zip: String
        get() = zipEditText.text.toString()
        set(value) = zipEditText.setText(value)

    override var email: String
        get() = emailNameEditText.text.toString()
        set(value) = emailNameEditText.setText(value)

    /**
     * Reads true only for VISIBLE, so a view made INVISIBLE elsewhere reads false. Setting false
     * uses GONE, which also frees the space.
     */
    override var showAddressLayout: Boolean
        get() = addressLayout.visibility == View.VISIBLE
        set(value) {
            addressLayout.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * Same rule as showAddressLayout: only VISIBLE reads as true, and false hides with GONE.
     */
    override var showProgressBar: Boolean
        get() = progressBar.visibility == View.VISIBLE
        set(value) {
            progressBar.visibility = if (value) View.VISIBLE else View.GONE
        }
}
