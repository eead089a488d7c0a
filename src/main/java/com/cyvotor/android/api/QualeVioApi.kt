/*
 * Builds the app's Retrofit clients inside a companion object and wraps API calls with recovery
 * logic. Properties initialize top to bottom, so a new persistent cookie store and the API client
 * are created first, with redirect following off and ForbiddenInterceptor installed. The S3 client
 * is built after them and reuses that store. ForbiddenInterceptor buffers each API response body,
 * turns 302, 500 and 503 into RedirectException, and posts JSON-level errors to the event bus.
 * run() catches those and network failures, logs in again with saved credentials, resubscribes up
 * to twice and moves results to the main thread.
 */
package com.cyvotor.android.api

import android.util.Log

import com.cyvotor.android.FCApp
import com.cyvotor.android.api.model.ApiResponse
import com.cyvotor.android.events.ApiErrorEvent
import com.cyvotor.android.helper.BusProvider
import com.cyvotor.android.helper.ConfigHelper
import com.cyvotor.android.helper.Logger
import com.cyvotor.android.helper.MyPreferences
import com.cyvotor.android.helper.PersistentCookieStore
import com.cyvotor.android.helper.RedirectException
import com.cyvotor.android.library.R
import com.google.gson.GsonBuilder

import java.io.EOFException
import java.io.IOException
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException
import java.nio.charset.Charset

import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class QualeVioApi {
    companion object {

        const val TAG = "QualeVioApi"

        const val SESSION_COOKIE_HEADER = "Set-Cookie"
        const val SESSION_COOKIE_PREFIX = "JSESSIONID"
        const val LOAD_BALANCER_COOKIE_PREFIX = "AWSALB"

        const val USERNAME = "sample_user"
        const val PASSWORD = "PASSWORD_PLACEHOLDER"

        /**
         * In milliseconds: 10 * 60 * 1000 = 600000.
         */
        const val SESSION_EXPIRATION_DURATION = 10 * 60 * 1000 // 10 mins

        /**
         * Passed to retry() in run(), so a failing call is subscribed to at most three times, the
         * first attempt plus two retries.
         */
        const val NUMBER_OF_ERROR_RETRIES: Long = 2

        // Declared before the endpoints so that getQualeVioEndpoints() can set it during initialization
        var httpClient: OkHttpClient? = null

        // Map a api call to the time it was started
        var callStartTimes = HashMap<String, Long>()

        /**
         * Replaced by a new PersistentCookieStore while endpoints below is initialized, because
         * companion properties initialize top to bottom; getAWSEndpoints() then reads that
         * replaced store, so both clients share one cookie store.
         */
        var cookiesStore: PersistentCookieStore? = FCApp.cookieStore

        var endpoints = getQualeVioEndpoints()
        /**
         * Same instance as endpoints, not a separate client.
         */
        val uploadEndpoints = endpoints
        var awsEndpoints = getAWSEndpoints()

        private fun getQualeVioEndpoints(): QualeVioApiEndpoints {
            Log.i(TAG, "QualeVioApiEndpoints get()")

            val httpClientBuilder = OkHttpClient.Builder()

            cookiesStore = PersistentCookieStore(FCApp.application)

            // Setup CookieManager for receiving all session cookies
            val cookieManager = CookieManager(cookiesStore, CookiePolicy.ACCEPT_ALL)

            // The jar reads and writes through cookiesStore, and ACCEPT_ALL keeps every cookie the
            // server sets and sends it back on later matching requests.
            httpClientBuilder.cookieJar(JavaNetCookieJar(cookieManager))

            // Prevent redirect
            httpClientBuilder.followRedirects(false)

            // Inspect responses for redirects, server errors and API errors
            httpClientBuilder.interceptors().add(ForbiddenInterceptor())

            // Assigned to the companion's httpClient as a side effect of building endpoints.
            httpClient = httpClientBuilder.build()

            return Retrofit.Builder()
                    .baseUrl(ConfigHelper.baseUrl)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient)
                    .build()
                    .create(QualeVioApiEndpoints::class.java)
        }

        private fun getAWSEndpoints(): AWSEndpoints {
            Log.i(TAG, "QualeVioApiEndpoints get()")

            val httpClientBuilder = OkHttpClient.Builder()

            // Uses the store created in getQualeVioEndpoints(), but this client has no interceptor
            // and keeps OkHttp's default of following redirects.
            val cookieManager = CookieManager(cookiesStore, CookiePolicy.ACCEPT_ALL)

            httpClientBuilder.cookieJar(JavaNetCookieJar(cookieManager))

            return Retrofit.Builder()
                    .baseUrl(FCApp.application?.resources?.getString(R.string.s3_base_url))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClientBuilder.build())
                    .build()
                    .create(AWSEndpoints::class.java)
        }


        class ForbiddenInterceptor : Interceptor {

            /**
             * Passes the request on, then inspects the finished response; an exception from
             * processResponse() aborts the call and reaches the caller's Observable as an error.
             */
            override fun intercept(chain: Interceptor.Chain): Response? {

                val request = chain.request()

                val response = chain.proceed(request)

                if (request != null && response != null) {

                    processResponse(request, response)
                }

                return response
            }

            @Throws(IOException::class)
            private fun processResponse(request: Request, response: Response) {

                Logger.i(TAG, String.format("this is processResponse(): %s", request.url().toString()))


                // Clone the response body so that we can fully read it
                val source = response.body()?.source()

                // buffer the entire body
                source?.request(java.lang.Long.MAX_VALUE)

                // Get a handle on the full buffer
                val buffer = source?.buffer()
                // Reading a clone leaves the buffered bytes in place, so Retrofit's Gson converter
                // can still read the whole body afterwards.
                val responseBodyString = buffer?.clone()?.readString(Charset.forName("UTF-8"))
                Logger.i(TAG, String.format("responseBodyString: %s", responseBodyString))

                // Parsed only when the status checks below pass, as a redirect or error page may not be JSON
                val apiResponse by lazy { GsonBuilder()
                        .create()
                        .fromJson(responseBodyString, ApiResponse::class.java) }

                // A 302 reaches this check only because the client has redirect following turned
                // off; the response is closed before throwing so its connection is released.
                if (response.code() == HttpURLConnection.HTTP_MOVED_TEMP) {
                    Logger.i(TAG, String.format("Error: %s", responseBodyString))
                    response.close()
                    throw RedirectException()
                } else if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR || response.code() == HttpURLConnection.HTTP_UNAVAILABLE) {
                    // 500 and 503 are treated like a redirect, so run() sees a RedirectException
                    // and logs in again before retrying.
                    response.close()
                    throw RedirectException()
                } else if (apiResponse != null && apiResponse.error) {
                    // Reached only for responses other than 302, 500 and 503 whose JSON body has
                    // error set; the call itself still succeeds, and the message goes to bus
                    // subscribers as an ApiErrorEvent.
                    Logger.i(TAG, String.format("Error: %s", apiResponse))
                    // Show the errors to the user.
                    BusProvider.post(ApiErrorEvent(apiResponse.errorMessage))

                } else {
                    // Responses without an error only log their headers.
                    Logger.i(TAG, String.format("headerNames: %s", response.headers()?.names()?.size))
                    for (headerName in response.headers().names()) {
                        // values() returns every value of a repeated header, such as several
                        // Set-Cookie lines, and each is logged separately.
                        for (headerValue in response.headers().values(headerName)) {
                            // Session cookies are not written to the log
                            val loggedValue = if (headerName.equals(SESSION_COOKIE_HEADER, ignoreCase = true)) "<redacted>" else headerValue
                            Logger.i(TAG, String.format("headerName: %s headerValue: %s", headerName, loggedValue))
                        }
                    }

                }
            }
        }


        /**
         * Wraps an API call: on a listed failure it logs in again with stored credentials, then
         * retry() resubscribes to the same Observable returned by the single body() call, and
         * results are delivered on the Android main thread.
         */
        fun <T> run(body: () -> Observable<ApiResponse<T>>): Observable<ApiResponse<T>> {
            val startTime = System.currentTimeMillis()
            // Keyed by the lambda's toString(); a second run() with a key already present
            // overwrites the earlier start time.
            callStartTimes.put(body.toString(), startTime)
            return body().doOnError {
                // Milliseconds since run() was called, e.g. started at 1000 and failed at 1450
                // gives 450; retries keep the same start time.
                val timeAfter = System.currentTimeMillis() - startTime
                Logger.i(TAG, String.format("doOnError:%s, timeAfter: %s, body: %s,", it, timeAfter, body))

                // Only HTTP status errors, redirect or server errors from ForbiddenInterceptor,
                // and dropped or timed-out connections trigger a new login, while every error type
                // is still retried.
                if (it is HttpException
                        || it is RedirectException
                        || it is EOFException
                        || it is SocketTimeoutException
                        || it is SocketException) {
                    // Need to get the last valid session and login.
                    val userName = MyPreferences.getUserName()
                    val password = MyPreferences.getPassword()
                    if (userName != null) {

                        // Blocks the thread delivering the error until login emits, which happens
                        // before the switch to the main thread; a stored user name is assumed to
                        // come with a stored password, as !! throws otherwise.
                        endpoints.login(userName, password!!)
                                .toBlocking()
                                .first()
                    }
                }

            }.retry(NUMBER_OF_ERROR_RETRIES).observeOn(AndroidSchedulers.mainThread())
        }
    }

}
