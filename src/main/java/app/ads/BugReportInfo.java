package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import app.words.Word;

/**
 * Where a lesson or test was when it last stored its state (question index, its words, its start
 * time), kept for a bug report. load reads the stored state into progress, save writes it back.
 */
public class BugReportInfo {
    private static final String PREFS = "bug_report_info";

    public static BugReportInfo progress = new BugReportInfo();

    private int wordIndex;
    private String words = "";
    private long lastLessonTime;

    public static void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        progress.wordIndex = prefs.getInt("word_index", 0);
        progress.words = prefs.getString("words", "");
        progress.lastLessonTime = prefs.getLong("last_lesson_time", 0L);
    }

    public static void save(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt("word_index", progress.wordIndex)
                .putString("words", progress.words)
                .putLong("last_lesson_time", progress.lastLessonTime)
                .apply();
    }

    public void setWordIndex(int wordIndex) {
        this.wordIndex = wordIndex;
    }

    /** Stores the words as "level:id" entries, e.g. "A1:3,A1:7". */
    public void setWords(List<Word> words) {
        StringBuilder text = new StringBuilder();
        for (Word word : words) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(word.getLevel()).append(':').append(word.getId());
        }
        this.words = text.toString();
    }

    public void setLastLessonTime(long lastLessonTime) {
        this.lastLessonTime = lastLessonTime;
    }
}
