package com.cyvotor.android.messaging_center;

/**
 * Posted by the composer once a message was sent, so the message center reloads the thread.
 */
public class MessagesAsynTaskEvent {
    private boolean messageSent;

    public MessagesAsynTaskEvent(boolean isMessageSent) {
        messageSent = isMessageSent;
    }

    public boolean isMessageSent() {
        return messageSent;
    }
}
