/*
 * Event carrying an Author, exposed under the name user.
 */
package com.cyvotor.android.events

import com.cyvotor.android.api.model.Author

class ProfileInfoUpdated(val user: Author)
