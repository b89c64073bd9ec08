/*
 * Tests the screen for the user's own words: adding a word through the two text fields, deleting
 * one by swiping, and playing its sound. It reuses VocsActivityTest's open, shownWords, filter and
 * count helpers and checks both the list on screen and the rows in toefl_words_my.db and
 * toefl_words_progress_my.db. Opening a second screen afterwards shows that what was added or
 * deleted is read back from the databases rather than kept only in the first screen.
 */
package com.veltario.toefl.vocs;

import static com.veltario.toefl.vocs.VocsActivityTest.count;
import static com.veltario.toefl.vocs.VocsActivityTest.filter;
import static com.veltario.toefl.vocs.VocsActivityTest.open;
import static com.veltario.toefl.vocs.VocsActivityTest.shownWords;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.veltario.toefl.R;

import notifications.NotificationScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyVocsActivityTest {
    private static final String WORDS = "toefl_words_my.db";
    private static final String PROGRESS = "toefl_words_progress_my.db";

    /**
     * Fills both fields and presses the add button, the same path a user takes.
     */
    private static void add(MyVocsActivity activity, String word, String meaning) {
        ((EditText) activity.findViewById(R.id.new_word)).setText(word);
        ((EditText) activity.findViewById(R.id.new_word_meaning)).setText(meaning);
        activity.findViewById(R.id.add_word_button).performClick();
    }

    @Test
    public void addingAWordShowsAndSavesIt() {
        MyVocsActivity activity = open(MyVocsActivity.class, "my");
        add(activity, "serendipity", "a lucky find");

        assertEquals(Collections.singletonList("serendipity"), shownWords(activity));
        // The stored row repeats the word itself as its first example, and its progress row starts
        // with is_learning 1 and a repeat_calc of 0.
        assertEquals(1, count(WORDS, "SELECT COUNT(*) FROM table_words_my WHERE word = 'serendipity'"
                + " AND meaning = 'a lucky find' AND example_1 = 'serendipity'"));
        assertEquals(1, count(PROGRESS, "SELECT COUNT(*) FROM table_words_progress_my"
                + " WHERE is_learning = 1 AND repeat_calc = 0"));
        // a new screen reads it back from the database
        assertEquals(Collections.singletonList("serendipity"), shownWords(open(MyVocsActivity.class, "my")));
    }

    @Test
    public void deletingAWordRemovesIt() throws Exception {
        MyVocsActivity activity = open(MyVocsActivity.class, "my");
        add(activity, "alpha", "first");
        add(activity, "beta", "second");
        add(activity, "gamma", "third");
        // Laying the list out gives the row at adapter position 1 (beta) a view holder; without it
        // findViewHolderForAdapterPosition would have nothing to swipe.
        shownWords(activity);

        RecyclerView rv = activity.findViewById(R.id.rv);
        // The swipe callback is called directly with LEFT instead of simulating a touch gesture.
        activity.deleteCallback.onSwiped(rv.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);

        assertEquals(Arrays.asList("alpha", "gamma"), shownWords(activity));
        assertEquals(0, count(WORDS, "SELECT COUNT(*) FROM table_words_my WHERE word = 'beta'"));
        // Two progress rows remain out of three, so the swipe also removed beta's progress row.
        assertEquals(2, count(PROGRESS, "SELECT COUNT(*) FROM table_words_progress_my"));
        // the ids now skip one; a new screen still shows both words, and the filters read each
        // word's own progress row
        MyVocsActivity reopened = open(MyVocsActivity.class, "my");
        assertEquals(Arrays.asList("alpha", "gamma"), shownWords(reopened));
        assertEquals(Collections.emptyList(), filter(reopened, R.id.action_show_skipped));
    }

    @Test
    public void playingAnOwnWordWithoutRecordingSpeaksIt() {
        try {
            // getLastTextToSpeechInstance returns the most recently created speaker, so shutting
            // down an earlier one makes the one checked below belong to this screen.
            NotificationScheduler.getInstance().shutdown(); // the screen makes a new speaker
        } catch (IllegalStateException e) {
            // none yet
        }
        MyVocsActivity activity = open(MyVocsActivity.class, "my");
        add(activity, "serendipity", "a lucky find");
        shownWords(activity);
        RecyclerView rv = activity.findViewById(R.id.rv);
        // The first card's play button is pressed; with no recording for the word, the spoken text
        // is expected to be the word itself.
        rv.getChildAt(0).findViewById(R.id.play_sound_button).performClick();
        assertEquals("serendipity", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }
}
