/*
 * Fetches one page of the user's notifications from the server on a background thread, turns each
 * notification into display text, and hands the result to the home screen. The `offset`/`count`
 * GET sends cookies from the shared API cookie store; a 302 reply triggers a blocking re-login
 * with stored credentials and one repeat of the request. The JSON `data` object is mapped by
 * Jackson into a `Notification`, whose beans then get a plain message and a styled `Spanned`
 * message built from string resources. `doInBackground` wraps either the result (code 0) or any
 * thrown exception (code 1) in a `Response`, and `onPostExecute` posts it on the event bus.
 * `currentRequestMethod` and `iterationCount` are instance state shared by `doGet`, `doPost` and
 * `handleResponse`.
 */
package com.cyvotor.android.notifications;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyvotor.android.FCApp;
import com.cyvotor.android.analytics.EventDetails;
import com.cyvotor.android.analytics.EventName;
import com.cyvotor.android.analytics.EventProperty;
import com.cyvotor.android.api.QualeVioApi;
import com.cyvotor.android.api.model.Author;
import com.cyvotor.android.api.model.Login;
import com.cyvotor.android.api.model.Notification;
import com.cyvotor.android.api.model.NotificationBean;
import com.cyvotor.android.api.model.NotificationType;
import com.cyvotor.android.api.model.Response;
import com.cyvotor.android.events.NotificationEvent;
import com.cyvotor.android.helper.BusProvider;
import com.cyvotor.android.helper.ConfigHelper;
import com.cyvotor.android.helper.MyPreferences;
import com.cyvotor.android.home.HomeActivity;
import com.cyvotor.android.library.R;
import com.cyvotor.android.notifications.adapter.NotificationAdapter;
import com.cyvotor.android.notifications.restclient.RestClient;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String varargs are not read; the page is chosen by the constructor's `index` and `count`,
 * and the result is always a `Response` wrapper rather than a thrown exception.
 */
public class NotificationAsyntask extends AsyncTask<String, Void, Response<Notification>> {

    /**
     * Set by `doGet` or `doPost` before the request, so that `handleResponse` repeats a request
     * after re-login with the same verb.
     */
    private RestClient.RequestMethod currentRequestMethod;
    /**
     * Incremented on every loop pass of `doGet` and `doPost` and not reset between calls on the
     * same instance.
     */
    private int iterationCount = 0;
    /**
     * The loops continue only while `iterationCount` is below this. The first pass already makes
     * the counter 1, so each do-while body runs once per call.
     */
    private static final int MAX_ITERATION_COUNT = 1;
    int index;
    private boolean showDialogue;
    int count;
    /**
     * Needed for the string resources in `formatNotifications` and for the `HomeActivity` check in
     * `onPostExecute`. The no-argument constructor leaves it null, so that instance fails as soon
     * as a notification is formatted.
     */
    private Context context;
    public NotificationAsyntask(Context context,int index,int count,boolean isShowDialog) {
        this.context=context;
        this.index=index;
        this.count=count;

    }
    public NotificationAsyntask()
    {

    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Response<Notification> doInBackground(String... arg0) {
        Response<Notification> response=null;
        Notification mNotifications;
        try {

            mNotifications= getNotificiationList(index,count);
            // Code 0 marks success; the parsed and formatted `Notification` travels as the result.
            response = new Response<Notification>(0);
            response.setResult(mNotifications);

            // Logs how many notifications were loaded, counting 0 when the object or its list is
            // null.
            FCApp.Companion.getAnalyticsManager().logEvent(new EventDetails(EventName.LOADED_NOTIFICATIONS)
                    .withProperties(EventProperty.Companion.getLoadedNotificationsProperties(mNotifications != null && mNotifications.getNotifications() != null ? mNotifications.getNotifications().size() : 0)));

        } catch (Exception ce) {
            // Network, parse, resource and number-format failures all land here as code 1 carrying
            // the exception, so callers never see a thrown error.
            response = new Response<Notification>(1, ce);
        }
        return response;
    }

    public Notification getNotificiationList(int index, int count) throws ParseException, RestException, JSONException, JsonParseException, JsonMappingException, IOException
    {

        Notification notification;

        String url = ConfigHelper.Companion.getBaseUrl() + "/api/notifications";
        RestClient restClient = new RestClient(url);
        // `index` is sent as the server's `offset`, so paging is by item position, not page
        // number.
        restClient.addParam("offset", String.valueOf(index));
        restClient.addParam("count", String.valueOf(count));

        // The GET attaches the session cookies and may re-login on 302; only after it returns is
        // the response body available for parsing.
        doGet(restClient, true);
        notification = parseNotification(restClient.getResponse());
        formatNotifications(notification.getNotifications(),notification.getNotificationsCount());

        return notification;
    }

    private void setCookie(RestClient restClient) {
        // Uses the same cookie store as the API client, so a login made through `QualeVioApi` also
        // authenticates this request.
        List<HttpCookie> cookies= QualeVioApi.Companion.getCookiesStore().getCookies();
        for (HttpCookie  cookie:cookies) {
            restClient.resetHeader("Cookie", cookie.getName() + "=" + cookie.getValue());

        }
    }

    private void formatNotifications(List<NotificationBean> notificationsList,int notificationsCount) {


        // A null list is skipped silently; the `Notification` is still returned with nothing
        // formatted.
        if (notificationsList != null) {
            for (NotificationBean notification : notificationsList) {
                String type = null;
                String typeText = "";

                // Types are matched by case-insensitive name. `type` is the action phrase and
                // `typeText` the object phrase; an unmatched type leaves `type` null and
                // `typeText` empty.
                if (notification.getType().toString().equalsIgnoreCase(NotificationType.CONTENT.toString())) {
                    type = context.getResources().getString(R.string.notification_content);
                    typeText=context.getResources().getString(R.string.the_post_string);
                } else if (notification.getType().toString().equalsIgnoreCase(NotificationType.CONTENT_COMMENT.toString())) {
                    type = context.getResources().getString(R.string.notification_content_comment);
                    typeText=context.getResources().getString(R.string.to_the_post_string);
                } else if (notification.getType().toString().equalsIgnoreCase(NotificationType.CONTENT_COMMENT_LIKE.toString())) {
                    // A comment like reuses the content-like phrase but adds no object phrase.
                    type = context.getResources().getString(R.string.notification_content_like);
                } else if (notification.getType().toString().equalsIgnoreCase(NotificationType.CONTENT_LIKE.toString())) {
                    type = context.getResources().getString(R.string.notification_content_like);
                    typeText=context.getResources().getString(R.string.the_post_string);
                } else if (notification.getType().toString().equalsIgnoreCase(NotificationType.CONTENT_RATING.toString())) {
                    type = context.getResources().getString(R.string.notification_content_rating);
                    typeText=context.getResources().getString(R.string.the_post_string);
                } else if (notification.getType().toString().equalsIgnoreCase(NotificationType.CONTENT_UPLOAD.toString())) {
                    type = context.getResources().getString(R.string.notification_content_upload);
                } else if (notification.getType().toString().equalsIgnoreCase(NotificationType.UPLOADED_FILE_COMMENT.toString())) {
                    type = context.getResources().getString(R.string.notification_content_uploaded_file_comment);
                    typeText=context.getResources().getString(R.string.to_the_file_string);
                } else if (notification.getType().toString().equalsIgnoreCase(NotificationType.UPLOADED_FILE_COMMENT_LIKE.toString())) {
                    type = context.getResources().getString(R.string.notification_content_uploaded_file_comment_like);
                } else if (notification.getType().toString().equalsIgnoreCase(NotificationType.UPLOADED_FILE_LIKE.toString())) {
                    type = context.getResources().getString(R.string.notification_content_uploaded_file_like);
                } else if (notification.getType().toString().equalsIgnoreCase(NotificationType.UPLOADED_FILE_RATING.toString())) {
                    type = context.getResources().getString(R.string.notification_content_uploaded_file_rating);
                }else if (notification.getType().toString().equalsIgnoreCase(NotificationType.UNLOCK_GEO_LOCATION.toString())) {
                    type = context.getResources().getString(R.string.notification_content_unlocked);
                }
                // With no action user or username the text starts with an empty name and then a
                // space.
                String user="";
                if(notification.getActionUser()!=null && notification.getActionUser().getUsername()!=null)
                {
                    user=notification.getActionUser().getUsername();
                }
                // The action date is read as epoch milliseconds through its string form; a null
                // date becomes "null", fails `parseLong`, and fails the whole load.
                Date postDate = new Date(Long.parseLong(notification.getActionDate() + ""));
                // Reward authorizations get a fixed message and no spannable text.
                if(notification.getType().toString().equalsIgnoreCase(NotificationType.QUEST_REWARD_AUTHORIZATION.toString())) {
                    String notificationText = FCApp.Companion.getApplication().getString(R.string.notifications_unlocked_reward);
                    notification.setMessage(notificationText);
                }
                else
                {
                    String notificationText;
                    if ( notification.getAttachment() == null ) {
                        String contentModuleTitle;
                        // Only geo-location unlocks show the module title; every other type shows
                        // the content title.
                        if(notification.getType() == NotificationType.UNLOCK_GEO_LOCATION) {
                            contentModuleTitle = notification.getContentModuleTitle();
                        }
                        else {
                            contentModuleTitle = notification.getContentTitle();
                        }
                        // For example, user "ann", type "liked", typeText "the post" and title
                        // "Trip" give "ann liked the post Trip", 23 characters.
                        notificationText = user + " " + type + " " +typeText+" "+ contentModuleTitle;

                        SpannableStringBuilder spannable = new SpannableStringBuilder( notificationText );

                        // Bold covers exactly the trailing title, start = total length minus title
                        // length; in the example that is 23 - 4 = 19 to 23, so a null title throws
                        // here.
                        spannable.setSpan( new StyleSpan(Typeface.BOLD), notificationText.length() - contentModuleTitle.length(), notificationText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

                        String date = NotificationAdapter.dateToString( postDate, null );
                        // Appending after the main text keeps the bold span where it is; the date
                        // goes on its own line.
                        spannable.append("\n" + date);
                        // Both date spans start at length minus date length, so they cover only
                        // the date and leave the line break unstyled; 0.75 shrinks it to three
                        // quarters of the text size.
                        spannable.setSpan( new RelativeSizeSpan(0.75f), spannable.length() - date.length(), spannable.length(), 0 );
                        spannable.setSpan( new ForegroundColorSpan(Color.parseColor("#FF999999")), spannable.length() - date.length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

                        notification.setSpanableMessage( spannable );
                    } else {
                        // With an attachment its title takes the place of the content title and
                        // receives the bold span.
                        notificationText = user + " " + type + typeText+" "+ notification.getAttachment().getTitle();

                        SpannableStringBuilder spannable = new SpannableStringBuilder( notificationText );

                        spannable.setSpan( new StyleSpan(Typeface.BOLD), notificationText.length() - notification.getAttachment().getTitle().length(), notificationText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

                        String date = NotificationAdapter.dateToString( postDate, null );
                        spannable.append(System.lineSeparator() + date);
                        spannable.setSpan( new RelativeSizeSpan(0.75f), spannable.length() - date.length(), spannable.length(), 0 );
                        spannable.setSpan( new ForegroundColorSpan(Color.parseColor("#FF999999")), spannable.length() - date.length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

                        notification.setSpanableMessage( spannable );
                    }
                    // The plain message holds the same text as the spannable but without the
                    // appended date.
                    notification.setMessage(notificationText);
                }
            }

        }
    }

    public void doGet(RestClient restClient,boolean isAddCookie)
            throws RestException,UnsupportedEncodingException {
        // When false the request is sent with whatever headers the caller already set.
        if (isAddCookie)
        {
            setCookie(restClient);
        }
        currentRequestMethod = RestClient.RequestMethod.GET;
        boolean isShouldRetry;
        RestException retryException;
        // Each pass sends the request and lets `handleResponse` re-login and repeat it if the
        // server answered 302.
        do {
            iterationCount++;
            restClient.execute(currentRequestMethod);
            isShouldRetry = false;
            retryException = null;
            handleResponse(restClient);
        } while (isShouldRetry && iterationCount < MAX_ITERATION_COUNT);

        if (isShouldRetry) {
            throw new RestException(retryException.getHttpStatusCode(), retryException.getMessage());
        }

    }

    // A 302 means the session expired: log in again and repeat the request.
    private void handleResponse(RestClient restClient)
            throws UnsupportedEncodingException,RestException {
        // The repeated request's response code is not checked again, so a second 302 is left as
        // the final response.
        if (restClient.getResponseCode() == 302) {
            // Any login failure surfaces as a `RestException` with code 302 and stops the request.
            handleSessionExpiry();
            // The cookies are reapplied after login so the repeat carries the new session.
            setCookie(restClient);
            restClient.execute(currentRequestMethod);
        }

    }

    private void handleSessionExpiry() throws RestException {
        context.getResources().getString(R.string.encrypt_key);
        try {
            // Credentials come from stored preferences; the login call blocks until its first
            // emission, which is why this must run off the main thread.
            String userId = MyPreferences.Companion.getUserName();
            String password = MyPreferences.Companion.getPassword();
            QualeVioApi.Companion.getEndpoints().login(userId, password).toBlocking().first();
        } catch (Exception e) {
            throw new RestException(302, "Session expired");
        }
    }

    /**
     * A null or missing `data` yields an empty `Login` with no user. A present `data` must contain
     * a `user` object or `getJSONObject` throws `JSONException`.
     */
    public static Login parseLogin(String response)
            throws JSONException, JsonParseException,
            IOException {

        ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        JsonParser jp;
        JSONObject jsonObject = new JSONObject(response);
        String errorMessage = null;
        if (jsonObject.has("errorMessage")) {
            errorMessage = jsonObject.getString("errorMessage");
        }
        Login loginBean = new Login();
        if (!jsonObject.isNull("data")) {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            JSONObject userObject = dataObject.getJSONObject("user");
            jp = jf.createJsonParser(userObject.toString());
            // Only the `user` object is handed to Jackson, so other fields of `data` are ignored.
            Author user = objectMapper.readValue(jp, Author.class);
            loginBean.setUser(user);
        }

        return loginBean;
    }

    public void doPost(RestClient restClient,boolean isAddCookie)
            throws RestException,UnsupportedEncodingException  {

        if (isAddCookie)
        {
            setCookie(restClient);
        }
        currentRequestMethod = RestClient.RequestMethod.POST;
        boolean isShouldRetry;
        RestException retryException;
        do {
            try
            {
                iterationCount++;
                restClient.execute(currentRequestMethod);
                isShouldRetry = false;
                retryException = null;
                handleResponse(restClient);
            }
            catch(RestException exception)
            {
                // Codes 1000 and 1026 are treated as retryable and saved; any other
                // `RestException` is rethrown with the same code and message.
                if(exception.getHttpStatusCode() == 1000 || exception.getHttpStatusCode() == 1026) {
                    isShouldRetry = true;
                    retryException = exception;
                } else {
                    throw new RestException(exception.getHttpStatusCode(), exception.getMessage());
                }
            }
            handleResponse(restClient);
        } while (isShouldRetry && iterationCount < MAX_ITERATION_COUNT);

        // For example, a first pass throwing code 1000 sets the retry flag, the loop check `1 < 1`
        // fails, and the saved code-1000 exception is thrown here.
        if (isShouldRetry) {
            throw new RestException(retryException.getHttpStatusCode(), retryException.getMessage());
        }

    }

    public static Notification parseNotification(String response)
            throws JSONException, JsonParseException,
            JsonMappingException, IOException {

        ObjectMapper objectMapper = new ObjectMapper();
        JsonFactory jf = new JsonFactory();
        JsonParser jp;
        JSONObject jsonObject = new JSONObject(response);
        Notification notification;
        // `isNull` is true both for a missing `data` key and for JSON null, and either case gives
        // an empty `Notification`.
        if (jsonObject.isNull("data")) {
            notification = new Notification();
        } else {
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // Only the `data` object is mapped, so the top-level envelope fields never reach
            // `Notification`.
            jp = jf.createJsonParser(dataObject.toString());
            notification = objectMapper.readValue(jp, Notification.class);
        }

        return notification;
    }

    @Override
    protected void onPostExecute(Response<Notification> result) {
        // The bus post happens only when the task was started from `HomeActivity`; error responses
        // with code 1 are posted too, so subscribers must check the code.
        if(context instanceof HomeActivity) {
            BusProvider.Companion.post(new NotificationEvent(result));
        }

    }


}
