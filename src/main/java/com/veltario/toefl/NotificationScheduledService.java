/*
 * Runs on each alarm tick and decides whether to post a lesson reminder, a word-of-the-day
 * notification or nothing. onHandleIntent loads the settings, creates the shared notification
 * channel, then checks the time-of-day window, the enabled weekday, the hours since the last
 * lesson and whether the app's main process is in the foreground. If all pass a reminder with
 * random title and text is posted, otherwise a word of the day may be posted shortly after noon.
 * Both notifications open an activity on top of MainActivity's back stack and use fixed ids, so
 * each replaces its own earlier copy.
 */
package com.veltario.toefl;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.veltario.toefl.data.Bootstrap;
import app.persistence.AppSettings;
import app.words.Word;
import app.words.WordDatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotificationScheduledService extends IntentService {

    public NotificationScheduledService() {
        // IntentService uses this name for its worker thread, where onHandleIntent runs.
        super("NotificationScheduledService");
    }

    private void showLessonNotification() {

        String messageText = randomLessonMessage();
        // The channel id must equal the one created in onHandleIntent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Notification about lesson");

        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.logo));
        builder.setContentTitle(randomAttentionMessage());
        builder.setContentText(messageText);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
        builder.setTicker(getResources().getString(R.string.app_name));

        //This ensures that navigating backward from the Activity leads out of your app to the Home screen.
        Intent parentIntent = new Intent(this, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(parentIntent);
        // The task stack makes the tap open MainActivity with its declared parents behind it.
        PendingIntent parentPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(parentPendingIntent);

        //Your app can then issue the notification with nm.notify(id, notification).
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 1, so a new reminder replaces one still shown instead of stacking.
        nm.notify(1, builder.build());
    }

    private void showWordOfTheDayNotification() {

        long currentTime = Calendar.getInstance().getTimeInMillis();
        WordDatabaseHelper wotdDB = new WordDatabaseHelper(this, "toefl_word_of_the_day.db", 1);
        SQLiteDatabase db = wotdDB.getReadableDatabase();
        // Selects rows whose day timestamp lies within 43200000 ms, twelve hours, either side of
        // now, so the entry for the current day matches even when it is stored at another hour.
        Cursor cursor = db.query("table_word_of_the_day", null,
                "day>= ? AND day<= ?",
                new String[]{Long.toString(currentTime - 43200000L), Long.toString(currentTime + 43200000L)},
                null, null, null);
        // Defaults used when no row matches: word id 0 in the b2 tables.
        int wordId = 0;
        String level = "b2";
        if (cursor.moveToFirst()) {

            int wordIdIndex = cursor.getColumnIndex("word_line");
            int levelIndex = cursor.getColumnIndex("language_level");
            wordId = cursor.getInt(wordIdIndex);
            // Lowercased because the level becomes a table-name suffix, so a stored B2 selects
            // table_words_b2 and table_words_progress_b2.
            level = cursor.getString(levelIndex).toLowerCase();

        }

        Word word = Word.loadWord(this,
                WordDatabaseHelper.wordsDatabaseName(""), 1,
                "table_words_" + level,
                WordDatabaseHelper.progressDatabaseName(""), 1,
                "table_words_progress_" + level,
                wordId);

        // The cursor and helper are closed only after the word is loaded, and the word's own
        // databases are opened by Word.loadWord.
        cursor.close();
        wotdDB.close();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Notification about lesson");

        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.logo));
        builder.setContentTitle(getResources().getString(R.string.word_of_the_day));
        builder.setContentText(word.getWord());
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
        builder.setTicker(getResources().getString(R.string.app_name));

        //This ensures that navigating backward from the Activity leads out of your app to the Home screen.
        Intent parentIntent = new Intent(this, WordOfTheDayActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(parentIntent);
        PendingIntent parentPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(parentPendingIntent);

        //Your app can then issue the notification with nm.notify(id, notification).
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 3 keeps this apart from the lesson reminder with id 1, so both can be shown together.
        nm.notify(3, builder.build());
    }

    @NonNull
    private String randomLessonMessage() {

        ArrayList<String> arrayMessages = new ArrayList<>();

        arrayMessages.add(getResources().getString(R.string.its_time_for_new_lesson_01));
        arrayMessages.add(getResources().getString(R.string.its_time_for_new_lesson_02));
        arrayMessages.add(getResources().getString(R.string.its_time_for_new_lesson_03));

        // Math.random() is in [0, 1), so times the list size of 3 it is in [0, 3) and truncation
        // gives 0, 1 or 2; 0.72 gives 2.16 and index 2.
        double r = Math.random() * arrayMessages.size();
        return arrayMessages.get((int) r);
    }

    @NonNull
    private String randomAttentionMessage() {

        ArrayList<String> arrayMessages = new ArrayList<>();

        arrayMessages.add(getResources().getString(R.string.push_attention_01));
        arrayMessages.add(getResources().getString(R.string.push_attention_02));
        arrayMessages.add(getResources().getString(R.string.push_attention_03));

        double r = Math.random() * arrayMessages.size();
        // Picked on its own, so title and text vary independently.
        return arrayMessages.get((int) r);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d(NotificationScheduledService.class.getSimpleName(), "Push notification ran!");

        AppSettings.load(this);
        // Settings and bootstrap data must be ready before the settings reads below and the word
        // lookup.
        Bootstrap.init(this);
        // Both notifications post on this channel; from Android 8 one that does not exist drops them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("Notification about lesson", "Notification about lesson", NotificationManager.IMPORTANCE_DEFAULT));
        }

        if (AppSettings.settings.isSendNotifications(this)) {

            Calendar currentCalendar = Calendar.getInstance();
            // With no recorded lesson the current time is used, so the elapsed hours are zero.
            Calendar lastCalendar = AppSettings.settings.getLastLessonCalendar() == null ? currentCalendar : AppSettings.settings.getLastLessonCalendar();
            // Milliseconds to fractional hours; 5400000 ms gives 1.5.
            float hoursSinceLastLesson = (float) (currentCalendar.getTimeInMillis() - lastCalendar.getTimeInMillis()) * 1f / 3600000f;

            // This is the window length in minutes divided by (frequency + 2) * 60. For example,
            // 9:00 to 21:00 is 720 minutes, and frequency 1 gives 720 / 180 = 4.0. The result is
            // compared with the hours in hoursSinceLastLesson.
            float hoursBetweenLessons = ((AppSettings.settings.getToHour() * 60 + AppSettings.settings.getToMinute()) - (AppSettings.settings.getFromHour() * 60 + AppSettings.settings.getFromMinute())) * 1f / ((AppSettings.settings.getNotificationFrequency() + 2) * 60);

            // Hours strictly inside the window pass at once; the start and end hours are then
            // checked by minute, so with 9:30 to 21:15 a time of 9:45 and 21:15 pass while 9:10
            // and 21:20 fail.
            boolean validHour = (currentCalendar.get(Calendar.HOUR_OF_DAY) > AppSettings.settings.getFromHour() && currentCalendar.get(Calendar.HOUR_OF_DAY) < AppSettings.settings.getToHour());
            if (!validHour) {
                validHour = (currentCalendar.get(Calendar.HOUR_OF_DAY) == AppSettings.settings.getFromHour() && currentCalendar.get(Calendar.MINUTE) >= AppSettings.settings.getFromMinute());
            }
            if (!validHour) {
                validHour = (currentCalendar.get(Calendar.HOUR_OF_DAY) == AppSettings.settings.getToHour() && currentCalendar.get(Calendar.MINUTE) <= AppSettings.settings.getToMinute());
            }

            boolean validNotificationDay = false;
            // The settings array runs Monday at 0 to Sunday at 6, while Calendar numbers Sunday as
            // 1, so each day is mapped by hand and the array needs seven entries.
            switch (currentCalendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    validNotificationDay = AppSettings.settings.getNotificationDays()[6];
                    break;
                case Calendar.MONDAY:
                    validNotificationDay = AppSettings.settings.getNotificationDays()[0];
                    break;
                case Calendar.TUESDAY:
                    validNotificationDay = AppSettings.settings.getNotificationDays()[1];
                    break;
                case Calendar.WEDNESDAY:
                    validNotificationDay = AppSettings.settings.getNotificationDays()[2];
                    break;
                case Calendar.THURSDAY:
                    validNotificationDay = AppSettings.settings.getNotificationDays()[3];
                    break;
                case Calendar.FRIDAY:
                    validNotificationDay = AppSettings.settings.getNotificationDays()[4];
                    break;
                case Calendar.SATURDAY:
                    validNotificationDay = AppSettings.settings.getNotificationDays()[5];
                    break;
            }

            // A reminder needs all four conditions; only when it is not posted is the word of the
            // day considered, so one run posts at most one notification.
            if (validHour && validNotificationDay && hoursSinceLastLesson >= hoursBetweenLessons && !isAppInForeground(this)) {
                showLessonNotification();
            } else {
                // word of the day goes out once, in the first minutes after the noon run of the
                // hourly alarm, which runs at the start minute
                if (!isAppInForeground(this) && AppSettings.settings.isWordOfTheDay() && currentCalendar.get(Calendar.HOUR_OF_DAY) == 12 && currentCalendar.get(Calendar.MINUTE) >= AppSettings.settings.getFromMinute() && currentCalendar.get(Calendar.MINUTE) < AppSettings.settings.getFromMinute() + 10) {
                    // With a start minute of 30 the window is 12:30 to 12:39; the minute test does
                    // not roll into the next hour, so a start minute of 55 leaves only 12:55 to
                    // 12:59.
                    showWordOfTheDayNotification();
                }
            }
        }
    }

    private boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // The system may return null here, and that is treated as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process whose name equals the package name counts, which is the app's default
            // process, and it must have foreground importance.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
