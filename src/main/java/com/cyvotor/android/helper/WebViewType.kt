package com.cyvotor.android.helper

/**
 * Passed between screens as a string and read back with valueOf(), so the names must stay as
 * written.
 */
enum class WebViewType {
    Survey,
    Link,
    File,
    HTML_DATA
}
