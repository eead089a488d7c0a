/*
 * Lets the user type a subject and a message, then sends them on a worker thread. A click disables
 * the button and shows progress, and SendMessageTask posts the form through
 * MessagesAsynTask.executeWithSession. Its onPostExecute hands any exception back to onMessageSent
 * on the main thread. Success notifies listeners over the bus, sets RESULT_OK and closes the
 * screen; failure enables the button again and shows an alert. The presenter is created and
 * started in onCreate and handed to the base activity through getPresenter.
 */
package com.cyvotor.android.messaging_center;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cyvotor.android.base.BaseActivity;
import com.cyvotor.android.base.presenter.BasePresenter;
import com.cyvotor.android.base.view.BaseView;
import com.cyvotor.android.helper.BusProvider;
import com.cyvotor.android.helper.ConfigHelper;
import com.cyvotor.android.helper.Logger;
import com.cyvotor.android.library.R;
import com.cyvotor.android.notifications.RestException;
import com.cyvotor.android.notifications.restclient.RestClient;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONObject;

/**
 * Writes a message to the moderators (POST /api/messages/send). A reply arrives with the thread's
 * subject filled in. Once sent, a MessagesAsynTaskEvent tells the message center to reload.
 */
public class MessageComposerActivity extends BaseActivity implements BaseView {

    /**
     * Static so that the static nested SendMessageTask can log with it.
     */
    private static String TAG = "MessageComposerActivity";

    EditText subjectEditText;
    EditText messageEditText;
    Button sendMessageButton;
    AVLoadingIndicatorView sendProgressBar;

    MessagingCenterPresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_composer);

        mPresenter = new MessagingCenterPresenter(this);
        mPresenter.onCreate(savedInstanceState);

        subjectEditText = (EditText) findViewById(R.id.subject_edittext);
        messageEditText = (EditText) findViewById(R.id.message_edittext);
        sendMessageButton = (Button) findViewById(R.id.send_message_button);
        sendProgressBar = (AVLoadingIndicatorView) findViewById(R.id.send_progressbar);

        // The optional "subject" extra prefills the field for a reply; without it the field keeps
        // its layout default.
        String subject = getIntent().getStringExtra("subject");
        if (subject != null) {
            subjectEditText.setText(subject);
        }

        InstrumentationCallbacks.setOnClickListenerCalled(sendMessageButton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling the button before the task starts stops a second tap from sending the
                // same message again while the request runs; onMessageSent enables it again only
                // on failure.
                sendMessageButton.setEnabled(false);
                sendProgressBar.setVisibility(View.VISIBLE);
                // The texts are read here on the main thread and passed in, so the worker never
                // touches the views; empty fields are sent as empty strings.
                new SendMessageTask(MessageComposerActivity.this, subjectEditText.getText().toString(), messageEditText.getText().toString()).execute();
            }
        });
    }

    /**
     * A null error means the message was stored.
     */
    void onMessageSent(Exception error) {
        // The progress bar hides on both outcomes.
        sendProgressBar.setVisibility(View.GONE);
        if (error == null) {
            BusProvider.Companion.post(new MessagesAsynTaskEvent(true));
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            error.printStackTrace();
            sendMessageButton.setEnabled(true);
            // A RestException with status 500 carries the server's own errorMessage, from either
            // the error flag in the answer or RestClient's handling of a 500, so it is shown as
            // is. Any other failure, such as status 0 for no connection or 302 for a lost session,
            // gets the generic application error text.
            String message = (error instanceof RestException && ((RestException) error).getHttpStatusCode() == 500) ? error.getMessage() : getString(R.string.application_error_msg);
            showAlertDialog(getString(R.string.dialog_alert_title), message);
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return mPresenter;
    }

    /**
     * Static nested task: the activity to report to and the texts captured at click time are
     * passed in explicitly.
     */
    private static class SendMessageTask extends AsyncTask<String, Void, Exception> {

        private final MessageComposerActivity activity;
        private final String subject;
        private final String message;

        SendMessageTask(MessageComposerActivity activity, String subject, String message) {
            this.activity = activity;
            this.subject = subject;
            this.message = message;
        }

        @Override
        protected Exception doInBackground(String... params) {
            try {
                RestClient restClient = new RestClient(ConfigHelper.Companion.getBaseUrl() + "/api/messages/send");
                restClient.addParam("subject", subject);
                restClient.addParam("message", message);
                MessagesAsynTask.executeWithSession(restClient, RestClient.RequestMethod.POST);
                JSONObject answer = new JSONObject(restClient.getResponse());
                // The server can answer with a success status yet flag a failure in the body; that
                // case becomes a RestException with status 500, so onMessageSent shows its
                // errorMessage.
                if (answer.optBoolean("error")) {
                    throw new RestException(500, answer.optString("errorMessage"));
                }
                Logger.Companion.i(TAG, "message sent");
                return null;
            } catch (Exception e) {
                // Every failure, whether network, session, JSON or server flag, is returned rather
                // than thrown, because the result of doInBackground is what reaches onPostExecute
                // on the main thread.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception error) {
            // Runs on the main thread, so onMessageSent may touch views.
            activity.onMessageSent(error);
        }
    }
}
