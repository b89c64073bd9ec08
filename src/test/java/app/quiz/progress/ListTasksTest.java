/*
 * Robolectric tests of the background tasks that build word lists and statistics from progress
 * rows. A helper writes a word's repeat count and its first and next repeat dates. The tests then
 * call a task's doInBackground directly on the test thread and read the results from the shared
 * AppSettings and AdSettings objects. The purchase test instead runs its task through execute,
 * with the executor overridden to run inline.
 */
package app.quiz.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;

import app.persistence.AdSettings;
import app.persistence.AppSettings;
import app.words.Word;
import app.words.WordDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ListTasksTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The progress database name for an empty suffix; every save and load here uses it with
     * version 1.
     */
    private final String progressDb = WordDatabaseHelper.progressDatabaseName("");

    private Word word(String level, int id) {
        return Word.loadWord(context, WordDatabaseHelper.wordsDatabaseName(""), 1, "table_words_" + level,
                progressDb, 1, "table_words_progress_" + level, id);
    }

    /**
     * Each save names the row by id and by table_words_progress_<level>, so the three fields land
     * in the same progress row of that level.
     */
    private void setProgress(String level, int id, int repeatCalc, long first, long next) {
        Word word = word(level, id);
        word.saveRepeatCalc(context, id, repeatCalc, progressDb, 1, "table_words_progress_" + level);
        word.saveFirstRepeatDate(context, id, first, progressDb, 1, "table_words_progress_" + level);
        word.saveNextRepeatDate(context, id, next, progressDb, 1, "table_words_progress_" + level);
    }

    @Test
    public void newListComesFromTheSelectedLevelsOnly() {
        AppSettings.settings.setLevelEnabled(context, "a1", false);
        AppSettings.settings.setLevelEnabled(context, "b2", true);
        // Word 0 of b2 gets repeat count 2. The checks below expect every word of the new list to
        // have count 0, so this word must be left out.
        setProgress("b2", 0, 2, 0, 0);

        // Calling doInBackground directly runs the task synchronously, with no executor or
        // callbacks.
        new NewListTask(context).doInBackground();

        assertFalse(AppSettings.settings.getTodayWords().isEmpty());
        for (Word word : AppSettings.settings.getTodayWords()) {
            assertEquals("b2", word.getLevel().toLowerCase());
            assertEquals(0, word.getRepeatCalc());
        }
    }

    @Test
    public void repeatListHoldsDueWordsOnly() {
        long now = System.currentTimeMillis();
        // Word 1 fell due a minute ago and word 2 is due in an hour, so only word 1 is expected in
        // the repeat list.
        setProgress("a1", 1, 2, now, now - 60000);
        setProgress("a1", 2, 2, now, now + 3600000);

        new RepeatListTask(context).doInBackground();

        assertEquals(1, AppSettings.settings.getRepeatList().size());
        assertEquals(1, AppSettings.settings.getRepeatList().get(0).getId());
    }

    @Test
    public void reviewWordsAreCollectedAfterTheLearningListIsFull() {
        long now = System.currentTimeMillis();
        AppSettings.settings.setGoal(1); // a limit of 2 words per list
        for (int id = 0; id < 3; id++) {
            setProgress("a1", id, 2, now, now - 60000);
        }
        // Word 5 is due too but has repeat count 5, unlike the three words with count 2.
        setProgress("a1", 5, 5, now, now - 60000);

        new RepeatListTask(context).doInBackground();

        // The test expects the three count-2 words in the repeat list and word 5 as the only part
        // word.
        assertEquals(3, AppSettings.settings.getRepeatList().size());
        assertEquals(1, AppSettings.settings.getPartWords().size());
        assertEquals(5, AppSettings.settings.getPartWords().get(0).getId());
    }

    @Test
    public void statsCountLevelsAndTheLastFiveDays() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Word 0 of a2 started today with count 3, word 1 of a2 yesterday with count 12, and word
        // 5 of c1 yesterday with count 1.
        setProgress("a2", 0, 3, System.currentTimeMillis(), 0);
        setProgress("a2", 1, 12, yesterday.getTimeInMillis(), 0);
        setProgress("c1", 5, 1, yesterday.getTimeInMillis(), 0);

        new ProgressStatsTask(context).doInBackground();

        // These expect one learned and one mastered a2 word, one word on day 1, two on day 2 and
        // two in progress.
        assertEquals(1, AdSettings.current.getLearnedA2());
        assertEquals(1, AdSettings.current.getMasteredA2());
        assertEquals(30, AdSettings.current.getTotalA2());
        assertEquals(1, AdSettings.current.getDay1());
        assertEquals(2, AdSettings.current.getDay2());
        assertEquals(2, AdSettings.current.getInProgress());
    }

    @Test
    public void purchaseSyncUnlocksOnlyARealOrderThatIsNotRevoked() {
        WordDatabaseHelper helper = new WordDatabaseHelper(context, "toefl_purchases.db", 1);
        ContentValues row = new ContentValues();
        row.put("purchase_premium", "0");
        row.put("purchase_b1", "GPA.1");
        row.put("purchase_c1", "GPA.2");
        // Row 0 of purchases gets no premium order and one order each for b1 and c1.
        helper.getWritableDatabase().update("purchases", row, "_id = ?", new String[]{"0"});
        helper.close();
        // Makes execute run the background work inline on the test thread, so the checks follow a
        // finished sync.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // The c1 order is the one passed to execute; afterwards the test expects b1 open, while c1
        // and premium stay closed.
        new PurchaseSyncTask(context, null).execute("GPA.2");

        assertFalse(AppSettings.settings.isPremium(context));
        assertTrue(AppSettings.settings.hasLevelAccess(context, "b1"));
        assertFalse(AppSettings.settings.hasLevelAccess(context, "c1"));
    }
}
