/*
 * Robolectric tests that open the settings screen as a user would, through the settings item in
 * the main screen's menu. They flip switches and day toggles and pick times, then check both the
 * views and what a freshly loaded AppSettings reads back from storage. Each test replaces the
 * shared static AppSettings.settings and runs AsyncTasks inline, so saves finish before the
 * asserts run. The time tests pin down the window rule: a window shorter than six hours is widened
 * by moving the end later, or the start earlier when the end would pass midnight.
 */
package com.veltario.toefl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.persistence.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Both the settings writes and the stored() reads go through the Robolectric application
     * context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private SettingsActivity activity;

    /** From Main's menu item, the app's tasks run at once. */
    @Before
    public void open() {
        // A new settings object keeps values written by an earlier test out of this one. The intro
        // flag is set before Main starts.
        AppSettings.settings = new AppSettings();
        AppSettings.settings.setIntroCompleted(context, true);
        // Running AsyncTasks on the calling thread makes every background save finish before the
        // next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = MainActivityTest.startMain();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The intent that Main fired from the menu click is used to build the settings screen, so
        // it gets the same extras it would get in the app.
        activity = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Dropping the cached object forces load to read what was persisted rather than in-memory
     * state. It also replaces the object the open activity uses from then on.
     */
    private static AppSettings stored(Context context) {
        AppSettings.settings = new AppSettings();
        return AppSettings.load(context);
    }

    @Test
    public void switchesAndDaysAreSavedWhenMadeAndSurviveATimePick() {
        activity.findViewById(R.id.switch_vibrate).performClick();
        activity.findViewById(R.id.switch_word_of_the_day).performClick();
        activity.findViewById(R.id.tuesday).performClick();
        activity.findViewById(R.id.saturday).performClick();
        // The time is picked before notifications are switched off, so the asserts show that the
        // earlier switch and day changes survive a time pick.
        pickTime(R.id.set_time_from, 10, 0);
        activity.findViewById(R.id.switch_send_notifications).performClick();
        // reminders off: the schedule greys out and the lesson-limit dialog tells why
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.findViewById(R.id.set_time_from).isEnabled());

        AppSettings settings = stored(context);
        assertFalse(settings.isVibrate(context));
        assertFalse(settings.isWordOfTheDay());
        assertTrue(settings.getNotificationDays()[0]);
        assertFalse(settings.getNotificationDays()[1]);
        assertFalse(settings.getNotificationDays()[5]);
        assertEquals(10, settings.getFromHour());
        assertFalse(settings.isSendNotifications(context));
        // Autoplay is never touched here, so it must keep its default of true.
        assertTrue(settings.isAutoplay(context));
    }

    /**
     * The latest dialog is the picker this click just opened. Pressing its positive button fires
     * the time-set handling just as a user's OK would.
     */
    private void pickTime(int viewId, int hour, int minute) {
        activity.findViewById(viewId).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aTooShortWindowIsWidenedToSixHours() {
        // 9:00 - 12:00 is moved on to 9:00 - 15:00
        pickTime(R.id.set_time_to, 12, 0);
        assertEquals("15:00", ((TextView) activity.findViewById(R.id.set_time_to)).getText().toString());
        AppSettings settings = stored(context);
        assertEquals(9, settings.getFromHour());
        assertEquals(15, settings.getToHour());

        // a new start is checked against the stored end: 8:15 - 15:00 is long enough
        int refusals = ShadowToast.shownToastCount();
        pickTime(R.id.set_time_from, 8, 15);
        assertEquals(refusals, ShadowToast.shownToastCount());
        settings = stored(context);
        assertEquals(8, settings.getFromHour());
        assertEquals(15, settings.getFromMinute());
        assertEquals(15, settings.getToHour());
        assertEquals(0, settings.getToMinute());

        // 20:30 - 23:00 can't go on past midnight, so it starts earlier: 17:00 - 23:00
        pickTime(R.id.set_time_to, 23, 0);
        // 20:30 to 23:00 is only 2 h 30. Pushing the end six hours past the start would cross
        // midnight, so the start moves to 23:00 minus 6 h, which is 17:00, and its minutes drop to
        // 0.
        pickTime(R.id.set_time_from, 20, 30);
        assertEquals("17:00", ((TextView) activity.findViewById(R.id.set_time_from)).getText().toString());
        settings = stored(context);
        assertEquals(17, settings.getFromHour());
        assertEquals(0, settings.getFromMinute());
        assertEquals(23, settings.getToHour());
    }

    @Test
    public void aStartAfterTheEndKeepsTheWindowWithinTheDay() {
        // 20:00 against the end 17:00 can't go on past midnight, so it becomes 11:00 - 17:00
        pickTime(R.id.set_time_to, 17, 0);
        // A start of 20:00 lies after the end of 17:00. The end stays put and the start becomes
        // 17:00 minus 6 h, which is 11:00.
        pickTime(R.id.set_time_from, 20, 0);
        assertEquals("11:00", ((TextView) activity.findViewById(R.id.set_time_from)).getText().toString());
        assertEquals("17:00", ((TextView) activity.findViewById(R.id.set_time_to)).getText().toString());
        assertEquals(17, stored(context).getToHour());
    }
}
