package testdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import app.words.WordDatabaseHelper;

/**
 * One test of toefl_tests.db (tables table_tests_meaning and table_tests_context, one row per test):
 * _id, test_language_level ("A1".."C2"), test_words (the word ids of the level's table_words_<level>,
 * comma-separated, at least getTestCount() of them), test_is_unlocked, test_is_complete, test_score
 * (best score), test_progress (percent of right answers for that score), test_start_time (millis),
 * test_expected_answers and test_user_answers ("~"-separated). ProgressStatsTask reads
 * test_language_level, test_is_complete and test_score.
 */
public class LessonCounts {

    public static final String DATABASE_NAME = "toefl_tests.db";
    private static final int DATABASE_VERSION = 1;

    // Questions in one test and seconds for one question of each test type.
    private static final int TEST_COUNT = 10;
    private static final int TIME_LIMIT = 20;
    private static final int CONTEXT_TIME_LIMIT = 30;
    private static final int SENTENCE_TIME_LIMIT = 40;

    private static WordDatabaseHelper helper;

    private String languageLevel;
    private int lessonIndex;
    private ArrayList<Integer> wordIndexes = new ArrayList<>();

    public static void init(Context context) {
        helper = new WordDatabaseHelper(context, DATABASE_NAME, DATABASE_VERSION);
    }

    public static void release() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    /**
     * Reads the test row testId of tableName through the helper opened by init. Returns null when
     * there is no such row. The lesson index is the test's place among the tests of its level.
     */
    public static LessonCounts loadTestSession(Context context, String tableName, int testId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, null, "_id = ?", new String[]{Integer.toString(testId)}, null, null, null);
        LessonCounts session = null;
        if (cursor.moveToFirst()) {
            session = new LessonCounts();
            session.languageLevel = cursor.getString(cursor.getColumnIndex("test_language_level"));
            for (String wordId : cursor.getString(cursor.getColumnIndex("test_words")).split(",")) {
                session.wordIndexes.add(Integer.parseInt(wordId.trim()));
            }
        }
        cursor.close();
        if (session != null) {
            Cursor before = db.rawQuery("SELECT COUNT(*) FROM " + tableName + " WHERE test_language_level = ? AND _id < ?",
                    new String[]{session.languageLevel, Integer.toString(testId)});
            if (before.moveToFirst()) {
                session.lessonIndex = before.getInt(0);
            }
            before.close();
        }
        return session;
    }

    public static int getTestCount() {
        return TEST_COUNT;
    }

    public static int getTimeLimit() {
        return TIME_LIMIT;
    }

    public static int getContextTimeLimit() {
        return CONTEXT_TIME_LIMIT;
    }

    public static int getSentenceTimeLimit() {
        return SENTENCE_TIME_LIMIT;
    }

    private static void update(Context context, String tableName, int testId, ContentValues values) {
        WordDatabaseHelper writeHelper = new WordDatabaseHelper(context, DATABASE_NAME, DATABASE_VERSION);
        writeHelper.getWritableDatabase().update(tableName, values, "_id = ?", new String[]{Integer.toString(testId)});
        writeHelper.close();
    }

    public static void saveStartTime(Context context, String tableName, int testId, long millis) {
        ContentValues values = new ContentValues();
        values.put("test_start_time", millis);
        update(context, tableName, testId, values);
    }

    public static void markCompleted(Context context, String tableName, int testId, boolean complete) {
        ContentValues values = new ContentValues();
        values.put("test_is_complete", complete ? 1 : 0);
        update(context, tableName, testId, values);
    }

    /** Unlocks the test testId (the caller passes the next test's id); no row, no change. */
    public static void unlockNext(Context context, String tableName, int testId, boolean unlocked) {
        ContentValues values = new ContentValues();
        values.put("test_is_unlocked", unlocked ? 1 : 0);
        update(context, tableName, testId, values);
    }

    public static void saveExpectedAnswers(Context context, String tableName, int testId, ArrayList<String> answers) {
        ContentValues values = new ContentValues();
        values.put("test_expected_answers", TextUtils.join("~", answers));
        update(context, tableName, testId, values);
    }

    public static void saveUserAnswers(Context context, String tableName, int testId, ArrayList<String> answers) {
        ContentValues values = new ContentValues();
        values.put("test_user_answers", TextUtils.join("~", answers));
        update(context, tableName, testId, values);
    }

    public static void saveScore(Context context, String tableName, int testId, int score) {
        ContentValues values = new ContentValues();
        values.put("test_score", score);
        update(context, tableName, testId, values);
    }

    public static void saveProgressPercent(Context context, String tableName, int testId, int percent) {
        ContentValues values = new ContentValues();
        values.put("test_progress", percent);
        update(context, tableName, testId, values);
    }

    /** The stored best score of the test, 0 when there is none. */
    public int getSavedScore(Context context, String tableName, int testId) {
        WordDatabaseHelper readHelper = new WordDatabaseHelper(context, DATABASE_NAME, DATABASE_VERSION);
        Cursor cursor = readHelper.getReadableDatabase().query(tableName, new String[]{"test_score"}, "_id = ?",
                new String[]{Integer.toString(testId)}, null, null, null);
        int score = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        readHelper.close();
        return score;
    }

    public ArrayList<Integer> getWordIndexes() {
        return wordIndexes;
    }

    public int getLessonIndex() {
        return lessonIndex;
    }
}
