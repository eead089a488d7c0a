package com.cyvotor.android.messaging_center;

import com.cyvotor.android.api.MessageBean;
import com.cyvotor.android.api.model.Response;

import java.util.List;

/**
 * Carries the message thread loaded by MessagesAsynTask, or the error that stopped it.
 */
public class MessageListEvent {
    private Response<List<MessageBean>> response;

    public MessageListEvent(Response<List<MessageBean>> messagesResponse) {
        response = messagesResponse;
    }

    public Response<List<MessageBean>> getResponse() {
        return response;
    }
}
