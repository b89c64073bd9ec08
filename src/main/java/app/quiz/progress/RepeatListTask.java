/*
 * Builds two lists of words due for repetition in the background and stores them in AppSettings.
 * It visits the enabled levels in the order my, c2 down to a1 and scans each progress table. For
 * rows whose next_repeat_date has passed, it loads Word objects and splits them by repeat_calc
 * into a learning list and a review list. Both lists are fields that collectDueWords fills, with
 * caps derived from the daily goal, so doInBackground must create them before the first scan. The
 * shuffled lists are saved and reloaded, and the learning list is written to Crashlytics as custom
 * keys.
 */
package app.quiz.progress;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import app.persistence.AppSettings;
import app.words.Word;
import app.words.WordDatabaseHelper;

public class RepeatListTask extends AsyncTask<Void, Void, Void> {
    private Context context;

    /**
     * Learning words have repeat_calc 1 to 4 or 6; review words have 5 to 10. A word with
     * repeat_calc 6 meets both tests and can land in both lists.
     */
    private ArrayList<Word> learningWords;
    private ArrayList<Word> reviewWords;

    public RepeatListTask(Context context) {
        this.context = context;
    }

    /**
     * Adds due words from one progress table to the two lists. Each list is filled only while its
     * own size check passes: learning while its size is at most limit*1.2, review while at most
     * limit. Because the check comes before the add, each list can end one word past its bound.
     * Any exception ends this table's scan and keeps the words already added.
     */
    private void collectDueWords(int limit, String wordsDbName, int wordsDbVersion,
                                 String wordsTableName, String progressDbName, int progressDbVersion,
                                 String progressTableName) {
        try {
            WordDatabaseHelper progressHelper = new WordDatabaseHelper(context,
                    progressDbName, progressDbVersion);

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

            Calendar currentDate = Calendar.getInstance();

            if (cursor.moveToFirst()) {
                Calendar nextRepeatDate = Calendar.getInstance();

                // The scan stops when the rows run out or both lists have passed their size
                // checks.
                do {
                    // One Calendar is reused for every row; only its time is reset.
                    nextRepeatDate.setTimeInMillis(cursor.getLong(
                            cursor.getColumnIndex("next_repeat_date")));

                    if (learningWords.size() <= limit * 1.2) {
                        // learning
                        if (cursor.getInt(cursor.getColumnIndex("is_learning")) == 1
                                && cursor.getInt(cursor.getColumnIndex("repeat_calc")) > 0
                                && (cursor.getInt(cursor.getColumnIndex("repeat_calc")) <= 4 ||
                                    cursor.getInt(cursor.getColumnIndex("repeat_calc")) == 6)
                                && currentDate.getTime().after(nextRepeatDate.getTime())) {
                            // A word whose load throws is left out, and the scan goes on with the
                            // next row.
                            try {
                                learningWords.add(Word.loadWord(context, wordsDbName,
                                        wordsDbVersion, wordsTableName, progressDbName,
                                        progressDbVersion, progressTableName,
                                        cursor.getInt(cursor.getColumnIndex("_id"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // review
                    if (reviewWords.size() <= limit) {
                        if (cursor.getInt(cursor.getColumnIndex("is_learning")) == 1
                                && cursor.getInt(cursor.getColumnIndex("repeat_calc")) > 4
                                && cursor.getInt(cursor.getColumnIndex("repeat_calc")) < 11
                                && currentDate.getTime().after(nextRepeatDate.getTime())) {
                            try {
                                reviewWords.add(Word.loadWord(context, wordsDbName,
                                        wordsDbVersion, wordsTableName, progressDbName,
                                        progressDbVersion, progressTableName,
                                        cursor.getInt(cursor.getColumnIndex("_id"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } while (cursor.moveToNext() && (learningWords.size() <= limit * 1.2 ||
                        reviewWords.size() <= limit));
            }
            cursor.close();
            progressHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the levels enabled in the first user-data row, ordered my, c2, c1, b2, b1, a2, a1,
     * so the user's own words are scanned first; with no row the list is empty.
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
        // A task cancelled before it starts does nothing and leaves the stored lists unchanged.
        if (isCancelled()) {
            return null;
        }

        AppSettings.load(context);

        learningWords = new ArrayList<Word>();
        reviewWords = new ArrayList<Word>();

        // Example: a daily goal of 10 gives limit 20, so learning words are collected up to 25 and
        // review words up to 21.
        final int limit = AppSettings.settings.getDailyGoal() * 2;

        String progressDbName, wordsDbName;

        ArrayList<String> levels = loadActiveLevels();

        int currentLevel = 0;

        // Levels are visited until both lists pass their caps or no level is left; with no enabled
        // level both lists stay empty.
        while ((learningWords.size() <= limit * 1.2 || reviewWords.size() <= limit)
                && currentLevel < levels.size()) {
            if (levels.get(currentLevel).equals("my")) {
                progressDbName = WordDatabaseHelper.progressDatabaseName("_my");
                wordsDbName = WordDatabaseHelper.wordsDatabaseName("_my");
            } else {
                progressDbName = WordDatabaseHelper.progressDatabaseName("");
                wordsDbName = WordDatabaseHelper.wordsDatabaseName("");
            }

            collectDueWords(
                    limit,
                    wordsDbName,
                    1,
                    "table_words_" + levels.get(currentLevel),
                    progressDbName,
                    1,
                    "table_words_progress_" + levels.get(currentLevel)
            );

            currentLevel++; //go to next
        }

        Collections.shuffle(learningWords);
        Collections.shuffle(reviewWords);

        // The learning list becomes the repeat list and the review list becomes the part words.
        // Saving and then reloading means the Crashlytics keys below describe the stored list.
        AppSettings.settings.setRepeatList(learningWords);
        AppSettings.settings.setPartWords(reviewWords);

        AppSettings.saveSettings(context);

        AppSettings.load(context);

        for (int i = 0; i < AppSettings.settings.getRepeatList().size(); i++) {
            FirebaseCrashlytics.getInstance().setCustomKey("newList5_"+i,
                    AppSettings.settings.getRepeatList().get(i).getWord());
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
