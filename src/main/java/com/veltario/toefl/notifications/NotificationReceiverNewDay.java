/*
 * A notification receiver for the daily new-lesson reminder, with id 100 and a fixed channel name,
 * whose two text getters each pick one of three string resources at random through the inherited
 * context.
 */
package com.veltario.toefl.notifications;

import com.veltario.toefl.R;

import receivers.NotificationReceiverBase;

public class NotificationReceiverNewDay extends NotificationReceiverBase {

    @Override
    protected int getNotificationId() {
        return 100;
    }

    @Override
    protected String getNotificationText() {
        double random = Math.random();
        // Math.random() returns a value in [0, 1), so 0.2 gives variant 01, 0.5 gives 02 and 0.9
        // gives 03, each band covering about a third.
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
        // Same three-way split, drawn independently, so headline and body variants need not match.
        if (random<0.34) {
            return context.getResources().getString(R.string.push_attention_01);
        }
        else {
            if (random<0.67) {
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

}
