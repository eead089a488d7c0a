/*
 * Turns underscore- or space-separated words into title case, e.g. "HELLO_big world" becomes
 * "Hello Big World", trimming the trailing space.
 */
package com.cyvotor.android.helper

class StringsHelper {
    companion object {
        fun getCapitalizedFirstCharacterOfEachWord(str: String): String {
            return str.replace("_", " ")
                    .split(Regex(" "))
                    .dropLastWhile { it.isEmpty() }
                    .map { it.toLowerCase() }
                    .map { it.substring(0, 1).toUpperCase() + it.substring(1) }
                    .fold("") { newString, ending -> "$newString$ending " }
                    .trim()
        }
    }
}
