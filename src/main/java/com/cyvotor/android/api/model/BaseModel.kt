/*
 * An empty open class that other models can extend; it adds nothing.
 */
package com.cyvotor.android.api.model

open class BaseModel
