/*
 * Keeps a counter per event name in the private "event_logger" preferences and logs each call at
 * debug level.
 */
package persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/** Counts app events by name in the app's preferences. */
public class EventLogger {
    public static void logEvent(Context context, String name, long value) {
        SharedPreferences prefs = context.getSharedPreferences("event_logger", Context.MODE_PRIVATE);
        // The count rises by one per call whatever value is; a new name starts from 0, so its
        // first call stores 1.
        prefs.edit().putLong(name, prefs.getLong(name, 0L) + 1).apply();
        Log.d("EventLogger", name + " " + value);
    }
}
