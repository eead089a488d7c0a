/*
 * Shows the support message thread and lets the user open the message composer. onCreate finds the
 * views, starts a MessagesAsynTask, hooks up three composer buttons and registers the activity on
 * the Otto bus. The list is drawn only when onMessagesTaskComplete receives a MessageListEvent. On
 * success it sorts the messages newest first and inflates one row per message through
 * createCellForMessage; otherwise it shows the empty layout, and failures first go through
 * handleError. A MessagesAsynTaskEvent reporting a sent message clears the rows and reloads. The
 * messages field is shared by the result handler and the reply button, so reply depends on an
 * earlier successful, non-empty load.
 */
package com.cyvotor.android.messaging_center;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cyvotor.android.FCApp;
import com.cyvotor.android.analytics.EventDetails;
import com.cyvotor.android.analytics.EventName;
import com.cyvotor.android.api.QualeVioApi;
import com.cyvotor.android.api.MessageBean;
import com.cyvotor.android.api.model.Response;
import com.cyvotor.android.base.BaseActivity;
import com.cyvotor.android.base.presenter.BasePresenter;
import com.cyvotor.android.base.view.BaseView;
import com.cyvotor.android.helper.BusProvider;
import com.cyvotor.android.helper.ConfigHelper;
import com.cyvotor.android.home.HomeActivity;
import com.cyvotor.android.library.R;
import com.cyvotor.android.notifications.RestException;
import com.cyvotor.android.notifications.ThinkPassengerConstants;
import com.cyvotor.android.notifications.adapter.NotificationAdapter;
import com.squareup.otto.Subscribe;
import com.wang.avi.AVLoadingIndicatorView;

import java.net.HttpCookie;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MessageCenterActivity extends BaseActivity implements BaseView {

    /**
     * Used as the log tag in openFile.
     */
    private static String TAG = "MessageCenterActivity";

    /**
     * Request code for each launch of MessageComposerActivity from the three buttons.
     */
    public static final int REQUEST_CODE_SEND_MESSAGE = 1;

    ScrollView messageCenterScrollView;
    LinearLayout messagesLayout;
    /**
     * Null until the first successful response; replaced on every result and sorted newest first
     * before any row is drawn.
     */
    List<MessageBean> messages;
    Button replyMessageButton;
    Button newMessageButton;
    Button createNewMessageButton;
    FrameLayout messagesEmptyLayout;
    LinearLayout messagesParentLayout;

    AVLoadingIndicatorView progressBar;

    MessagingCenterPresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);

        mPresenter = new MessagingCenterPresenter(this);
        mPresenter.onCreate(savedInstanceState);

        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressBar);

        // When hosted in HomeActivity, shows that activity's action bar with the support title and
        // hides its back button.
        if (this.getBaseActivity() instanceof HomeActivity) {
            ((HomeActivity)this.getBaseActivity()).getMPresenter().setShowActionBar(true);
            ((HomeActivity)this.getBaseActivity()).getMPresenter().setActionBarTitle(this.getString(R.string.messaging_support_title));
            ((HomeActivity)this.getBaseActivity()).getMPresenter().setShowActionBarBackButton(false);
        }

        messageCenterScrollView = (ScrollView) findViewById(R.id.message_center_scrollview);
        messagesLayout = (LinearLayout) findViewById(R.id.messages_layout);
        replyMessageButton = (Button) findViewById(R.id.reply_message_button);
        newMessageButton = (Button) findViewById(R.id.new_message_button);
        createNewMessageButton = (Button) findViewById(R.id.create_new_message_button);
        messagesEmptyLayout = (FrameLayout) findViewById(R.id.messages_empty_layout);
        messagesParentLayout = (LinearLayout) findViewById(R.id.messages_parent_layout);

        // retrieve messages
        MessagesAsynTask asynTask = new MessagesAsynTask(getBaseActivity());
        // Only starts loading; nothing is displayed until onMessagesTaskComplete gets its event.
        asynTask.execute();

        // message composer activity
        InstrumentationCallbacks.setOnClickListenerCalled(replyMessageButton, new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // After the newest-first sort, the last element is the oldest message. For post
                // dates 300, 100 and 200, the order becomes 300, 200, 100, and the reply reuses
                // the subject of the message dated 100. messages must be loaded and non-empty when
                // this runs.
                MessageBean message = messages.get(messages.size()-1);
                String subject = message.getSubject();
                Intent intent = new Intent(getBaseActivity(), MessageComposerActivity.class);
                intent.putExtra("subject", subject);
                startActivityForResult(intent, REQUEST_CODE_SEND_MESSAGE);
            }
        });

        // message composer activity
        InstrumentationCallbacks.setOnClickListenerCalled(newMessageButton, new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), MessageComposerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SEND_MESSAGE);
            }
        });
        InstrumentationCallbacks.setOnClickListenerCalled(createNewMessageButton, new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), MessageComposerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SEND_MESSAGE);
            }
        });
        // Bus subscriber methods receive events only after this registration; onDestroy undoes it.
        BusProvider.Companion.register(this);

        FCApp.Companion.getAnalyticsManager().logEvent(new EventDetails(EventName.COMMUNITY_SUPPORT_VIEW));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the bus from delivering events to an activity that has been destroyed.
        BusProvider.Companion.unregister(this);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Subscribe
    public void onMessagesTaskComplete(MessageListEvent messageListEvent){

        Response<List<MessageBean>> response = messageListEvent.getResponse();

        if (response.isSuccess()) {

            messages = response.getResult();

            if (messages != null && messages.size() > 0) {
                // order the messages by the date
                Collections.sort(messages, new Comparator<MessageBean>() {
                    @Override
                    public int compare(MessageBean messageBean, MessageBean t1) {
                        // Multiplying compareTo by -1 reverses the order, giving descending post
                        // dates. Comparing 100 with 200 gives a negative result, which becomes
                        // positive, so the message dated 200 is placed first.
                        return messageBean.getPostDate().compareTo(t1.getPostDate()) * -1;
                    }
                });

                // display the messages
                messagesParentLayout.setVisibility(View.VISIBLE);
                messagesEmptyLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                // Rows are appended without clearing first; the refresh handler removes the old
                // rows before reloading, so they are not duplicated.
                for (int i = 0; i < messages.size(); i++) {
                    MessageBean m = messages.get(i);
                    messagesLayout.addView(createCellForMessage(m));
                }
            }
            else{
                // A successful response with a null or empty list is shown the same way as a
                // failure, minus the alert.
                messagesParentLayout.setVisibility(View.GONE);
                messagesEmptyLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        } else {
            handleError(response.getThrowable());
            messagesParentLayout.setVisibility(View.GONE);
            messagesEmptyLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a failure to a reaction. Codes 1000, 1026 and 1025 show nothing. Code 302 returns to
     * HomeActivity marked as session expired. Below 200 shows the generic server error, and 500
     * shows the exception's own message. Any other code, a non-RestException or a null throwable
     * shows the application error. For example, 404 gives the application error and 150 the server
     * error.
     */
    public void handleError(final Throwable throwable){
        if(throwable != null) {
            throwable.printStackTrace();
            if (throwable instanceof RestException) {
                if (1000 == ((RestException) throwable).getHttpStatusCode()
                        || 1026 == ((RestException) throwable).getHttpStatusCode()
                        || 1025 == ((RestException) throwable).getHttpStatusCode()) {
                    // these errors show no alert
                } else if (302 == ((RestException) throwable).getHttpStatusCode()){
                    Intent homeIntent = new Intent(getBaseActivity(), HomeActivity.class);
                    // CLEAR_TOP together with SINGLE_TOP reuses an existing HomeActivity in the
                    // task and finishes the activities above it, delivering this intent to it
                    // instead of creating a new instance.
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    homeIntent.putExtra(ThinkPassengerConstants.INTENT_ACTION, ThinkPassengerConstants.INTENT_EXTRA_SESSION_EXPIRED);
                    startActivity(homeIntent);
                } else if (200 > ((RestException) throwable).getHttpStatusCode()) {
                    showAlert(getResources().getString(R.string.server_error_txt), getResources().getString(R.string.server_error_msg), getResources().getString(R.string.ok_txt));
                } else if (500 == ((RestException) throwable).getHttpStatusCode()) {
                    showAlert(getResources().getString(R.string.server_error_txt), ((RestException) throwable).getMessage(), getResources().getString(R.string.ok_txt));
                } else {
                    showAlert(getResources().getString(R.string.application_error_txt), getResources().getString(R.string.application_error_msg), getResources().getString(R.string.ok_txt));
                }
            } else {
                showAlert(getResources().getString(R.string.application_error_txt), getResources().getString(R.string.application_error_msg), getResources().getString(R.string.ok_txt));
            }
        }else{
            showAlert(getResources().getString(R.string.application_error_txt), getResources().getString(R.string.application_error_msg), getResources().getString(R.string.ok_txt));
        }

    }

    /**
     * Builds a non-cancelable dialog with one button that only closes it; the title is a custom
     * view rather than setTitle.
     */
    public void showAlert(final String title, final String message, final String buttonLabel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();

        /** Setting the title manually */
        TextView titleView = new TextView(getBaseActivity());
        titleView.setText(title);
        // setPadding takes pixels and setTextSize(float) takes scaled pixels, so the padding is 20
        // px and the text size is 20 sp.
        titleView.setPadding(20, 20, 20, 20);
        titleView.setTextSize(20);
        titleView.setTextColor(getResources().getColor(R.color.alert_title_color));
        alert.setCustomTitle(titleView);


        // Skips showing the dialog when the activity is finishing, since a dialog cannot be
        // attached to a window that is going away.
        if (!(getBaseActivity().isFinishing())) {
            alert.show();
        }
    }

    private View createCellForMessage(final MessageBean message){
        // Inflated with a null parent, so layout parameters from the row's root element are not
        // applied until messagesLayout adds the row.
        View cellView = getLayoutInflater().inflate(R.layout.message_list_row, null);

        // display the user avatar
        ImageView avatarImageView = (ImageView) cellView.findViewById(R.id.avatar_imageview);
        AQuery aQuery = new AQuery(avatarImageView);

        BitmapAjaxCallback cb = new BitmapAjaxCallback();

        // Joins the API cookie store's cookies with ";" into one Cookie header, so the avatar
        // request carries the same session cookies as the API calls.
        List<HttpCookie> cookies = QualeVioApi.Companion.getCookiesStore().getCookies();

        cb.header("Cookie", TextUtils.join(";", cookies));

        // The avatar path is appended to the base URL; the memory and file caches let AQuery reuse
        // an image already fetched.
        cb.url(ConfigHelper.Companion.getBaseUrl() + message.getAvatar()).memCache(true).fileCache(true);

        aQuery.image(cb);

        // display the user name
        TextView usernameTextView = (TextView) cellView.findViewById(R.id.username_textview);
        usernameTextView.setText(message.getUsername());

        // display the date
        TextView dateTextView = (TextView) cellView.findViewById(R.id.date_textview);
        // The post date is read as epoch milliseconds.
        Date postDate = new Date(message.getPostDate().longValue());
        String date = NotificationAdapter.dateToString( postDate, getResources().getString(R.string.mm_dd_yyyy_format) );

        dateTextView.setText(date);

        // display the subject
        TextView subjectTextView = (TextView) cellView.findViewById(R.id.subject_textview);
        subjectTextView.setText(message.getSubject());

        // display the message
        TextView messageTextView = (TextView) cellView.findViewById(R.id.message_textview);
        messageTextView.setText(message.getMessage());

        // display the attachment button if there is one
        LinearLayout attachmentView = (LinearLayout) cellView.findViewById(R.id.message_attachment_view);
        // getFileUrl must not be null here; an empty string hides the attachment row.
        if(message.getFileUrl().length() > 0){

            attachmentView.setVisibility(View.VISIBLE);

            Button attachmentButton = (Button) cellView.findViewById(R.id.message_attachment_btn);

            // get the attachment
            InstrumentationCallbacks.setOnClickListenerCalled(attachmentButton, new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    MessageCenterActivity.openFile(message.getFileUrl(), message.getFileType(), getBaseActivity());
                }
            });

        }else{
            attachmentView.setVisibility(View.GONE);
        }

        return cellView;
    }

    /**
     * Opens an attachment in a WebviewDialogFragment. A URL containing "http" anywhere is used as
     * is; any other value is appended to the base URL, so "/files/a.pdf" becomes the base URL
     * followed by "/files/a.pdf". A null fileUrl does nothing.
     */
    public static void openFile(final String fileUrl, final String attachmentType, final Activity context) {

        if (fileUrl != null) {
            String url;

            if (fileUrl.contains("http")) {
                url = fileUrl;
            } else {
                url = ConfigHelper.Companion.getBaseUrl() + fileUrl;
            }

            Log.v(TAG, "open the url:" + url);

            FragmentManager fm = context.getFragmentManager();
            WebviewDialogFragment dialogFragment = new WebviewDialogFragment();


            Bundle bundle = new Bundle();
            bundle.putString("webviewUrl", url);
            bundle.putString("type", attachmentType);
            // The fragment reads the URL and type from these argument keys, so the keys must match
            // what WebviewDialogFragment expects.
            dialogFragment.setArguments(bundle);
            dialogFragment.show(fm, "");
        }
    }

    /**
     * This is a bus subscriber, not the Activity result callback. Only a sent message triggers a
     * reload, and the old rows are removed first because onMessagesTaskComplete appends.
     */
    @Subscribe
    public void onActivityResult(MessagesAsynTaskEvent messagesAsynTaskEvent){
        // check if our message has been sent, if so then refresh messages
        if(messagesAsynTaskEvent.isMessageSent()){
            messagesLayout.removeAllViews();
            MessagesAsynTask asynTask = new MessagesAsynTask(getBaseActivity());
            asynTask.execute();
        }
    }

    @Override
    public BasePresenter getPresenter(){
        return null;
    }
}
