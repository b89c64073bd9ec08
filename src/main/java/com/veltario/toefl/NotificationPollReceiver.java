/*
 * Schedules an hourly repeating wake-up alarm that starts NotificationScheduledService, provided
 * notifications are enabled in the loaded AppSettings and the last lesson was more than 20 minutes
 * ago. Any broadcast this receiver gets reschedules the alarm by calling the same static method
 * that other classes in the package can call directly.
 */
package com.veltario.toefl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.persistence.AppSettings;

import java.util.Calendar;

public class NotificationPollReceiver extends BroadcastReceiver {

    /**
     * Schedules the notification service to run every hour, starting at the configured start time,
     * when more than 20 minutes have passed since the last lesson.
     *
     * @param context context
     */
    static void scheduleNotificationAlarm(Context context) {

        // Settings must be loaded before AppSettings.settings is read; a null last-lesson calendar
        // throws inside the try and is caught below, so no alarm is set.
        AppSettings.load(context);
        if (AppSettings.settings.isSendNotifications(context)) {

            try {

                Calendar startCalendar = Calendar.getInstance();
                // Elapsed milliseconds divided by 60000, truncated; a lesson 25.9 minutes ago
                // gives 25, and exactly 20 minutes does not pass the check below.
                int minutesSinceLastLesson = (int) ((startCalendar.getTimeInMillis() - AppSettings.settings.getLastLessonCalendar().getTimeInMillis()) / (60 * 1000));

                // The calendar is moved to today at the configured start hour and minute, so the
                // first run is today's start time and later runs are on the hour from there.
                startCalendar.setTimeInMillis(System.currentTimeMillis());
                startCalendar.set(Calendar.SECOND, 0);
                startCalendar.set(Calendar.MINUTE, AppSettings.settings.getFromMinute());
                startCalendar.set(Calendar.HOUR_OF_DAY, AppSettings.settings.getFromHour());

                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                Intent intentService = new Intent(context, NotificationScheduledService.class);
                intentService.addFlags(Intent.FLAG_FROM_BACKGROUND);
                intentService.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                // The same component and request code 0 give the same PendingIntent each time, and
                // AlarmManager cancels an existing alarm for it before setting the new one, so
                // repeated calls keep one alarm.
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, intentService, PendingIntent.FLAG_IMMUTABLE);

                if (minutesSinceLastLesson > 20) {
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startCalendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any intent delivered here reschedules, whatever its action.
        scheduleNotificationAlarm(context);
    }

}
