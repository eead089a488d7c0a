package com.cyvotor.android.helper

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri

import com.squareup.picasso.Downloader
import com.squareup.picasso.Picasso

import java.net.CookieManager
import java.net.CookiePolicy

import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * A Picasso whose downloads send the API session cookies and follow redirects, because image URLs
 * on the API host answer with a redirect to the file and need the session.
 */
class CustomPicasso {
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: Picasso? = null

        @Synchronized
        fun with(context: Context?): Picasso {
            if (instance == null) {
                instance = Picasso.Builder(context!!.applicationContext)
                        .downloader(CookieDownloader(context))
                        .build()
            }
            return instance!!
        }
    }

    /**
     * The cookie store instances share their cookies, so this sees the API client's session.
     */
    private class CookieDownloader(context: Context) : Downloader {
        private val client: OkHttpClient = OkHttpClient.Builder()
                .cookieJar(JavaNetCookieJar(CookieManager(PersistentCookieStore(context), CookiePolicy.ACCEPT_ALL)))
                .followRedirects(true)
                .followSslRedirects(true)
                .build()

        override fun load(uri: Uri, networkPolicy: Int): Downloader.Response {
            val response = client.newCall(Request.Builder().url(uri.toString()).build()).execute()
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                response.close()
                throw Downloader.ResponseException(response.code().toString() + " " + response.message(), networkPolicy, response.code())
            }
            return Downloader.Response(body.byteStream(), false, body.contentLength())
        }

        override fun shutdown() {
            client.dispatcher().executorService().shutdown()
            client.connectionPool().evictAll()
        }
    }
}
