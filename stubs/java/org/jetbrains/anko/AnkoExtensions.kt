// Stand-in for the few Anko extensions the app imports (Anko is not served on Maven Central):
// textColor, backgroundColor, bundleOf, Menu.itemsSequence and Context.windowManager.
package org.jetbrains.anko

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import java.io.Serializable

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

/** Setting it replaces the view's background with a flat colour. */
var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: Color.TRANSPARENT
    set(value) = setBackgroundColor(value)

val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager

fun Menu.itemsSequence(): Sequence<MenuItem> = (0 until size()).asSequence().map { getItem(it) }

fun bundleOf(vararg params: Pair<String, Any?>): Bundle {
    val bundle = Bundle()
    for ((key, value) in params) {
        when (value) {
            null -> bundle.putString(key, null)
            is Boolean -> bundle.putBoolean(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Float -> bundle.putFloat(key, value)
            is Double -> bundle.putDouble(key, value)
            is String -> bundle.putString(key, value)
            is Parcelable -> bundle.putParcelable(key, value)
            is Serializable -> bundle.putSerializable(key, value)
            else -> throw IllegalArgumentException("bundleOf: unsupported type of '$key': ${value.javaClass.name}")
        }
    }
    return bundle
}
