/*
 * Builds today's list of new words in the background and stores it in the shared AppSettings. It
 * reads which levels the user enabled. For each level in turn it picks shuffled ids of words
 * marked as learning but not yet repeated, then loads the full Word objects for them. The combined
 * list is capped at three times the daily goal, saved, reloaded and written to Crashlytics as
 * custom keys. AppSettings.load must run first, because the daily goal and level settings come
 * from AppSettings.settings.
 */
package app.quiz.progress;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import app.persistence.AppSettings;
import app.words.Word;
import app.words.WordDatabaseHelper;

public class NewListTask extends AsyncTask<Void, Void, Void> {
    private Context context;

    /**
     * Per level name, the ids chosen by loadNewWordIds, so buildWordList can read them back;
     * doInBackground sets it to null once the list is built.
     */
    private HashMap<String, ArrayList<Integer>> wordIdsByLevel;

    public NewListTask(Context context) {
        this.context = context;

        wordIdsByLevel = new HashMap<>();
    }

    /**
     * Returns up to maxCount random ids from one progress table, taking only rows with is_learning
     * 1 and repeat_calc 0. All rows are read and filtered in Java, shuffled, then cut: 50 matches
     * with maxCount 30 leave 30 random ids, while 12 matches are all kept. An empty table gives an
     * empty list.
     */
    private ArrayList<Integer> loadNewWordIds(String progressDbName, int progressDbVersion,
                                              String progressTableName, int maxCount) {
        ArrayList<Integer> wordArray = new ArrayList<Integer>();

        WordDatabaseHelper progressHelper = new WordDatabaseHelper(context, progressDbName, progressDbVersion);

        SQLiteDatabase progressDb = progressHelper.getReadableDatabase();

        Cursor cursor = progressDb.query(
                progressTableName,
                null,
                null,
                null,
                null,
                null,
                null
        );

        int idColumn = cursor.getColumnIndex("_id");
        int isLearningColumn = cursor.getColumnIndex("is_learning");
        int repeatCalcColumn = cursor.getColumnIndex("repeat_calc");

        if (cursor.moveToFirst()) {
            do {
                int isLearning = cursor.getInt(isLearningColumn);
                int repeatCalc = cursor.getInt(repeatCalcColumn);

                if (isLearning == 1 && repeatCalc == 0) {
                    wordArray.add(cursor.getInt(idColumn));
                }
            } while (cursor.moveToNext());
        }

        // Shuffling before the cut makes the kept ids a random sample rather than the first
        // matching rows in table order.
        Collections.shuffle(wordArray);

        if (wordArray.size() > maxCount)
            wordArray = new ArrayList<Integer>(wordArray.subList(0, maxCount));

        cursor.close();
        progressHelper.close();

        return wordArray;
    }

    /**
     * Turns ids into Word objects through Word.loadWord, in a new random order. An id whose load
     * throws is skipped, so the result can be shorter than the input.
     */
    private ArrayList<Word> buildWordList(ArrayList<Integer> wordIds, String wordsDbName,
                                          int wordsDbVersion, String wordsTableName,
                                          String progressDbName, int progressDbVersion,
                                          String progressTableName) {
        if (wordIds.size() > 1)
            Collections.shuffle(wordIds);

        ArrayList<Word> wordArray = new ArrayList<Word>();

        if (wordIds.size() != 0) {
            for (int id : wordIds) {
                try {
                    wordArray.add(Word.loadWord(context, wordsDbName, wordsDbVersion,
                            wordsTableName, progressDbName, progressDbVersion, progressTableName, id));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return wordArray;
    }

    /**
     * Returns the levels whose lang_level_user_choice_ column is 1 in the first user-data row, in
     * the fixed order my, c2, c1, b2, b1, a2, a1; with no row the list is empty.
     */
    private ArrayList<String> loadActiveLevels() {
        ArrayList<String> active = new ArrayList<>();
        ArrayList<String> levels = new ArrayList<>(Arrays.asList("my", "c2", "c1", "b2", "b1", "a2", "a1"));

        WordDatabaseHelper userDataHelper = new WordDatabaseHelper(context,
                "toefl_user_data.db", 1);

        SQLiteDatabase userDataDb = userDataHelper.getWritableDatabase();

        Cursor cursor = userDataDb.query(
                "table_user_data",
                null,
                null,
                null,
                null,
                null,
                null
        );

        if (cursor.moveToFirst()) {
            for (String level : levels) {
                if (cursor.getInt(
                        cursor.getColumnIndex("lang_level_user_choice_" + level)) == 1) {
                    active.add(level);
                }
            }
        }

        cursor.close();
        userDataHelper.close();

        return active;

    }

    @Override
    protected Void doInBackground(Void... voids) {
        AppSettings.load(context);

        ArrayList<String> levels = loadActiveLevels();

        // Computed before the a1 fallback below, so with no active level it is 0 and the loop ends
        // after its single pass. Example: 2 levels and a daily goal of 10 give 60 here and a final
        // limit of 30.
        int mediumListSize = levels.size() * 3 * AppSettings.settings.getDailyGoal();

        final int limit = AppSettings.settings.getDailyGoal() * 3;

        int currentLevel = 0;

        ArrayList<Word> mediumArray = new ArrayList<Word>();
        String progressDbName, wordsDbName;

        // With no level enabled, a1 is switched on in settings and used, so the loop below always
        // has one level to read.
        if (levels.size() == 0) {
            AppSettings.settings.setLevelEnabled(context, "a1", true);
            levels.add("a1");
        }

        // Runs at least once. Each pass adds up to dailyGoal*3 words from one level, in the order
        // given by loadActiveLevels.
        do {
            // The user's own list "my" lives in separate word and progress databases chosen by the
            // "_my" suffix; every other level uses the default ones.
            if (levels.get(currentLevel).equals("my")) {
                progressDbName = WordDatabaseHelper.progressDatabaseName("_my");
                wordsDbName = WordDatabaseHelper.wordsDatabaseName("_my");
            } else {
                progressDbName = WordDatabaseHelper.progressDatabaseName("");
                wordsDbName = WordDatabaseHelper.wordsDatabaseName("");
            }

            wordIdsByLevel.put(levels.get(currentLevel), loadNewWordIds(
                    progressDbName,
                    1,
                    "table_words_progress_" + levels.get(currentLevel),
                    AppSettings.settings.getDailyGoal() * 3
            ));

            mediumArray.addAll(buildWordList(wordIdsByLevel.get(levels.get(currentLevel)),
                    wordsDbName,
                    1,
                    "table_words_" + levels.get(currentLevel),
                    progressDbName,
                    1,
                    "table_words_progress_" + levels.get(currentLevel)
            ));

            currentLevel++; //go to next
        } while (mediumArray.size() <= mediumListSize && currentLevel < levels.size());

        wordIdsByLevel = null;

        // Fewer than 4 words sets the too-small flag and keeps level order. Otherwise the list is
        // shuffled in 6 of 10 cases: (int)(Math.random()*10) yields 0 to 9, and only 0 to 5 pass.
        if (mediumArray.size() < 4) {
            AppSettings.settings.setNewListTooSmall(true);
        } else {
            AppSettings.settings.setNewListTooSmall(false);
            if ((int) (Math.random() * 10) < 6 ) {
                Collections.shuffle(mediumArray);
            }
        }

        // The trim comes after the optional shuffle. If the list was not shuffled, the earliest
        // levels (my, then c2 and so on) fill the limit first; for example, 60 words with a limit
        // of 30 keep the first 30.
        if (mediumArray.size() > limit)
            mediumArray = new ArrayList<Word>(mediumArray.subList(0, limit));

        AppSettings.settings.setTodayWords(mediumArray);

        // Saving and then reloading means the Crashlytics keys below are taken from the list as
        // stored, not from the in-memory copy.
        AppSettings.saveSettings(context);

        AppSettings.load(context);

        for (int i = 0; i < AppSettings.settings.getTodayWords().size(); i++) {
            FirebaseCrashlytics.getInstance().setCustomKey("newList0_"+i,
                    AppSettings.settings.getTodayWords().get(i).getWord());
        }

        return null;
    }
}
