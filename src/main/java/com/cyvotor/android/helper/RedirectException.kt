package com.cyvotor.android.helper

import java.io.IOException

/**
 * Thrown by the API client when the server answers 302, 500 or 503, meaning the session is gone.
 */
class RedirectException : IOException()
