/*
 * Drives the shipping address form. On creation it wires the action bar's save button, fetches the
 * user's reward info to prefill the fields, and logs a view event. A save tap copies the fields
 * from the view into a RewardUserInfo and checks that the required ones are non-blank. It then
 * sends them to the save endpoint and finishes the activity only when the reply reports no error.
 * The save button is disabled at the start of each attempt and re-enabled once that attempt ends.
 */
package com.cyvotor.android.profile.presenter

import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.cyvotor.android.FCApp
import com.cyvotor.android.analytics.EventDetails
import com.cyvotor.android.analytics.EventName
import com.cyvotor.android.api.QualeVioApi
import com.cyvotor.android.api.model.RewardUserInfo
import com.cyvotor.android.base.presenter.BasePresenter
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.RewardUserInfoHelper
import com.cyvotor.android.helper.notNullOrEmpty
import com.cyvotor.android.library.R
import com.cyvotor.android.profile.view.UserAddressView

class UserAddressPresenter constructor(view: UserAddressView): BasePresenter(view) {

    var mView: UserAddressView = view

    val TAG = "UserAddressPresenter"


    override fun onCreateChild(savedInstance: Bundle?) {
        // Set action bar right button
        val btnText = mView.baseActivity.getString(R.string.add_post_to_forum_save_text)
        setRightActionBarTitle(btnText)
        setRightActionBarTitleOnClickListener(View.OnClickListener {
            // The save button stays disabled from the tap onward. It is re-enabled when validation
            // fails or the save does not succeed.
            setEnableRightActionBar(false)
            // A fresh object is built on each tap, so the values saved are the field contents at
            // that moment, not the ones loaded earlier.
            val rewardUserInfo = RewardUserInfo()
            rewardUserInfo.firstName = mView.firstName
            rewardUserInfo.lastName = mView.lastName
            rewardUserInfo.addressLine1 = mView.addressLine1
            rewardUserInfo.addressLine2 = mView.addressLine2
            rewardUserInfo.city = mView.city
            rewardUserInfo.state = mView.state
            rewardUserInfo.zip = mView.zip
            rewardUserInfo.email = mView.email
            saveUserAddress(rewardUserInfo)
        })

        // Load the address
        loadAddress()

        // With no analytics manager the safe call skips logging and the screen still opens
        // normally.
        FCApp.analyticsManager?.logEvent(EventDetails(EventName.UPDATE_SHIPPING_VIEW))
    }

    override fun getActionBarTitle(): String? {
        return mView.baseActivity.getString(R.string.add_shipping_address)
    }

    override fun onReadOnlyAccess() {

    }

    private fun loadAddress() {
        // The form stays hidden behind the progress bar until the fetch succeeds. It is shown
        // again only in the success path; a failed fetch hides the progress bar and tells the user.
        mView.showAddressLayout = false
        mView.showProgressBar = true
        QualeVioApi.run { QualeVioApi.endpoints.getRewardUserInfo() }.subscribe({
            // Logs whether the fetched info already holds an address; the data is read with !!
            // here and in every block below.
            Logger.i(TAG, String.format("RewardUserInfo: %s", RewardUserInfoHelper.isAddressSet(it.data!!)))

            // Each assignment runs only inside its notNullOrEmpty block, and the !! in it relies
            // on that check having passed; a field whose check does not pass keeps its current
            // view value.
            it.data.firstName notNullOrEmpty {
                mView.firstName = it.data.firstName!!
            }

            it.data.lastName notNullOrEmpty {
                mView.lastName = it.data.lastName!!
            }

            it.data.email notNullOrEmpty {
                mView.email = it.data.email!!
            }

            it.data.addressLine1 notNullOrEmpty {
                mView.addressLine1 = it.data.addressLine1!!
            }

            it.data.addressLine2 notNullOrEmpty {
                mView.addressLine2 = it.data.addressLine2!!
            }

            it.data.city notNullOrEmpty {
                mView.city = it.data.city!!
            }

            it.data.state notNullOrEmpty {
                mView.state = it.data.state!!
            }

            it.data.zip notNullOrEmpty {
                mView.zip = it.data.zip!!
            }

            // The form is revealed only after every field has been copied, so it never appears
            // half-filled.
            mView.showAddressLayout = true
            mView.showProgressBar = false
        }, {
            it.printStackTrace()
            mView.showProgressBar = false
            Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
        })
    }


    private fun entriesAreValid(): Boolean {
        if (mView.addressLine1.trim().isEmpty() || mView.city.trim().isEmpty() || mView.state.trim().isEmpty() || mView.firstName.trim().isEmpty() || mView.lastName.trim().isEmpty() || mView.zip.trim().isEmpty()) {
            Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.shipping_address_entries_empty), Toast.LENGTH_LONG).show()

            return false
        }

        return true
    }

    private fun saveUserAddress(rewardUserInfo: RewardUserInfo) {
        if (entriesAreValid()) {
            Toast.makeText(mView.baseActivity, "Saving...", Toast.LENGTH_LONG).show()
            QualeVioApi.endpoints
            QualeVioApi.run {
                QualeVioApi.endpoints.saveRewardUserInfo(rewardUserInfo.email, rewardUserInfo.firstName, rewardUserInfo.lastName, rewardUserInfo.addressLine1, rewardUserInfo.addressLine2, rewardUserInfo.city, rewardUserInfo.state, rewardUserInfo.zip)
            }
                    .subscribe({
                       Logger.i(TAG, String.format("UserInfo: %s", it.data?.state))
                        // Success depends on the reply's error flag, not only on the request
                        // completing; a reply with error true keeps the screen open with the
                        // entered values for another try.
                        if (!it.error) {
                            mView.baseActivity.finish()
                        }
                        // Runs for both outcomes of the reply, so save is usable again whenever
                        // the screen stays open.
                        setEnableRightActionBar(true)
                    }, {
                        it.printStackTrace()
                        // A failed request also keeps the screen and its entries, and re-enables
                        // save before telling the user.
                        setEnableRightActionBar(true)
                        Toast.makeText(mView.baseActivity, mView.baseActivity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show()
                    })
        }
        else {
            // Failed validation sends no request, so save is re-enabled at once; entriesAreValid
            // has already shown the message.
            setEnableRightActionBar(true)
        }
    }
}
