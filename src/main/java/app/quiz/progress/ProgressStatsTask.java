/*
 * Gathers learning statistics in the background, stores them in AdSettings and reports milestone
 * events to Firebase Analytics. For each of six standard levels and the user's own list, it counts
 * rows in that level's progress table. Along the way it tallies how many words had their first
 * repeat on each of the last five days, in fields shared across calls. The totals feed AdSettings
 * and the milestone maps kept in EventsData, which is saved after new milestones are marked. Test
 * results from two tables are then summed per level, and AdSettings is saved at the end.
 */
package app.quiz.progress;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.persistence.AdSettings;
import app.persistence.AppSettings;
import app.persistence.EventsData;
import app.words.WordDatabaseHelper;

public class ProgressStatsTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    private FirebaseAnalytics analytics;

    /**
     * yyyy-MM-dd pattern, so dates are compared by calendar day only and the time of day is
     * ignored.
     */
    SimpleDateFormat dateFormat;

    /**
     * Words whose first repeat fell today (day0) through four days ago (day4). Every
     * loadLevelCounts call adds to these, so they are sums over all levels.
     */
    private int day0Count = 0;
    private int day1Count = 0;
    private int day2Count = 0;
    private int day3Count = 0;
    private int day4Count = 0;

    /**
     * Keyed first by test kind ("meaning" or "context"), then by level a1 to c2; filled by
     * loadTestStats.
     */
    private HashMap<String, HashMap<String, Integer>> testCountsByLevel = new HashMap<>();
    private HashMap<String, HashMap<String, Integer>> completedByLevel = new HashMap<>();
    private HashMap<String, HashMap<String, Integer>> scoreSumsByLevel = new HashMap<>();

    /**
     * One three-number list per level, in the order a1, a2, b1, b2, c1, c2, my; doInBackground
     * reads the entries by these indexes.
     */
    private ArrayList<ArrayList<Integer>> levelStats = new ArrayList<>();

    /**
     * Index 0 is now and index n is n days earlier. They are set in doInBackground before
     * loadLevelCounts reads them.
     */
    private Calendar[] dayCalendars = new Calendar[5];

    public ProgressStatsTask(Context context) {
        this.context = context;
    }

    /**
     * Returns [words with repeat_calc 1 to 10, words with repeat_calc above 10, words with
     * is_learning 1] for one progress table. Example: rows with repeat_calc 0, 3 and 12, all
     * learning, give [1, 1, 3]. Any exception yields [0, 0, 0], and finally closes the cursor and
     * helper in either case.
     */
    private ArrayList<Integer> loadLevelCounts(String dbName, int dbVersion, String tableName) {
        ArrayList<Integer> result = new ArrayList<Integer>();

        int repeatList = 0;
        int masteredCount = 0;
        int repeatTotal = 0;
        WordDatabaseHelper helper = null;
        Cursor cursor = null;

        try {
            helper = new WordDatabaseHelper(context,
                    dbName, dbVersion);

            SQLiteDatabase db = helper.getReadableDatabase();

            cursor = db.query(
                    tableName,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            );

            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getInt(cursor.getColumnIndex("is_learning")) == 1)
                        repeatTotal++;
                    if (cursor.getInt(cursor.getColumnIndex("repeat_calc")) > 10) {
                        masteredCount = masteredCount + 1;
                    } else if (cursor.getInt(cursor.getColumnIndex("repeat_calc")) > 0) {
                        repeatList = repeatList + 1;
                    }
                    // Only words repeated at least once are checked against the five days; a date
                    // older than four days matches no branch and is not counted.
                    if (cursor.getInt(cursor.getColumnIndex("repeat_calc")) > 0) {
                        Calendar currentDate = Calendar.getInstance();
                        currentDate.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("first_repeat_date")));
                        // Comparing formatted strings lets two timestamps on the same calendar day
                        // match even when their hours differ.
                        if (dateFormat.format(currentDate.getTime()).equals(dateFormat.format(dayCalendars[0].getTime()))) {
                            day0Count = day0Count + 1;
                        } else if (dateFormat.format(currentDate.getTime()).equals(dateFormat.format(dayCalendars[1].getTime()))) {
                            day1Count = day1Count + 1;
                        } else if (dateFormat.format(currentDate.getTime()).equals(dateFormat.format(dayCalendars[2].getTime()))) {
                            day2Count = day2Count + 1;
                        } else if (dateFormat.format(currentDate.getTime()).equals(dateFormat.format(dayCalendars[3].getTime()))) {
                            day3Count = day3Count + 1;
                        } else if (dateFormat.format(currentDate.getTime()).equals(dateFormat.format(dayCalendars[4].getTime()))) {
                            day4Count = day4Count + 1;
                        }
                    }
                } while (cursor.moveToNext());
            }

            result.add(repeatList);
            result.add(masteredCount);
            result.add(repeatTotal);
        } catch (Exception e) {
            e.printStackTrace();
            result.add(0);
            result.add(0);
            result.add(0);
        } finally {
            if (cursor != null) cursor.close();
            if (helper != null) helper.close();
        }
        return result;
    }

    /**
     * Every call logs a "progress" event carrying a boolean named key_number. A separate
     * key_number event, carrying days in use and streak, is logged only when number reaches level.
     * Example: key "learned", number 50, level 30 logs both events; number 10 logs only the
     * "progress" event.
     */
    private void reportProgress(String key, int number, int level) {
        if (number >= level) {
            Bundle eventBundle = new Bundle();
            eventBundle.putInt("day_active", AppSettings.settings.getDaysInUse(context));
            eventBundle.putInt("day_active_in_row", EventsData.current.getStreakDays());
            analytics.logEvent(key + "_" + number, eventBundle);
        }

        Bundle eventBundle = new Bundle();
        eventBundle.putBoolean(key + "_" + number, true);
        analytics.logEvent("progress", eventBundle);
    }

    /**
     * Reports each milestone that is not yet marked and whose threshold listNumber has reached,
     * then marks it true so later runs skip it. Example: listNumber 55 with {10: true, 50: false,
     * 100: false} reports only 50. Replacing the value of an existing key does not change the
     * map's structure, so the iteration can go on.
     */
    private void reportMilestones(int listNumber, HashMap<Integer, Boolean> milestones, String prefix, int minRank) {
        for (Map.Entry<Integer, Boolean> entry : milestones.entrySet()) {
            if (listNumber >= entry.getKey() && !entry.getValue()) {
                reportProgress(prefix, entry.getKey(), minRank);
                milestones.put(entry.getKey(), true);
            }
        }
    }

    /**
     * Sums per level the number of tests, the test_is_complete values and the test_score values in
     * one tests table, and files the three maps under iniKey. Every level starts at 0, so a level
     * with no rows still appears. The level text is lower-cased to match the keys a1 to c2.
     */
    private void loadTestStats(String dbName, int dbVersion, String tableName, String iniKey) {
        HashMap<String, Integer> taken = new HashMap<>();
        HashMap<String, Integer> completed = new HashMap<>();
        HashMap<String, Integer> scoreSum = new HashMap<>();

        WordDatabaseHelper helper = new WordDatabaseHelper(context,
                dbName, dbVersion);

        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.query(
                tableName,
                null,
                null,
                null,
                null,
                null,
                null
        );

        ArrayList<String> levels = new ArrayList<>(Arrays.asList(
                "a1",
                "a2",
                "b1",
                "b2",
                "c1",
                "c2"
        ));

        for (String key : levels) {
            taken.put(key, 0);
            completed.put(key, 0);
            scoreSum.put(key, 0);
        }

        if (cursor.moveToFirst()) {
            do {
                String level = cursor.getString(cursor.getColumnIndex("test_language_level")).toLowerCase();

                int takenLevel = taken.get(level);
                int completedLevel = completed.get(level);
                int scoreSumLevel = scoreSum.get(level);

                int isComplete = cursor.getInt(cursor.getColumnIndex("test_is_complete"));
                int scoreLevel = cursor.getInt(cursor.getColumnIndex("test_score"));

                taken.put(level, takenLevel + 1);
                completed.put(level, completedLevel + isComplete);
                scoreSum.put(level, scoreSumLevel + scoreLevel);

            } while (cursor.moveToNext());
        }

        cursor.close();
        helper.close();

        testCountsByLevel.put(iniKey, taken);
        completedByLevel.put(iniKey, completed);
        scoreSumsByLevel.put(iniKey, scoreSum);
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Loads the stored AdSettings first, so the setters below change the loaded
        // AdSettings.current before it is saved again.
        AdSettings.loadData(context);
        analytics = FirebaseAnalytics.getInstance(context);

        // Five calendars taken at the same moment, then shifted back 1 to 4 days; they must exist
        // before loadLevelCounts runs.
        dayCalendars[0] = Calendar.getInstance();
        dayCalendars[1] = Calendar.getInstance();
        dayCalendars[2] = Calendar.getInstance();
        dayCalendars[3] = Calendar.getInstance();
        dayCalendars[4] = Calendar.getInstance();

        dayCalendars[1].add(Calendar.DAY_OF_MONTH, -1);
        dayCalendars[2].add(Calendar.DAY_OF_MONTH, -2);
        dayCalendars[3].add(Calendar.DAY_OF_MONTH, -3);
        dayCalendars[4].add(Calendar.DAY_OF_MONTH, -4);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        //a1
        levelStats.add(loadLevelCounts(WordDatabaseHelper.progressDatabaseName(""), 1, "table_words_progress_a1"));
        //a2
        levelStats.add(loadLevelCounts(WordDatabaseHelper.progressDatabaseName(""), 1, "table_words_progress_a2"));
        //b1
        levelStats.add(loadLevelCounts(WordDatabaseHelper.progressDatabaseName(""), 1, "table_words_progress_b1"));
        //b2
        levelStats.add(loadLevelCounts(WordDatabaseHelper.progressDatabaseName(""), 1, "table_words_progress_b2"));
        //c1
        levelStats.add(loadLevelCounts(WordDatabaseHelper.progressDatabaseName(""), 1, "table_words_progress_c1"));
        //c2
        levelStats.add(loadLevelCounts(WordDatabaseHelper.progressDatabaseName(""), 1, "table_words_progress_c2"));
        //my
        levelStats.add(loadLevelCounts(WordDatabaseHelper.progressDatabaseName("_my"), 1, "table_words_progress_my"));

        //set days

        AdSettings.current.setDays(dayCalendars);

        // Totals over all seven levels of the three counts from loadLevelCounts: repeat_calc 1 to
        // 10, repeat_calc above 10, and is_learning 1.
        int allCount = 0;
        int allHistory = 0;
        int allTotal = 0;

        for (int i = 0; i < levelStats.size(); i++) {
            allCount += levelStats.get(i).get(0);
            allHistory += levelStats.get(i).get(1);
            allTotal += levelStats.get(i).get(2);
        }

        AdSettings.current.setInProgress(allCount);
        AdSettings.current.setLearned(allHistory);
        AdSettings.current.setTotal(allTotal);

        // The first total is checked against the word milestones with prefix "learned" and event
        // threshold 30. The second is checked against the phrase milestones with prefix "mastered"
        // and threshold 10. A failure here is caught, so the remaining statistics are still stored
        // and saved.
        try {
            EventsData.loadData(context);
            reportMilestones(allCount, EventsData.current.getWordMilestones(), "learned", 30);
            reportMilestones(allHistory, EventsData.current.getPhraseMilestones(), "mastered", 10);
            EventsData.saveData(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //set days

        AdSettings.current.setDay1(day0Count);
        // The setters count from one: setDay1 above received today's count, and setDay5 gets the
        // count from four days ago.
        AdSettings.current.setDay2(day1Count);
        AdSettings.current.setDay3(day2Count);
        AdSettings.current.setDay4(day3Count);
        AdSettings.current.setDay5(day4Count);

        //set levels

        //learning
        //a1
        AdSettings.current.setLearnedA1(levelStats.get(0).get(0));
        //a2
        AdSettings.current.setLearnedA2(levelStats.get(1).get(0));
        //b1
        AdSettings.current.setLearnedB1(levelStats.get(2).get(0));
        //b2
        AdSettings.current.setLearnedB2(levelStats.get(3).get(0));
        //c1
        AdSettings.current.setLearnedC1(levelStats.get(4).get(0));
        //c2
        AdSettings.current.setLearnedC2(levelStats.get(5).get(0));
        //my
        AdSettings.current.setLearnedMy(levelStats.get(6).get(0));

        //history
        //a1
        AdSettings.current.setMasteredA1(levelStats.get(0).get(1));
        //a2
        AdSettings.current.setMasteredA2(levelStats.get(1).get(1));
        //b1
        AdSettings.current.setMasteredB1(levelStats.get(2).get(1));
        //b2
        AdSettings.current.setMasteredB2(levelStats.get(3).get(1));
        //c1
        AdSettings.current.setMasteredC1(levelStats.get(4).get(1));
        //c2
        AdSettings.current.setMasteredC2(levelStats.get(5).get(1));
        //my
        AdSettings.current.setMasteredMy(levelStats.get(6).get(1));

        //total
        //a1
        AdSettings.current.setTotalA1(levelStats.get(0).get(2));
        //a2
        AdSettings.current.setTotalA2(levelStats.get(1).get(2));
        //b1
        AdSettings.current.setTotalB1(levelStats.get(2).get(2));
        //b2
        AdSettings.current.setTotalB2(levelStats.get(3).get(2));
        //c1
        AdSettings.current.setTotalC1(levelStats.get(4).get(2));
        //c2
        AdSettings.current.setTotalC2(levelStats.get(5).get(2));
        //my
        AdSettings.current.setTotalMy(levelStats.get(6).get(2));

        //tests

        loadTestStats("toefl_tests.db", 1, "table_tests_meaning", "meaning");
        // Both test tables are in one database; each call files its three maps under its own key
        // before they are handed to AdSettings.
        loadTestStats("toefl_tests.db", 1, "table_tests_context", "context");

        AdSettings.current.setTestCounts(testCountsByLevel);
        AdSettings.current.setTestCompleted(completedByLevel);
        AdSettings.current.setTestScores(scoreSumsByLevel);

        // Persists in one save everything set on AdSettings.current above.
        AdSettings.saveData(context);

        return null;
    }
}
