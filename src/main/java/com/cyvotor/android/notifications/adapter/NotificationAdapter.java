/*
 * Backs a ListView of notifications. addNotificationsList appends each loaded page to an internal
 * list, and getView inflates or reuses a notification_row and fills its text from the item at that
 * position. The list only grows, and addNotificationsList does not notify the list view, so
 * callers have to do that after appending.
 */
package com.cyvotor.android.notifications.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvotor.android.api.model.NotificationBean;
import com.cyvotor.android.helper.DateHelper;
import com.cyvotor.android.library.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One row per notification, showing its styled text (or the plain text when it has none). Pages
 * are appended with addNotificationsList.
 */
public class NotificationAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Holds its own list: appended pages are copied in, so later changes to the caller's list do
     * not show here.
     */
    private final List<NotificationBean> notifications = new ArrayList<>();

    public NotificationAdapter(Context context) {
        this.context = context;
    }

    public void addNotificationsList(List<NotificationBean> notificationsList) {
        notifications.addAll(notificationsList);
    }

    /**
     * A null pattern gives the app's short date form.
     */
    public static String dateToString(Date date, String pattern) {
        if (pattern == null) {
            return DateHelper.Companion.getFormattedDate(date);
        }
        // Builds a new SimpleDateFormat on each call, with the default locale and time zone; for
        // example, the pattern "dd/MM" turns 5 March into "05/03".
        return new SimpleDateFormat(pattern).format(date);
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position; because pages are only appended, an item keeps its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Reuses convertView when the list recycles a row; only a null one is inflated.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.notification_row, parent, false);
        }
        NotificationBean notification = notifications.get(position);
        TextView notificationTextView = (TextView) row.findViewById(R.id.notificationTextView);
        if (notification.getSpanableMessage() != null) {
            notificationTextView.setText(notification.getSpanableMessage());
        } else {
            notificationTextView.setText(notification.getMessage());
        }
        return row;
    }
}
