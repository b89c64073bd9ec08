/*
 * A notification receiver with fixed id 400, hard-coded English text and headline, and its own
 * channel name, with no random choice or extra notify condition.
 */
package com.veltario.toefl.notifications;

import receivers.NotificationReceiverBase;

public class NotificationReceiverTest extends NotificationReceiverBase {

    @Override
    protected int getNotificationId() {
        return 400;
    }

    @Override
    protected String getNotificationText() {
        return "It's time to check your knowledge";
    }

    @Override
    protected String getPushAttentionText() {
        return "Test yourself!";
    }

    @Override
    protected String getChannelName() {
        return "TEST";
    }

}
