/*
 * Wraps one content under the key content, which is null when absent.
 */
package com.cyvotor.android.api.model

class UserContentModule {
    var content: Content? = null
}
