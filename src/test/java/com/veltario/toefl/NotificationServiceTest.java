/*
 * Tests NotificationScheduledService and NotificationPollReceiver by controlling the local time,
 * the last lesson time and the allowed hours and days in fresh settings. The app is made to look
 * backgrounded, the service's onHandleIntent is called directly, and posted notifications are read
 * back by id: 1 is the lesson reminder and 3 the word of the day. Local time is set by swapping
 * the default time zone, which tearDown restores. wordOfDay reads the expected word straight from
 * the bundled database.
 */
package com.veltario.toefl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.persistence.AppSettings;
import app.words.Word;
import app.words.WordDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private static final long HOUR = 3600000L, DAY = 24 * HOUR;
    /**
     * Captured when JUnit creates the instance for each test, before any test changes the zone.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private Context context;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // the app is in the background
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
        AppSettings.settings = new AppSettings();
        // Reminders are allowed from 9 to 21 local time, so 10:30 falls inside and 22:30 outside.
        AppSettings.settings.setFromHour(9);
        AppSettings.settings.setToHour(21);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
    }

    /** Makes the local clock read hour:minute now, by choosing the default time zone. */
    private static void setLocalTime(int hour, int minute) {
        // Offset equals the wanted time of day minus the current UTC time of day, so local time
        // lands at hour:minute:30 and leaves half a minute of slack either way. Example: UTC
        // 02:00, wanted 22:30 gives 20.5 h.
        long offset = (hour * HOUR + minute * 60000L + 30000L) - System.currentTimeMillis() % DAY;
        // Folds the offset into the range from minus 12 h up to just under plus 12 h: 20.5 h
        // becomes (20.5+24+12)%24-12 = -3.5 h, and 02:00 minus 3.5 h reads 22:30. Values this
        // small fit the int offset.
        offset = ((offset % DAY) + DAY + DAY / 2) % DAY - DAY / 2;
        // Every later default Calendar or TimeZone read sees this zone, until tearDown restores
        // the saved one.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    /**
     * Saves the settings as well as setting the field, so code that loads them again sees this
     * last lesson time.
     */
    private void lastLessonHoursAgo(long hours) {
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(System.currentTimeMillis() - hours * HOUR);
        AppSettings.settings.setLastLessonTime(last);
        AppSettings.saveSettings(context);
    }

    private void runService() {
        // Calling onHandleIntent directly runs the service's work synchronously on the test
        // thread.
        NotificationScheduledService service = Robolectric.buildIntentService(NotificationScheduledService.class).create().get();
        service.onHandleIntent(new Intent(context, NotificationScheduledService.class));
    }

    @Test
    public void lessonReminderInsideHoursAndDays() {
        setLocalTime(10, 30);
        lastLessonHoursAgo(48);
        runService();
        // Notification id 1 carries the lesson reminder on the lesson channel.
        Notification lesson = shadowOf(notificationManager).getNotification(1);
        assertNotNull(lesson);
        assertEquals("Notification about lesson", lesson.getChannelId());
    }

    @Test
    public void noReminderOutsideHours() {
        setLocalTime(22, 30);
        lastLessonHoursAgo(48);
        runService();
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void noReminderOnDayOff() {
        setLocalTime(10, 30);
        // Turns off all seven days, so whatever today's weekday is, it counts as a day off.
        for (int i = 0; i < 7; i++) {
            AppSettings.settings.setLearningDay(i, false);
        }
        lastLessonHoursAgo(48);
        runService();
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void wordOfTheDayJustAfterNoonWhenNoLessonDue() {
        setLocalTime(12, 5);
        // A lesson taken just now leaves no reminder due, and 12:05 is shortly after noon, so only
        // the word of the day is posted.
        lastLessonHoursAgo(0);
        runService();
        assertNull(shadowOf(notificationManager).getNotification(1));
        Notification wotd = shadowOf(notificationManager).getNotification(3);
        assertNotNull(wotd);
        assertEquals(context.getString(R.string.word_of_the_day), wotd.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(wordOfDay(context, System.currentTimeMillis()).getWord(), wotd.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void wordOfTheDayAtTheHourlyRunAfterNoonWithALaterStartMinute() {
        AppSettings.settings.setFromMinute(30); // the hourly alarm runs at half past
        setLocalTime(12, 30);
        lastLessonHoursAgo(0);
        runService();
        assertNotNull(shadowOf(notificationManager).getNotification(3));
    }

    @Test
    public void pollReceiverSetsHourlyAlarm() {
        // The boot broadcast must schedule exactly one alarm that repeats hourly and targets the
        // service.
        lastLessonHoursAgo(1);
        new NotificationPollReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms.getScheduledAlarms().get(0).getIntervalMs());
        assertEquals(NotificationScheduledService.class.getName(),
                shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent().getComponent().getClassName());
    }

    /** The word of the table's row for the day of the given time, read straight from the shipped data. */
    static Word wordOfDay(Context context, long time) {
        // Matches the row whose day stamp lies within 12 hours either side of the given time and
        // uses the first match. word_line is the word id and the lowercased language_level picks
        // the tables, so a level of B1 selects table_words_b1 and table_words_progress_b1.
        Cursor c = new WordDatabaseHelper(context, "toefl_word_of_the_day.db", 1).getReadableDatabase().rawQuery(
                "SELECT word_line, language_level FROM table_word_of_the_day WHERE day >= ? AND day <= ?",
                new String[]{Long.toString(time - 12 * HOUR), Long.toString(time + 12 * HOUR)});
        // Fails the test when no row covers the day.
        assertTrue(c.moveToFirst());
        String level = c.getString(1).toLowerCase();
        int id = c.getInt(0);
        c.close();
        return Word.loadWord(context, WordDatabaseHelper.wordsDatabaseName(""), 1, "table_words_" + level,
                WordDatabaseHelper.progressDatabaseName(""), 1, "table_words_progress_" + level, id);
    }
}
