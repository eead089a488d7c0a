/*
 * Carries a notification Response as an event payload; the response is set only in the constructor
 * and read back through getResponse.
 */
package com.cyvotor.android.events;

import com.cyvotor.android.api.model.Notification;
import com.cyvotor.android.api.model.Response;

public class NotificationEvent {
    private Response<Notification> response;

    public NotificationEvent(Response<Notification> notificationResponse) {
        response = notificationResponse;
    }

    public Response<Notification> getResponse() {
        return response;
    }
}
