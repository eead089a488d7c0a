/*
 * Keeps HTTP cookies across restarts by pairing a shared in-memory JDK cookie store with a
 * SharedPreferences file that mirrors it. The first instance built with a non-null context opens
 * the preferences and replays every saved cookie into memory. After that, add, remove and
 * removeAll change memory and preferences together under one class-wide lock, while get,
 * getCookies and getURIs read memory only. Saved entries are keyed by domain, path and name, and
 * each holds a JSON record with an absolute expiry time.
 */
package com.cyvotor.android.helper

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONObject

import java.net.CookieManager
import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI

/**
 * A CookieStore that keeps its cookies in SharedPreferences, so the session survives a restart.
 * Matching by URI and domain is done by the JDK's in-memory store, which every instance shares and
 * which is filled from the preferences on first use.
 */
class PersistentCookieStore(context: Context?) : CookieStore {

    /**
     * The preferences are held in the companion, so only the first instance with a context loads
     * them. Instances built with a null context before that persist nothing.
     */
    init {
        synchronized(PersistentCookieStore::class.java) {
            if (preferences == null && context != null) {
                preferences = context.getSharedPreferences(COOKIE_PREFERENCES, Context.MODE_PRIVATE)
                load()
            }
        }
    }

    override fun add(uri: URI?, cookie: HttpCookie) {
        Logger.i(TAG, "add: " + cookie.name + " for " + uri)
        synchronized(PersistentCookieStore::class.java) {
            memory.add(uri, cookie)
            // An expired cookie is a deletion; the in-memory store drops it too.
            val editor = preferences?.edit() ?: return
            // The key ignores the URI, so a cookie with the same domain, path and name replaces
            // the earlier entry.
            if (cookie.hasExpired()) {
                editor.remove(key(cookie))
            } else {
                editor.putString(key(cookie), toJson(uri, cookie))
            }
            // commit writes to disk before returning, so the saved entry matches memory when the
            // lock is released.
            editor.commit()
        }
    }

    /**
     * Reads never touch the preferences; they depend on load having filled memory.
     */
    override fun get(uri: URI): List<HttpCookie> = memory.get(uri)

    override fun getCookies(): List<HttpCookie> = memory.cookies

    override fun getURIs(): List<URI> = memory.getURIs()

    override fun remove(uri: URI?, cookie: HttpCookie): Boolean {
        synchronized(PersistentCookieStore::class.java) {
            // The saved entry is dropped even when memory did not hold the cookie; the result
            // reports the memory removal only.
            preferences?.edit()?.remove(key(cookie))?.commit()
            return memory.remove(uri, cookie)
        }
    }

    override fun removeAll(): Boolean {
        synchronized(PersistentCookieStore::class.java) {
            // clear empties the whole preferences file, not just the cookie keys this class wrote.
            preferences?.edit()?.clear()?.commit()
            return memory.removeAll()
        }
    }

    companion object {
        private const val TAG = "PersistentCookieStore"
        private const val COOKIE_PREFERENCES = "CookiePrefsFile"

        /**
         * One store for the whole process, so every instance sees the same cookies.
         */
        private val memory: CookieStore = CookieManager().cookieStore
        private var preferences: SharedPreferences? = null

        /**
         * For example, domain d, path "/" and name "sid" give "d|/|sid"; a null domain or path
         * appears as "null".
         */
        private fun key(cookie: HttpCookie): String = cookie.domain + "|" + cookie.path + "|" + cookie.name

        private fun toJson(uri: URI?, cookie: HttpCookie): String {
            val json = JSONObject()
            json.put("uri", uri?.toString())
            json.put("name", cookie.name)
            json.put("value", cookie.value)
            json.put("domain", cookie.domain)
            json.put("path", cookie.path)
            json.put("secure", cookie.secure)
            json.put("httpOnly", cookie.isHttpOnly)
            json.put("version", cookie.version)
            // maxAge counts from creation; the absolute expiry is kept so a restart keeps it.
            json.put("expiresAt", if (cookie.maxAge < 0) -1L else System.currentTimeMillis() + cookie.maxAge * 1000)
            return json.toString()
        }

        /**
         * Runs once from init, after preferences is set, which is why the non-null assertion
         * holds.
         */
        private fun load() {
            val now = System.currentTimeMillis()
            // A value that is not a String, or JSON missing a required field, throws; that entry
            // is logged and skipped.
            for ((_, value) in preferences!!.all) {
                try {
                    val json = JSONObject(value as String)
                    val cookie = HttpCookie(json.getString("name"), json.getString("value"))
                    if (json.has("domain")) cookie.domain = json.getString("domain")
                    if (json.has("path")) cookie.path = json.getString("path")
                    cookie.secure = json.getBoolean("secure")
                    cookie.isHttpOnly = json.getBoolean("httpOnly")
                    cookie.version = json.getInt("version")
                    val expiresAt = json.getLong("expiresAt")
                    if (expiresAt >= 0) {
                        if (expiresAt <= now) continue
                        // Turns the absolute expiry back into seconds left: expiresAt = now +
                        // 90,500 ms gives maxAge 90. An already-past expiry was skipped just
                        // above.
                        cookie.maxAge = (expiresAt - now) / 1000
                    }
                    memory.add(if (json.has("uri")) URI(json.getString("uri")) else null, cookie)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
