/*
 * Shows the member's notifications as a paged list, 20 per request, and opens the matching screen
 * when a row is tapped. onCreateView builds the list and its loading footer, starts the first page
 * request at offset 0 and registers on the event bus. Replies arrive as a NotificationEvent in
 * populateListView, which appends rows, clears isLoading, sets isCompleteDataFetched and attaches
 * the scroll listener after the first page. onScroll then moves index forward by 20 and requests
 * the next page when the last row is on screen and no request is pending. Failed replies go to
 * handleError, which picks an alert, or a return to home, by status code.
 */
package com.cyvotor.android.notifications;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvotor.android.activity.ActivityDetailActivity;
import com.cyvotor.android.activity.MemberForumActivity;
import com.cyvotor.android.api.QualeVioApi;
import com.cyvotor.android.api.model.ApiResponse;
import com.cyvotor.android.api.model.AvailableRewardsBean;
import com.cyvotor.android.api.model.LabelsBean;
import com.cyvotor.android.api.model.Notification;
import com.cyvotor.android.api.model.NotificationBean;
import com.cyvotor.android.api.model.NotificationType;
import com.cyvotor.android.api.model.Response;
import com.cyvotor.android.base.fragment.BaseFragment;
import com.cyvotor.android.comments.CommentsActivity;
import com.cyvotor.android.events.HomeViewChangedEvent;
import com.cyvotor.android.events.NotificationEvent;
import com.cyvotor.android.helper.BusProvider;
import com.cyvotor.android.helper.MyPreferences;
import com.cyvotor.android.home.HomeActivity;
import com.cyvotor.android.library.R;
import com.cyvotor.android.notifications.adapter.NotificationAdapter;
import com.cyvotor.android.rewards.RewardActivity;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

import kotlin.jvm.functions.Function0;
import rx.Observable;
import rx.functions.Action1;

public class NotificationsFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private NotificationAdapter adapter;
    private View view;
    /**
     * Only set through setPostFetchResponse and read in setView, so it must be set before
     * onCreateView runs for the navigation title label to appear.
     */
    private PostFetchLoginBean postFetchResponse;
    /**
     * Holds only the first-page task; later pages are started by fetchNotificationList without
     * being stored here.
     */
    private NotificationAsyntask notificationAsyn;
    private AlertAsynTask alertAsyn;
    /**
     * Loading row under the list, shown while a later page is being fetched and hidden when its
     * reply is handled.
     */
    private View footerView;
    private AVLoadingIndicatorView progressBar;

    private TextView titleTextView;
    private Toolbar toolbar;
    /**
     * True from the moment onScroll requests a page until populateListView handles the reply, so
     * repeated scroll callbacks cannot start duplicate requests.
     */
    private boolean isLoading;
    /**
     * Set once a reply shows there are no more pages (short, empty, missing or failed), which
     * stops onScroll from paging; onResume clears it.
     */
    private boolean isCompleteDataFetched = false;
    /**
     * Offset of the newest requested page; 0 matches the first request, and each scroll request
     * adds 20 before fetching.
     */
    private int index = 0;
    private static final String TAG = "NotificationActivity";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.notification, container, false);
        bindView(view);
        // Runs before any request so the adapter and footer exist by the time a reply is handled.
        setView();

        alertAsyn = new AlertAsynTask(getActivity(), false, false);
        alertAsyn.execute();


        progressBar = (AVLoadingIndicatorView) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // First page: offset 0, 20 items, with the dialog flag that fetchNotificationList passes
        // as isShowDialog.
        notificationAsyn = new NotificationAsyntask(getActivity(), 0, 20, true);

        notificationAsyn.execute();
        // Registration is what routes NotificationEvent to populateListView; it is undone in
        // onDestroy.
        BusProvider.Companion.register(this);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        titleTextView = (TextView) view.findViewById(R.id.toolbarTitleText);
        titleTextView.setText(MyPreferences.Companion.getNotificationsLabel());
        // Color.parseColor throws IllegalArgumentException if the stored theme color is not a
        // parsable color string.
        titleTextView.setTextColor(Color.parseColor(MyPreferences.Companion.getThemeColor()));
        BusProvider.Companion.post(new HomeViewChangedEvent());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public PostFetchLoginBean getPostFetchResponse() {
        return postFetchResponse;
    }

    public void setPostFetchResponse(PostFetchLoginBean postFetchResponse) {
        this.postFetchResponse = postFetchResponse;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.Companion.unregister(this);
    }

    private void setView() {
        PostFetchLoginBean postFetchResponse = getPostFetchResponse();

        TextView navigationTitle = (TextView) view.findViewById(R.id.title);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, since ListView adopts it as a footer row below.
        footerView = inflater.inflate(R.layout.layout_loading_footer, null);

        adapter = new NotificationAdapter(getActivity());

        ListView notificationsListView = (ListView) view.findViewById(R.id.list_view_notification);
        notificationsListView.setOnItemClickListener(this);

        // Adding the footer before setAdapter keeps it working on older Android releases that only
        // accepted footers before the adapter was set.
        notificationsListView.addFooterView(footerView);
        notificationsListView.setAdapter(adapter);

        // Each link is checked, so without labels the title keeps the text from the layout.
        if (navigationTitle != null && postFetchResponse != null && postFetchResponse.getLabels() != null) {
            LabelsBean labelsBean = postFetchResponse.getLabels();
            navigationTitle.setText(labelsBean.getNotifications());
        }


    }

    /**
     * Every branch ends by hiding the footer, clearing isLoading and hiding the progress bar. All
     * branches except a full page of 20 also mark the data as complete.
     */
    @Subscribe
    public void populateListView(NotificationEvent notificationEvent) {

        Response<Notification> result = notificationEvent.getResponse();
        // Placeholder text shown in place of the list when there is nothing to display or the
        // request failed.
        TextView tv = (TextView) view.findViewById(R.id.no_notification_textview);

        if (result.isSuccess()) {
            Notification notification = result.getResult();
            if (notification != null) {
                List<NotificationBean> notificationList = notification.getNotifications();

                if (notificationList != null) {
                    // An empty later page leaves the rows already shown.
                    if (notificationList.size() == 0 && adapter.getCount() == 0) {
                        view.findViewById(R.id.list_view_notification).setVisibility(View.GONE);
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(getString(R.string.no_notifications_to_display));
                        isCompleteDataFetched = true;

                    } else {
                        adapter.addNotificationsList(notificationList);
                        adapter.notifyDataSetChanged();
                        // A page shorter than 20 is the last one.
                        isCompleteDataFetched = notificationList.size() < 20;
                        // True only while the list holds the first page, e.g. after 20 rows but
                        // not after 40; the listener is attached then, so paging cannot start
                        // before any data has arrived.
                        if (adapter.getCount() <= 20) {
                            ListView notificationsListView = (ListView) view.findViewById(R.id.list_view_notification);
                            notificationsListView.setOnScrollListener(this);
                        }
                    }
                } else {
                    // A null list shows the placeholder but keeps whatever text it already has.
                    view.findViewById(R.id.list_view_notification).setVisibility(View.GONE);
                    tv.setVisibility(View.VISIBLE);
                    isCompleteDataFetched = true;
                }
            } else {
                view.findViewById(R.id.list_view_notification).setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
                tv.setText(getString(R.string.no_notifications_to_display));
                isCompleteDataFetched = true;

            }
        } else {
            // On failure the list is left visible, so rows from earlier pages remain beneath the
            // placeholder.
            tv.setVisibility(View.VISIBLE);
            tv.setText(getString(R.string.no_notifications_to_display));
            handleError(result.getThrowable());
            isCompleteDataFetched = true;

        }
        showHideFooterView(false);
        isLoading = false;
        progressBar.setVisibility(View.GONE);
    }

    public void handleError(Throwable throwable) {

        // A null throwable falls through to the generic application error alert.
        if (throwable != null) {
            throwable.printStackTrace();
            if (throwable instanceof RestException) {
                RestException restException = (RestException) throwable;
                // These three codes produce no alert; only the progress bar is hidden below.
                if (1000 == restException.getHttpStatusCode() || 1026 == restException.getHttpStatusCode() || 1025 == restException.getHttpStatusCode()) {
                    // No alert for these codes
                } else if (302 == restException.getHttpStatusCode()) {

                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity in the task and
                    // closes the screens above it, handing it the session-expired action extra.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra(ThinkPassengerConstants.INTENT_ACTION, ThinkPassengerConstants.INTENT_EXTRA_SESSION_EXPIRED);
                    startActivity(intent);

                } else if (200 > restException.getHttpStatusCode()) {
                    showAlert(getResources().getString(R.string.server_error_txt), getResources().getString(R.string.server_error_msg), getResources().getString(R.string.ok_txt));

                } else if (500 == restException.getHttpStatusCode()) {

                    showAlert(getResources().getString(R.string.server_error_txt), restException.getMessage(), getResources().getString(R.string.ok_txt));
                } else {
                    showAlert(getResources().getString(R.string.application_error_txt), getResources().getString(R.string.application_error_msg), getResources().getString(R.string.ok_txt));
                }
            } else {
                showAlert(getResources().getString(R.string.application_error_txt), getResources().getString(R.string.application_error_msg), getResources().getString(R.string.ok_txt));
            }
        } else {
            showAlert(getResources().getString(R.string.application_error_txt), getResources().getString(R.string.application_error_msg), getResources().getString(R.string.ok_txt));
        }
        // Reached on every path, including the codes that show no alert.
        progressBar.setVisibility(View.GONE);
    }

    public void showAlert(String title, String message, String buttonLabel) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so only the button closes the dialog.
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        // A custom title view is used so the title gets its own padding, size and color.
        TextView titleView = new TextView(getActivity());
        titleView.setText(title);
        titleView.setPadding(20, 20, 20, 20);
        titleView.setTextSize(20);
        titleView.setTextColor(getResources().getColor(R.color.alert_title_color));
        alert.setCustomTitle(titleView);

        // Skips showing while the activity is finishing, when its window is going away.
        if (!getActivity().isFinishing()) {
            alert.show();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancel(false) does not ask a running task to be interrupted.
        if (notificationAsyn != null) {
            notificationAsyn.cancel(false);
        }
    }

    /**
     * Method to navigate content comment page if a notification content has comment obj.
     */
    public void navigateToContentComments(Integer parentId, Integer commentId, Integer contentId) {
        Intent contentDetailIntent = new Intent(getActivity(), CommentsActivity.class);
        // Each id is added only when present, and always as a decimal string, so the receiver
        // reads them as strings.
        if (parentId != null)
            contentDetailIntent.putExtra(ThinkPassengerConstants.PARENT_COMMENT_ID, String.valueOf(parentId));
        if (commentId != null)
            contentDetailIntent.putExtra("commentId", String.valueOf(commentId));
        if (contentId != null)
            contentDetailIntent.putExtra(ThinkPassengerConstants.CONTENT_ID, String.valueOf(contentId));
        getActivity().startActivity(contentDetailIntent);
    }

    /**
     * Method to navigate to content detail page.
     */
    public void navigateToContentDetailPage(int contentId, NotificationBean notificationBean) {
        Intent contentDetailIntent = new Intent(getActivity(), ActivityDetailActivity.class);
        contentDetailIntent.putExtra(ThinkPassengerConstants.CONTENT_ID, String.valueOf(contentId));
        // isModContent is true whenever the notification carries a nonzero content module id.
        contentDetailIntent.putExtra("isModContent", notificationBean.getContentModuleId() != 0);
        getActivity().startActivity(contentDetailIntent);
    }

    /**
     * Method to navigate to module content detail page.
     */
    public void navigateToModuleContentDetailPage(int moduleContentId) {
        Intent contentDetailIntent = new Intent(getActivity(), MemberForumActivity.class);
        contentDetailIntent.putExtra(ThinkPassengerConstants.CONTENT_ID, String.valueOf(moduleContentId));
        getActivity().startActivity(contentDetailIntent);
    }

    public void goToAttachmentDetails(int attachmentId, NotificationBean notificationBean, int contentId) {
    }

    /**
     * Required by OnScrollListener; paging is driven by onScroll alone.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer row. For example, first=15, visible=6 and total=21
        // (20 rows plus footer) gives 21, which matches, and the next page of 20 is asked for.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        // Check if the last view is visible
        if ((lastInScreen == totalItemCount) && !(isLoading) && !(isCompleteDataFetched)) {
            Log.v(TAG, "reached end");
            showHideFooterView(true);
            isLoading = true;
            // index moves first so the request uses the new offset: the first scroll asks for
            // offset 20, the next for 40.
            index += 20;
            fetchNotificationList(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag lets a scroll to the end request the next offset again after returning
        // to the screen; a reply shorter than 20 sets it back.
        isCompleteDataFetched = false;

    }

    //Show/Hide pagination footer layout
    private void showHideFooterView(boolean isShowFooter) {
        // The null check covers calls made before setView has inflated the footer; both the footer
        // and its inner layout are toggled together.
        if (footerView != null) {
            RelativeLayout footerLayout = (RelativeLayout) footerView.findViewById(R.id.footerLayout);
            if (isShowFooter) {
                footerView.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.VISIBLE);
            } else {
                footerLayout.setVisibility(View.GONE);
                footerView.setVisibility(View.GONE);
            }
        }
    }

    private void fetchNotificationList(boolean isShowDialog) {
        // Always uses the current index and a fixed page size of 20.
        new NotificationAsyntask(getActivity(), index, 20, isShowDialog).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        boolean isContent = false;
        // The clicked row's bean from the adapter; its type decides which screen opens.
        NotificationBean notification = (NotificationBean) adapter.getItem(position);

        if (notification.getType() == NotificationType.QUEST_REWARD_AUTHORIZATION) {
            Log.v(TAG, "go to reward page");
            final Intent rewardCenterIntent = new Intent(getActivity(), RewardActivity.class);
            // The reward goes to RewardActivity as a JSON string produced by Gson.
            rewardCenterIntent.putExtra("reward", new Gson().toJson(notification.getReward()));
            // The reward screen also needs the member's points, which the rewards catalog holds.
            QualeVioApi.Companion.run(new Function0<Observable<ApiResponse<AvailableRewardsBean>>>() {
                @Override
                public Observable<ApiResponse<AvailableRewardsBean>> invoke() {
                    return QualeVioApi.Companion.getEndpoints().getRewards();
                }
            }).subscribe(new Action1<ApiResponse<AvailableRewardsBean>>() {
                @Override
                public void call(ApiResponse<AvailableRewardsBean> response) {
                    // The reward screen opens only after the rewards call succeeds; on error the
                    // trace is printed and nothing opens.
                    rewardCenterIntent.putExtra("availablePoints", response.getData().getAvailablePoints());
                    startActivityForResult(rewardCenterIntent, 0);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });

        } else {
            // Geo unlocks open content detail for CONTENT modules and the module page otherwise;
            // comment notifications open the comment thread using the bean's content comment ids;
            // all other types open content detail.
            if (notification.getType() == NotificationType.UNLOCK_GEO_LOCATION) {
                if (notification.getUnlockedModuleType() == NotificationBean.UnlockModuleType.CONTENT)
                    isContent = true;
                if (isContent) {
                    navigateToContentDetailPage(notification.getContentId(), notification);
                } else {
                    navigateToModuleContentDetailPage(notification.getContentModuleId());
                }
            }


            else if (notification.getType()==NotificationType.CONTENT_COMMENT)
                navigateToContentComments(notification.getContentComment().getParentId(),notification.getContentComment().getId(),notification.getContentId());
            else
                navigateToContentDetailPage(notification.getContentId(), notification);
        }
    }

}
