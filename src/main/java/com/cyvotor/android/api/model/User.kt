/*
 * Holds only the readOnlyAccess flag, which is false by default.
 */
package com.cyvotor.android.api.model

class User {
    var readOnlyAccess: Boolean = false
}
