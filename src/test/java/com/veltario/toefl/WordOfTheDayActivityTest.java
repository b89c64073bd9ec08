/*
 * Tests of the word-of-the-day screen against the shipped word databases. They cover day-by-day
 * navigation that never moves past today, the fallback word for a day with no row, a missing
 * transcription, the saved learned toggle, sharing, and editing a translation in Russian. The
 * expected word for a day comes from NotificationServiceTest.wordOfDay, so the screen and the
 * notifications must agree on it.
 */
package com.veltario.toefl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.persistence.AppSettings;
import app.words.Word;
import app.words.WordDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class WordOfTheDayActivityTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;
    private WordOfTheDayActivity activity;

    @Before
    public void setUp() {
        AppSettings.settings = new AppSettings();
        // Built after the settings reset, so the screen reads the fresh settings object.
        activity = Robolectric.buildActivity(WordOfTheDayActivity.class).setup().get();
    }

    private String shownWord() {
        return ((TextView) activity.findViewById(R.id.word)).getText().toString();
    }

    @Test
    public void showsTodayThenPreviousDayNeverAfterToday() {
        long now = System.currentTimeMillis();
        String today = NotificationServiceTest.wordOfDay(activity, now).getWord();
        String yesterday = NotificationServiceTest.wordOfDay(activity, now - DAY).getWord();
        // If the two days shared a word, the navigation checks below couldn't tell the days apart.
        assertNotEquals(today, yesterday);
        assertEquals(today, shownWord());

        activity.findViewById(R.id.word_of_the_day_button_left).performClick();
        assertEquals(yesterday, shownWord());

        View right = activity.findViewById(R.id.word_of_the_day_button_right);
        right.performClick();
        assertEquals(today, shownWord());
        // A second right tap while today is shown changes nothing, and the right button is then
        // hidden.
        right.performClick();
        assertEquals(today, shownWord());
        assertEquals(View.INVISIBLE, right.getVisibility());
    }

    @Test
    public void aDayWithoutARowShowsTheNotificationsFallbackWord() {
        long now = System.currentTimeMillis();
        // Removes rows whose day lies within half a day either side of now, which is today's row.
        // The activity is rebuilt so that it reads the emptied table.
        new WordDatabaseHelper(activity, "toefl_word_of_the_day.db", 1).getWritableDatabase().delete("table_word_of_the_day",
                "day >= ? AND day <= ?", new String[]{Long.toString(now - DAY / 2), Long.toString(now + DAY / 2)});
        activity = Robolectric.buildActivity(WordOfTheDayActivity.class).setup().get();
        // The fallback is the B2 word with id 0, loaded together with its progress.
        assertEquals(Word.loadWord(activity, WordDatabaseHelper.wordsDatabaseName(""), 1, "table_words_b2",
                WordDatabaseHelper.progressDatabaseName(""), 1, "table_words_progress_b2", 0).getWord(), shownWord());
    }

    @Test
    public void aWordWithoutTranscriptionShowsNone() {
        Word yesterday = NotificationServiceTest.wordOfDay(activity, System.currentTimeMillis() - DAY);
        // The table name takes the word's level in lower case, so a level of "A1" gives
        // "table_words_transcription_a1". Only yesterday's row, matched by id, is deleted.
        new WordDatabaseHelper(activity, "toefl_words_transcriptions.db", 1).getWritableDatabase().delete(
                "table_words_transcription_" + yesterday.getLevel().toLowerCase(), "_id = ?", new String[]{"" + yesterday.getId()});
        TextView transcription = activity.findViewById(R.id.transcription);
        // Today's transcription is still shown, so the deletion reached only yesterday's word.
        assertNotEquals("", transcription.getText().toString());
        activity.findViewById(R.id.word_of_the_day_button_left).performClick();
        assertEquals("", transcription.getText().toString());
    }

    @Test
    public void learnedSwitchIsSaved() {
        Word word = NotificationServiceTest.wordOfDay(activity, System.currentTimeMillis());
        CheckedTextView learned = activity.findViewById(R.id.switch1);
        // The toggle starts from the word's stored learning flag.
        assertEquals(word.isLearning(), learned.isChecked());

        learned.performClick();
        assertEquals(!word.isLearning(), learned.isChecked());
        // Reloading the word from the database shows the toggle was written through, not just
        // drawn on the view.
        assertEquals(!word.isLearning(), NotificationServiceTest.wordOfDay(activity, System.currentTimeMillis()).isLearning());
    }

    @Test
    public void shareSendsTheWordsText() {
        Word word = NotificationServiceTest.wordOfDay(activity, System.currentTimeMillis());
        activity.findViewById(R.id.social_share_button).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must start with "word (part of speech)" and contain the meaning. The
        // text is passed as the message, so a failure prints it.
        assertTrue(text, text.startsWith(word.getWord() + " (" + word.getPartOfSpeech() + ")"));
        assertTrue(text, text.contains(word.getMeaning()));
    }

    @Test
    @Config(qualifiers = "ru")
    public void editButtonChangesTheShownTranslationAndStoresIt() {
        // Translation mode is set before the activity is rebuilt, so the new screen shows the
        // first translation instead of the English meaning.
        AppSettings.settings.setTranslationMode(activity, true);
        activity = Robolectric.buildActivity(WordOfTheDayActivity.class).setup().get();
        Word word = NotificationServiceTest.wordOfDay(activity, System.currentTimeMillis());
        TextView meaning = activity.findViewById(R.id.meaning);
        assertEquals(word.getFirstTranslation(), meaning.getText().toString());
        assertNotEquals(word.getMeaning(), meaning.getText().toString());

        activity.findViewById(R.id.edit_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        FrameLayout custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("новый~другой");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("новый, другой", meaning.getText().toString());

        // A freshly built activity still shows the edit, so the translation was stored.
        activity = Robolectric.buildActivity(WordOfTheDayActivity.class).setup().get();
        assertEquals("новый, другой", ((TextView) activity.findViewById(R.id.meaning)).getText().toString());
    }
}
