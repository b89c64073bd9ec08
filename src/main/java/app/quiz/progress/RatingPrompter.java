package app.quiz.progress;

import android.content.Context;
import android.content.SharedPreferences;

/** Counts the finished lessons in the app's preferences; nothing in the app reads the count (ReviewPrompter keeps its own). */
public class RatingPrompter {
    public static void onLessonCompleted(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("rating_prompter", Context.MODE_PRIVATE);
        prefs.edit().putInt("lessons_completed", prefs.getInt("lessons_completed", 0) + 1).apply();
    }
}
