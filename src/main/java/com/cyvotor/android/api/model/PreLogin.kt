/*
 * Pre-login data: Play version string, current user, login settings.
 */
package com.cyvotor.android.api.model

class PreLogin {

    var googlePlayVersion: String? = null
    var loggedinUser: Author? = null
    var loginSettings: LoginSettings? = null
}
