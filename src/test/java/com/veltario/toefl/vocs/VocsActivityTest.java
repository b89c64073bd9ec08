/*
 * Tests the vocabulary list screen for level a1 against toefl_words.db and
 * toefl_words_progress.db. It covers the list's contents, search, the menu filters, select all and
 * cancel all, ticking a word, and a word row that cannot be loaded. Its static helpers open a
 * screen and run the main looper, lay out the RecyclerView and collect the visible cards' words,
 * run SQL counts on a named database, and pick menu items; MyVocsActivityTest uses them too. Menu
 * filters run off the main thread, so filter waits for filterFinished before idling the looper and
 * reading the list.
 */
package com.veltario.toefl.vocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import app.words.WordDatabaseHelper;

import com.veltario.toefl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VocsActivityTest {
    static final String PROGRESS_A1 = "table_words_progress_a1";

    static <T extends VocsActivity> T open(Class<T> type, String level) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("vocabularyName", level);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // idle() runs the tasks posted to the main looper while the screen opened before any test
        // looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Lays the list out tall enough for every card and returns the bound words, in order. */
    static List<String> shownWords(VocsActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.rv);
        // With no item animator, list changes take effect at the next layout instead of being
        // animated over later frames.
        rv.setItemAnimator(null);
        rv.requestLayout();
        // RecyclerView creates views only for rows that fit, so the fixed 1000 by 100000 pixel
        // size is what makes every row a child here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 100000);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View card = rv.getChildAt(i);
            // Only VISIBLE cards count, so a card the screen hides is left out of the returned
            // list.
            if (card.getVisibility() == View.VISIBLE) {
                words.add(((CheckedTextView) card.findViewById(R.id.checkedTextView)).getText().toString());
            }
        }
        return words;
    }

    static long count(String db, String sql) {
        WordDatabaseHelper helper = new WordDatabaseHelper(RuntimeEnvironment.getApplication(), db, 1);
        // longForQuery returns the first column of the first row, so sql must select a single
        // number, such as COUNT(*) or the is_learning value read in tickingAWordSavesIt.
        long n = DatabaseUtils.longForQuery(helper.getReadableDatabase(), sql, null);
        helper.close();
        return n;
    }

    private static String wordOf(int id) {
        WordDatabaseHelper helper = new WordDatabaseHelper(RuntimeEnvironment.getApplication(), "toefl_words.db", 1);
        String word = DatabaseUtils.stringForQuery(helper.getReadableDatabase(),
                "SELECT word FROM table_words_a1 WHERE _id = ?", new String[]{Integer.toString(id)});
        helper.close();
        return word;
    }

    /** Empties the word of a row of table_words_a1, so loading it throws. */
    private static void noWord(int id) {
        WordDatabaseHelper helper = new WordDatabaseHelper(RuntimeEnvironment.getApplication(), "toefl_words.db", 1);
        ContentValues values = new ContentValues();
        values.putNull("word");
        // Ids in these tables start at 0, as the tests' calls to wordOf(0) show, so noWord(2)
        // breaks the third word.
        helper.getWritableDatabase().update("table_words_a1", values, "_id = ?", new String[]{Integer.toString(id)});
        helper.close();
    }

    static void menu(VocsActivity activity, int itemId) {
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        // The item is taken from the toolbar's own menu, so it is the same MenuItem a tap would
        // deliver.
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(itemId));
    }

    /** Picks a filter from the menu and returns the words shown once it has finished. */
    static List<String> filter(VocsActivity activity, int itemId) throws InterruptedException {
        menu(activity, itemId);
        // the filter runs on its own thread; the screen polls it from the main looper
        for (int i = 0; i < 100 && !activity.filterFinished; i++) {
            Thread.sleep(20);
        }
        // Idling the looper for 5 seconds then lets the screen's polling pick up the result and
        // update the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shownWords(activity);
    }

    @Test
    public void levelListShowsItsWords() {
        VocsActivity activity = open(VocsActivity.class, "a1");
        long rows = count("toefl_words.db", "SELECT COUNT(*) FROM table_words_a1");
        List<String> words = shownWords(activity);
        // Both the adapter count and the visible cards are compared with the table's row count, so
        // no row is lost between the adapter and the screen.
        assertEquals(rows, activity.adapter.getItemCount());
        assertEquals(rows, words.size());
        assertEquals("apple", words.get(0));
    }

    @Test
    public void searchNarrowsTheList() {
        VocsActivity activity = open(VocsActivity.class, "a1");
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The query is upper-case while the expected matches use lower-case app, so the check
        // shows that search ignores case; SQLite LIKE also ignores ASCII case.
        search.setQuery("APP", false);
        List<String> words = shownWords(activity);
        assertEquals(count("toefl_words.db", "SELECT COUNT(*) FROM table_words_a1 WHERE word LIKE '%app%'"),
                words.size());
        // The bound of 30 checks that search narrowed the list and did not just keep every row.
        assertTrue(words.size() > 0 && words.size() < 30);
        for (String word : words) {
            assertTrue(word, word.contains("app"));
        }
    }

    @Test
    public void masteredFilterShowsOnlyMasteredWords() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WordDatabaseHelper helper = new WordDatabaseHelper(context, "toefl_words_progress.db", 1);
        ContentValues mastered = new ContentValues();
        // Setting repeat_calc to 12 on rows 1 and 3 is what makes them mastered here; the expected
        // list is built from the same rows' words in id order.
        mastered.put("repeat_calc", 12);
        helper.getWritableDatabase().update(PROGRESS_A1, mastered, "_id IN (1, 3)", null);
        helper.close();

        VocsActivity activity = open(VocsActivity.class, "a1");
        assertEquals(Arrays.asList(wordOf(1), wordOf(3)), filter(activity, R.id.action_show_mastered));
    }

    @Test
    public void selectAllAndCancelAllSetEveryWord() {
        VocsActivity activity = open(VocsActivity.class, "a1");
        // Cancel all runs first, so the count after Select all shows that every row was switched
        // back to learning.
        menu(activity, R.id.action_cancel_all);
        assertEquals(0, count("toefl_words_progress.db", "SELECT COUNT(*) FROM " + PROGRESS_A1 + " WHERE is_learning = 1"));
        menu(activity, R.id.action_select_all);
        assertEquals(0, count("toefl_words_progress.db", "SELECT COUNT(*) FROM " + PROGRESS_A1 + " WHERE is_learning = 0"));
        // Without this, both zero counts would also hold for an empty table.
        assertTrue(count("toefl_words_progress.db", "SELECT COUNT(*) FROM " + PROGRESS_A1) > 0);
    }

    @Test
    public void tickingAWordSavesIt() {
        VocsActivity activity = open(VocsActivity.class, "a1");
        shownWords(activity);
        RecyclerView rv = activity.findViewById(R.id.rv);
        CheckedTextView first = rv.getChildAt(0).findViewById(R.id.checkedTextView);
        // Words start ticked; the first card is the row with _id 0, whose is_learning is read
        // after the click.
        assertTrue(first.isChecked());
        first.performClick();
        assertEquals(false, first.isChecked());
        assertEquals(0, count("toefl_words_progress.db", "SELECT is_learning FROM " + PROGRESS_A1 + " WHERE _id = 0"));
    }

    @Test
    public void aFilterThatFailsStillEndsWithTheWordsBeforeIt() throws Exception {
        noWord(2);
        VocsActivity activity = open(VocsActivity.class, "a1");
        // With row 2 unreadable, the show-all filter ends with the words of rows 0 and 1, and the
        // waiting screen does not stay on screen.
        assertEquals(Arrays.asList(wordOf(0), wordOf(1)), filter(activity, R.id.action_show_all));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.waiting_screen).getVisibility());
    }

    @Test
    public void aCardReusedAfterAFailedOneShowsItsWord() {
        noWord(2);
        VocsActivity activity = open(VocsActivity.class, "a1");
        RecyclerView rv = activity.findViewById(R.id.rv);
        rv.setItemAnimator(null);
        // A 600-pixel height shows only a few cards, so scrolling 200 pixels at a time for 30
        // steps makes RecyclerView reuse card views that went off-screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 600);
        for (int step = 0; step < 30; step++) {
            rv.scrollBy(0, 200);
            for (int i = 0; i < rv.getChildCount(); i++) {
                View card = rv.getChildAt(i);
                // The card at position 2 holds the unreadable word and may stay hidden; every
                // other card, even one reused from it, must be visible.
                if (rv.getChildAdapterPosition(card) != 2) {
                    assertEquals(View.VISIBLE, card.getVisibility());
                }
            }
        }
    }

    @Test
    public void searchWhileAMenuFilterRunsShowsTheSearch() throws Exception {
        VocsActivity activity = open(VocsActivity.class, "a1");
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        long matches = count("toefl_words.db", "SELECT COUNT(*) FROM table_words_a1 WHERE word LIKE '%app%'");
        for (String query : new String[]{"APP", "app", "APP"}) { // the two runs overlap by chance, so three times
            // Each round starts the menu filter and sets the search right after it, so both change
            // the list while the filter's thread is still running.
            menu(activity, R.id.action_show_all);
            search.setQuery(query, false);
            for (int i = 0; i < 10; i++) { // the menu filter's thread ends meanwhile
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            }
            // The list must end with the search's matches, not with the filter's full list.
            assertEquals(matches, shownWords(activity).size());
        }
    }
}
