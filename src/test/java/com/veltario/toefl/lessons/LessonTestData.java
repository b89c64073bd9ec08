/*
 * Base class for the lesson tests. Before each test it resets the shared settings, and after each
 * test it shuts down the NotificationScheduler. It loads A1 words and their progress from the
 * shipped databases by id. Its tap helpers advance the main looper's clock after each tap so that
 * delayed UI work has run before the next check, and type and answerButton let subclasses answer
 * spelling and choice lessons on purpose rightly or wrongly.
 */
package com.veltario.toefl.lessons;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.apmem.tools.layouts.FlowLayout;
import org.junit.After;
import org.junit.Before;

import java.time.Duration;
import java.util.ArrayList;

import app.persistence.AppSettings;
import app.words.Word;
import app.words.WordDatabaseHelper;
import notifications.NotificationScheduler;

/** Words from the shipped data and the taps the lesson tests share. */
abstract class LessonTestData {
    /**
     * The progress database and A1 progress table, shared with tests that write progress directly.
     */
    static final String DB = WordDatabaseHelper.progressDatabaseName("");
    static final String TABLE = "table_words_progress_a1";
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshSettings() {
        AppSettings.settings = new AppSettings();
    }

    @After
    public void stopSpeech() {
        // Tests that never started the scheduler end up in the catch, so teardown does not fail
        // them.
        try {
            NotificationScheduler.getInstance().shutdown();
        } catch (IllegalStateException e) {
            // never started
        }
    }

    /**
     * Reads the word fresh from the databases each time, so the result reflects any progress saved
     * during the test.
     */
    Word load(int id) {
        return Word.loadWord(context, WordDatabaseHelper.wordsDatabaseName(""), 1, "table_words_a1", DB, 1, TABLE, id);
    }

    /**
     * Loads ids from to from + count − 1; words(0, 6) loads ids 0 to 5.
     */
    ArrayList<Word> words(int from, int count) {
        ArrayList<Word> words = new ArrayList<>();
        for (int id = from; id < from + count; id++) {
            words.add(load(id));
        }
        return words;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(View view) {
        view.performClick();
        // Two seconds of looper time let the delayed work after a tap run before the caller checks
        // the screen.
        idle(2000);
    }

    /** Taps the letter keys in the given order of the text's letters, or in keyboard order for null. */
    static void type(Lesson2Activity lesson, String text) {
        FlowLayout keys = lesson.findViewById(com.veltario.toefl.R.id.keyboard_area);
        // With null, there is one round per key, and each round taps the first visible key in
        // layout order. With text, there is one round per letter.
        int count = text == null ? keys.getChildCount() : text.length();
        for (int i = 0; i < count; i++) {
            for (int k = 0; k < keys.getChildCount(); k++) {
                Button key = (Button) keys.getChildAt(k);
                // Only visible keys can be tapped. The break limits each round to one tap, so
                // "buy" taps the b, u and y keys once each in that order.
                if (key.getVisibility() == View.VISIBLE
                        && (text == null || key.getText().toString().equals(text.substring(i, i + 1)))) {
                    key.performClick();
                    break;
                }
            }
        }
        idle(100);
    }

    static Button answerButton(Lesson1Activity lesson, boolean right) {
        int[] ids = {com.veltario.toefl.R.id.answer_1, com.veltario.toefl.R.id.answer_2, com.veltario.toefl.R.id.answer_3};
        for (int id : ids) {
            Button button = lesson.findViewById(id);
            // Returns the first button whose label matching the current word equals right. So true
            // finds the correct answer and false finds the first wrong one.
            if (button.getText().toString().equals(lesson.currentWord.getWord()) == right) {
                return button;
            }
        }
        throw new AssertionError("no such answer");
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
