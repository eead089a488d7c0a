/*
 * Loads the user's message thread on a worker thread and posts the outcome as a MessageListEvent.
 * It also supplies the session-aware request helper that the composer uses. doInBackground sends
 * the cookies from the QualeVioApi store and retries once after a fresh login when the server
 * answers 302. It then parses the data.messages array with Jackson. A failure becomes a Response
 * built with 1 and the exception, and success becomes one built with 0 and the list, so
 * subscribers get an event for both outcomes.
 */
package com.cyvotor.android.messaging_center;

import android.app.Activity;
import android.os.AsyncTask;

import com.cyvotor.android.api.MessageBean;
import com.cyvotor.android.api.QualeVioApi;
import com.cyvotor.android.api.model.Response;
import com.cyvotor.android.helper.BusProvider;
import com.cyvotor.android.helper.ConfigHelper;
import com.cyvotor.android.helper.Logger;
import com.cyvotor.android.helper.MyPreferences;
import com.cyvotor.android.notifications.RestException;
import com.cyvotor.android.notifications.restclient.RestClient;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the user's support message thread (GET /api/messages) off the main thread and posts it to
 * the bus as a MessageListEvent.
 */
public class MessagesAsynTask extends AsyncTask<String, Void, Response<List<MessageBean>>> {

    private static final String TAG = "MessagesAsynTask";

    public MessagesAsynTask(Activity activity) {
    }

    @Override
    protected Response<List<MessageBean>> doInBackground(String... params) {
        Response<List<MessageBean>> response;
        try {
            RestClient restClient = new RestClient(ConfigHelper.Companion.getBaseUrl() + "/api/messages");
            executeWithSession(restClient, RestClient.RequestMethod.GET);
            // The try path builds the Response with 0 and the catch path with 1, so subscribers
            // tell the two apart through the Response.
            response = new Response<List<MessageBean>>(0);
            response.setResult(parseMessages(restClient.getResponse()));
        } catch (Exception e) {
            response = new Response<List<MessageBean>>(1, e);
        }
        return response;
    }

    @Override
    protected void onPostExecute(Response<List<MessageBean>> result) {
        // Posted from onPostExecute, which runs on the main thread.
        BusProvider.Companion.post(new MessageListEvent(result));
    }

    /**
     * Sends the session cookies with the request. A 302 means the session expired: the stored
     * user logs in again and the request is repeated once.
     */
    static void executeWithSession(RestClient restClient, RestClient.RequestMethod method) throws RestException, UnsupportedEncodingException {
        setCookie(restClient);
        restClient.execute(method);
        if (restClient.getResponseCode() == 302) {
            Logger.Companion.i(TAG, "session expired, logging in again");
            try {
                // The login is awaited with toBlocking, so the retry below starts only after it
                // has finished; the cookies are read from the store again for that retry.
                QualeVioApi.Companion.getEndpoints().login(MyPreferences.Companion.getUserName(), MyPreferences.Companion.getPassword()).toBlocking().first();
            } catch (Exception e) {
                // A failed login is reported as a 302 RestException, the same as a session that
                // stays expired.
                throw new RestException(302, "Session expired");
            }
            setCookie(restClient);
            restClient.execute(method);
            // Only one retry: a second 302 gives up instead of logging in again.
            if (restClient.getResponseCode() == 302) {
                throw new RestException(302, "Session expired");
            }
        }
    }

    private static void setCookie(RestClient restClient) {
        List<HttpCookie> cookies = QualeVioApi.Companion.getCookiesStore().getCookies();
        for (HttpCookie cookie : cookies) {
            // resetHeader keys Cookie values by cookie name, so every cookie in the store is kept
            // and joined into one header at execute. Calling setCookie again before the retry
            // replaces the values for the same names.
            restClient.resetHeader("Cookie", cookie.getName() + "=" + cookie.getValue());
        }
    }

    /**
     * A missing or null "data" or list gives an empty thread.
     */
    private static List<MessageBean> parseMessages(String response) throws Exception {
        JSONObject data = new JSONObject(response).optJSONObject("data");
        JSONArray messages = data != null ? data.optJSONArray("messages") : null;
        if (messages == null) {
            return new ArrayList<MessageBean>();
        }
        // The array is serialised again and mapped with Jackson, so every message object has to
        // fit MessageBean's mapping or the whole load ends in the error Response.
        return new ObjectMapper().readValue(messages.toString(), new TypeReference<List<MessageBean>>() { });
    }
}
