/*
 * Tests the vocabulary page that MainActivity shows as page 2: per-level counts, level switches,
 * opening a level's word list and the word-of-the-day browser. Before each test, progress rows for
 * three a2 words are written, the intro is marked done, tasks run inline, and MainActivity is
 * created, switched to page 2 and its looper idled. The word-of-the-day tests move back a day and
 * either open that word or, once that day's row is deleted, stay on today.
 */
package com.veltario.toefl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.veltario.toefl.vocs.VocsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.persistence.AppSettings;
import app.words.Word;
import app.words.WordDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class SelectVocabularyFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /**
     * The level string becomes the suffix of both the words table and the progress table, and the
     * word's repeat count is written into the progress one.
     */
    private void setRepeatCalc(String level, int id, int repeatCalc) {
        String progressDb = WordDatabaseHelper.progressDatabaseName("");
        Word.loadWord(context, WordDatabaseHelper.wordsDatabaseName(""), 1, "table_words_" + level,
                progressDb, 1, "table_words_progress_" + level, id)
                .saveRepeatCalc(context, id, repeatCalc, progressDb, 1, "table_words_progress_" + level);
    }

    @Before
    public void openVocabularyPage() {
        AppSettings.settings = new AppSettings();
        // two a2 words in progress, one mastered; Main's stats task counts them
        setRepeatCalc("a2", 0, 3);
        setRepeatCalc("a2", 1, 5);
        setRepeatCalc("a2", 2, 12);
        AppSettings.settings.setIntroCompleted(context, true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The page is switched before idling, so work it posts runs before the tests read its
        // views.
        activity.showPage(2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCountsOfEachLevel() {
        // 30 is the a2 total in the bundled data; 2 and 1 come from the rows written in setup,
        // with counts 3 and 5 in progress and 12 mastered, and untouched b1 stays at 0.
        assertEquals("30", text(R.id.total_words_calc_a2));
        assertEquals("2", text(R.id.learned_words_calc_a2));
        assertEquals("1", text(R.id.mastered_words_calc_a2));
        assertEquals("0", text(R.id.learned_words_calc_b1));
    }

    @Test
    public void theLastSelectedLevelStaysOn() {
        Switch a1 = activity.findViewById(R.id.switch_voc_a1);
        assertTrue(a1.isChecked());
        // While a1 is the only level selected, clicking its switch leaves it on.
        a1.performClick();
        assertTrue(a1.isChecked());
        assertTrue(AppSettings.settings.isVocabularySelected(context, "a1"));

        // with a second level on, a1 may go; a2 is locked, so its watch-video dialog opens
        ((Switch) activity.findViewById(R.id.switch_voc_a2)).performClick();
        TextView dialogText = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_1);
        assertEquals(context.getString(R.string.info_about_watch_video), dialogText.getText().toString());
        a1.performClick();
        // With a2 now selected, a1 can be turned off, and a2 stays selected.
        assertEquals(false, AppSettings.settings.isVocabularySelected(context, "a1"));
        assertTrue(AppSettings.settings.isVocabularySelected(context, "a2"));
    }

    @Test
    public void openingALevelStartsItsList() {
        activity.findViewById(R.id.open_voc_b1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VocsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("b1", started.getStringExtra("vocabularyName"));
    }

    @Test
    public void theWordOfTheDayGoesBackADayAndOpens() {
        String today = text(R.id.word_of_the_day_date);
        assertFalse(text(R.id.word_of_the_day_word).isEmpty());
        // The left button moves the date back a day, after which the right button becomes visible.
        activity.findViewById(R.id.word_of_the_day_button_left).performClick();
        assertNotEquals(today, text(R.id.word_of_the_day_date));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.word_of_the_day_button_right).getVisibility());

        activity.findViewById(R.id.word_of_the_day_word).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WordOfTheDayActivity.class.getName(), started.getComponent().getClassName());
        // 86,000,000 ms is just under a day, so the extra shows that the previous day's word was
        // opened.
        assertTrue(started.getLongExtra("CurrentDay", 0) < System.currentTimeMillis() - 86000000L);
    }

    @Test
    public void theWordOfTheDayStopsBeforeADayWithoutAWord() {
        // 86400000 is one day and 43200000 half a day, so this deletes any row within 12 hours of
        // yesterday, the same window the app's day lookup uses.
        long yesterday = System.currentTimeMillis() - 86400000L;
        new WordDatabaseHelper(context, "toefl_word_of_the_day.db", 1).getWritableDatabase().delete("table_word_of_the_day",
                "day >= ? AND day <= ?", new String[]{Long.toString(yesterday - 43200000L), Long.toString(yesterday + 43200000L)});
        String today = text(R.id.word_of_the_day_date);
        View left = activity.findViewById(R.id.word_of_the_day_button_left);
        left.performClick();
        // With no word for yesterday, the date stays on today and the left button is hidden.
        assertEquals(today, text(R.id.word_of_the_day_date));
        assertEquals(View.INVISIBLE, left.getVisibility());
    }
}
