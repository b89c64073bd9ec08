package com.veltario.toefl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.persistence.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;

    @Before
    public void open() {
        AppSettings.settings = new AppSettings();
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
    }

    private static AppSettings stored(Context context) {
        AppSettings.settings = new AppSettings();
        return AppSettings.load(context);
    }

    @Test
    public void switchesAndDaysAreSaved() {
        activity.findViewById(R.id.switch_vibrate).performClick();
        activity.findViewById(R.id.switch_word_of_the_day).performClick();
        activity.findViewById(R.id.monday).performClick();
        activity.findViewById(R.id.switch_send_notifications).performClick();
        // reminders off: the schedule greys out and the lesson-limit dialog tells why
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.findViewById(R.id.set_time_from).isEnabled());
        controller.pause();

        AppSettings settings = stored(context);
        assertFalse(settings.isVibrate(context));
        assertFalse(settings.isWordOfTheDay());
        assertFalse(settings.getNotificationDays()[0]);
        assertFalse(settings.isSendNotifications(context));
        assertTrue(settings.isAutoplay(context));
    }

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

        // 20:30 - 23:00 can't go on past midnight, so it starts earlier: 17:00 - 23:00
        pickTime(R.id.set_time_to, 23, 0);
        pickTime(R.id.set_time_from, 20, 30);
        assertEquals("17:00", ((TextView) activity.findViewById(R.id.set_time_from)).getText().toString());
        settings = stored(context);
        assertEquals(17, settings.getFromHour());
        assertEquals(0, settings.getFromMinute());
        assertEquals(23, settings.getToHour());
    }
}
