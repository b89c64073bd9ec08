/*
 * Sends the same random lesson texts under the same channel name as the new-day reminder, but with
 * id 200 and an extra gate. shouldNotify compares the current clock time with the last lesson time
 * stored in AppSettings and lets the notification through only within a short window after a
 * lesson.
 */
package com.veltario.toefl.notifications;

import com.veltario.toefl.R;

import receivers.NotificationReceiverBase;

import java.util.Calendar;

import app.persistence.AppSettings;

public class NotificationReceiverNextLesson extends NotificationReceiverBase {

    @Override
    protected int getNotificationId() {
        return 200;
    }

    @Override
    protected String getNotificationText() {
        double random = Math.random();
        if (random < 0.34) {
            return context.getResources().getString(R.string.its_time_for_new_lesson_01);
        } else {
            if (random < 0.67) {
                return context.getResources().getString(R.string.its_time_for_new_lesson_02);
            } else {
                return context.getResources().getString(R.string.its_time_for_new_lesson_03);
            }
        }
    }

    @Override
    protected String getPushAttentionText() {
        double random = Math.random();
        if (random < 0.34) {
            return context.getResources().getString(R.string.push_attention_01);
        } else {
            if (random < 0.67) {
                return context.getResources().getString(R.string.push_attention_02);
            } else {
                return context.getResources().getString(R.string.push_attention_03);
            }
        }
    }

    @Override
    protected String getChannelName() {
        return "Start New Lesson";
    }

    // notify only if the last lesson was less than 40 minutes ago
    @Override
    protected boolean shouldNotify() {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long lastLessonTime = AppSettings.settings.getLastLessonTime(context);
        // Both values are in milliseconds, and if the stored time lies ahead of the clock the
        // difference is negative and still passes the check below.
        long difference = (currentTime - lastLessonTime);

        // Integer division truncates, so 2,399,000 ms becomes 39 minutes and notifies, while
        // exactly 2,400,000 ms becomes 40 and does not.
        difference = difference/(60*1000);  // milliseconds to minutes

        return difference<40;
    }


}
