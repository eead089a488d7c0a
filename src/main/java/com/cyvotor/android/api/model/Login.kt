/*
 * Wraps the logged-in user under the key user.
 */
package com.cyvotor.android.api.model

class Login {
    var user: Author? = null
}
