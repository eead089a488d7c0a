/*
 * Holds a single nullable field, name.
 */
package com.cyvotor.android.api.model

class NameId {
    var name: String? = null
}
