/*
 * Address form exposed as read-write text properties plus two visibility flags, so the presenter
 * can fill, read, show and hide it.
 */
package com.cyvotor.android.profile.view

import com.cyvotor.android.base.view.BaseView

interface UserAddressView : BaseView {

    var firstName: String
    var lastName: String
    var addressLine1: String
    var addressLine2: String
    var city: String
    var state: String
    var zip: String
    var email: String

    var showAddressLayout: Boolean
    var showProgressBar: Boolean
}
