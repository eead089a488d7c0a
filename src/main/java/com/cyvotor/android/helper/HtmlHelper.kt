package com.cyvotor.android.helper

import android.annotation.SuppressLint
import android.os.Build
import android.text.Html
import android.text.Spanned

/**
 * <p class="note"><b>Note:</b> Use this to do formatting for html texts and link handling etc </p>
 */
class HtmlHelper {
    companion object {

        @SuppressLint("ObsoleteSdkInt")
        @Suppress("DEPRECATION")
        fun fromHtml(html: String?): Spanned? {
            // Null input returns null.
            if (html == null) {
                return null
            }
           return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                // FROM_HTML_MODE_LEGACY keeps the same output as the single-argument call used
                // below API N.
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            } else {

                Html.fromHtml(html)
            }
        }
    }
}
