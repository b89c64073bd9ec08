package app.quiz.progress;

import android.content.Context;
import android.content.SharedPreferences;

/** Counts the finished lessons; the rating request reads this count. */
public class RatingPrompter {
    public static void onLessonCompleted(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("rating_prompter", Context.MODE_PRIVATE);
        prefs.edit().putInt("lessons_completed", prefs.getInt("lessons_completed", 0) + 1).apply();
    }
}
