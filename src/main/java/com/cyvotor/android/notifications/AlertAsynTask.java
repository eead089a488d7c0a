/*
 * Fetches the alert counters on a worker thread, with the stored session cookies, and logs the new
 * notifications count on the main thread. A missing data object or field yields 0, and any failure
 * yields null, which onPostExecute logs as is.
 */
package com.cyvotor.android.notifications;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvotor.android.api.QualeVioApi;
import com.cyvotor.android.helper.ConfigHelper;
import com.cyvotor.android.helper.Logger;
import com.cyvotor.android.notifications.restclient.RestClient;

import org.json.JSONObject;

import java.net.HttpCookie;
import java.util.List;

/**
 * Asks the server for the alert counters (GET /api/alert) while the notifications screen opens and
 * logs the number of new notifications. The home screen shows the badge from the same call.
 */
public class AlertAsynTask extends AsyncTask<String, Void, Integer> {

    private static final String TAG = "AlertAsynTask";

    public AlertAsynTask(Context context, boolean isShowDialog, boolean isShowAlert) {
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            RestClient restClient = new RestClient(ConfigHelper.Companion.getBaseUrl() + "/api/alert");
            List<HttpCookie> cookies = QualeVioApi.Companion.getCookiesStore().getCookies();
            for (HttpCookie cookie : cookies) {
                // resetHeader keeps one entry per cookie name, so all cookies go out together in a
                // single header.
                restClient.resetHeader("Cookie", cookie.getName() + "=" + cookie.getValue());
            }
            // An expired session gets no retry here. A 302 passes RestClient without throwing and
            // its body goes to the JSON parser; if that body is not a JSON object, the catch
            // returns null.
            restClient.execute(RestClient.RequestMethod.GET);
            JSONObject data = new JSONObject(restClient.getResponse()).optJSONObject("data");
            return data != null ? data.optInt("newNotificationsCount", 0) : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Integer newNotificationsCount) {
        Logger.Companion.i(TAG, "newNotificationsCount: " + newNotificationsCount);
    }
}
