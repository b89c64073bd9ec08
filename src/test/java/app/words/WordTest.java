/*
 * Robolectric tests of Word against the bundled words and progress databases. They cover loading a
 * word with its examples and translation, saving progress fields and reading them back through a
 * fresh load, and storing an edited translation.
 */
package app.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WordTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Loads a word from table_words_<level> and its progress from table_words_progress_<level>,
     * both databases with the empty name suffix and version 1.
     */
    static Word load(Context context, String level, int id) {
        return Word.loadWord(context, WordDatabaseHelper.wordsDatabaseName(""), 1, "table_words_" + level,
                WordDatabaseHelper.progressDatabaseName(""), 1, "table_words_progress_" + level, id);
    }

    /**
     * Runs with the de locale qualifier, so the translation checked below is looked up for German.
     */
    @Test
    @Config(qualifiers = "de")
    public void loadsAWordWithExamplesAndTranslation() {
        Word word = load(context, "a1", 0);
        assertFalse(word.getWord().isEmpty());
        assertTrue(word.getExamples().length >= 3);
        // The first example is expected to contain the word itself.
        assertTrue(word.getExamples()[0].contains(word.getWord()));
        assertFalse(word.getFirstTranslation().isEmpty());
        // An untouched word is expected to be learning, with repeat count 0.
        assertTrue(word.isLearning());
        assertEquals(0, word.getRepeatCalc());
    }

    @Test
    public void progressIsSavedAndReadBack() {
        String db = WordDatabaseHelper.progressDatabaseName("");
        Word word = load(context, "b1", 3);
        // Each save writes one progress column of row 3 in table_words_progress_b1; the fresh load
        // below must read all of them back.
        word.saveLearning(context, 3, false, db, 1, "table_words_progress_b1");
        word.saveRepeatCalc(context, 3, 4, db, 1, "table_words_progress_b1");
        word.saveFirstRepeatDate(context, 3, 1000L, db, 1, "table_words_progress_b1");
        word.saveNextRepeatDate(context, 3, 2000L, db, 1, "table_words_progress_b1");

        Word again = load(context, "b1", 3);
        assertFalse(again.isLearning());
        assertEquals(4, again.getRepeatCalc());
        // loadRepeatCalc reads the value from the database, while getRepeatCalc returns the value
        // the load stored in the word.
        assertEquals(4, again.loadRepeatCalc(context, 3, db, 1, "table_words_progress_b1"));
        // The next repeat date comes back as a Calendar holding the saved millis.
        assertEquals(2000L, again.getNextRepeatDate().getTimeInMillis());
    }

    @Test
    public void editedTranslationIsStoredForAnUnsupportedLanguage() {
        // the device language (en) has no translation column, so the meaning column is read
        Word word = load(context, "a1", 2);
        // The reload must return the edited text as the first translation.
        word.updateTranslation(context, word.getId(), word.getLevel(), "my own words");
        assertEquals("my own words", load(context, "a1", 2).getFirstTranslation());
    }
}
