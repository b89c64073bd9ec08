/*
 * Checks under Robolectric that three notification receivers post their notifications through the
 * system NotificationManager, whose shadow keeps each posted notification by id. Each test starts
 * with fresh in-memory AppSettings. It then calls a receiver's onReceive with an empty Intent and
 * reads back the notification under that receiver's id: 400, 100 or 200. The next-lesson receiver
 * depends on a last-lesson time, which the helper saves through AppSettings.saveSettings before it
 * replaces the in-memory settings.
 */
package com.veltario.toefl.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.veltario.toefl.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import app.persistence.AppSettings;
import receivers.NotificationReceiverBase;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiversTest {
    private Context context;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // settings is a static field, so a new AppSettings per test keeps values set by an earlier
        // test in the same JVM out of this one.
        AppSettings.settings = new AppSettings();
    }

    /**
     * The result is null when the receiver posted nothing under that id, which is how the
     * 40-minute test detects a notification that was not sent.
     */
    private Notification receive(NotificationReceiverBase receiver, int id) {
        receiver.onReceive(context, new Intent());
        return shadowOf(notificationManager).getNotification(id);
    }

    /** Stores the last lesson's time; the settings then leave memory, as in a fresh process. */
    private void lastLessonMinutesAgo(int minutes) {
        Calendar last = Calendar.getInstance();
        // Example: minutes = 120 moves the stored time two hours back, outside the 40-minute
        // window the test name gives, while 10 stays inside it.
        last.add(Calendar.MINUTE, -minutes);
        AppSettings.settings.setLastLessonTime(last);
        AppSettings.saveSettings(context);
        AppSettings.settings = new AppSettings();
    }

    @Test
    public void eachReceiverPostsItsNotification() {
        Notification test = receive(new NotificationReceiverTest(), 400);
        assertEquals("Test yourself!", test.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("It's time to check your knowledge", test.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("TEST", test.getChannelId());
        assertNotNull(notificationManager.getNotificationChannel("TEST"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(test.contentIntent).getSavedIntent().getComponent().getClassName());

        Notification newDay = receive(new NotificationReceiverNewDay(), 100);
        assertEquals("Start New Lesson", newDay.getChannelId());
        assertNotNull(newDay.extras.getCharSequence(Notification.EXTRA_TEXT));

        // The next-lesson receiver posts only after a recent last lesson, so a time five minutes
        // back is stored before it runs.
        lastLessonMinutesAgo(5);
        assertNotNull(receive(new NotificationReceiverNextLesson(), 200));
    }

    @Test
    public void nextLessonOnlyWithin40MinutesOfTheStoredLastLesson() {
        lastLessonMinutesAgo(120);
        assertNull(receive(new NotificationReceiverNextLesson(), 200));
        lastLessonMinutesAgo(10);
        assertNotNull(receive(new NotificationReceiverNextLesson(), 200));
    }
}
