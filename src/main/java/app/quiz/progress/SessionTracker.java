package app.quiz.progress;

import android.content.Context;

/**
 * One learning session: it starts with the first getInstance and ends with flush, which stores
 * its length; the next getInstance starts a new session.
 */
public class SessionTracker {
    private static SessionTracker instance;

    private final Context context;
    private final long startTime = System.currentTimeMillis();

    private SessionTracker(Context context) {
        this.context = context;
    }

    public static synchronized SessionTracker getInstance(Context context) {
        if (instance == null) {
            instance = new SessionTracker(context.getApplicationContext());
        }
        return instance;
    }

    public void flush() {
        context.getSharedPreferences("session_tracker", Context.MODE_PRIVATE).edit()
                .putLong("last_session_ms", System.currentTimeMillis() - startTime)
                .apply();
        synchronized (SessionTracker.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
