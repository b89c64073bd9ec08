/*
 * Drives the multiple-choice test screen under Robolectric and checks scoring, the end-of-run
 * dialogs, the time limit and what is written to the tests database. start builds the screen from
 * an Intent that carries the table, the test name, test id 0, last id 2 and level A1. answer then
 * plays one question through the four option buttons, and readInt opens toefl_tests.db afterwards
 * to read a stored column. Result dialogs are found through ShadowDialog.getLatestDialog, so each
 * check reads the dialog shown most recently.
 */
package com.veltario.toefl.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.veltario.toefl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import app.words.Word;

import app.words.WordDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class TestMeaningActivityTest {

    /**
     * Static and package-visible so that TestContextActivityTest can start its subclass screen the
     * same way; setup() runs the whole create, start and resume sequence, so the screen is ready
     * to click.
     */
    static <T extends TestMeaningActivity> T start(Class<T> type, String table, int testName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("TABLE", table).putExtra("testName", testName)
                .putExtra("testId", 0).putExtra("testLastId", 2).putExtra("langLevel", "A1");
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Picks the right (or a wrong) option, checks it and goes on. */
    public static void answer(TestMeaningActivity activity, boolean right) {
        // The helper takes the last entry of expectedAnswers as the current question's answer, so
        // it relies on that list gaining one entry per question shown.
        String expected = activity.expectedAnswers.get(activity.expectedAnswers.size() - 1);
        for (int id : new int[]{R.id.answer_1, R.id.answer_2, R.id.answer_3, R.id.answer_4}) {
            Button option = activity.findViewById(id);
            // With right = false the first option whose text differs from the expected answer is
            // clicked; if no option meets the condition, no option is picked before continuing.
            if (option.getText().toString().equals(expected) == right) {
                option.performClick();
                break;
            }
        }
        activity.findViewById(R.id.test_continue_button).performClick();
        activity.findViewById(R.id.test_continue_button).performClick();
    }

    static int readInt(String table, int testId, String column) {
        Context context = RuntimeEnvironment.getApplication();
        WordDatabaseHelper helper = new WordDatabaseHelper(context, "toefl_tests.db", 1);
        Cursor cursor = helper.getReadableDatabase().query(table, new String[]{column}, "_id = ?",
                new String[]{Integer.toString(testId)}, null, null, null);
        // The result of moveToFirst is not checked, so a missing row makes getInt throw rather
        // than return a default.
        cursor.moveToFirst();
        int value = cursor.getInt(0);
        cursor.close();
        helper.close();
        return value;
    }

    @Test
    public void rightAnswersScoreAndSaveTheResult() {
        TestMeaningActivity activity = start(TestMeaningActivity.class, "table_tests_meaning", R.string.test_meaning_ui);
        for (int i = 0; i < 10; i++) {
            answer(activity, true);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(String.valueOf(activity.score), ((TextView) dialog.findViewById(R.id.your_score)).getText().toString());
        assertTrue(activity.score > 0);

        // The score and progress are read only after Home is pressed, since the assertions below
        // expect them in the table at that point.
        dialog.findViewById(R.id.home_button).performClick();
        assertEquals(activity.score, readInt("table_tests_meaning", 0, "test_score"));
        assertEquals(100, readInt("table_tests_meaning", 0, "test_progress"));
    }

    @Test
    public void tryAgainStartsAFreshRunInANewOrder() {
        TestMeaningActivity activity = start(TestMeaningActivity.class, "table_tests_meaning", R.string.test_meaning_ui);
        for (int i = 0; i < 10; i++) {
            answer(activity, true);
        }
        // A copy is taken because activity.words is compared afterwards against its order before
        // Try again.
        ArrayList<Word> order = new ArrayList<>(activity.words);
        ShadowDialog.getLatestDialog().findViewById(R.id.try_again_button).performClick();
        assertEquals(0, activity.streak);
        assertNotEquals(order, activity.words);
    }

    @Test
    public void aTestThatCannotBeLoadedGoesBackToMain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestMeaningActivity.class)
                .putExtra("TABLE", "table_tests_meaning").putExtra("testName", R.string.test_meaning_ui)
                .putExtra("testId", 9999).putExtra("langLevel", "A1");
        // Only create() runs: no row has testId 9999, and the check is that the screen finishes
        // itself during creation.
        TestMeaningActivity activity = Robolectric.buildActivity(TestMeaningActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void threeWrongAnswersShowTheFailedDialog() {
        TestMeaningActivity activity = start(TestMeaningActivity.class, "table_tests_meaning", R.string.test_meaning_ui);
        answer(activity, false);
        answer(activity, false);
        assertEquals(2, activity.mistakes);
        answer(activity, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("3", ((TextView) dialog.findViewById(R.id.your_mistakes)).getText().toString());
    }

    @Test
    public void runningOutOfTimeCountsAsWrong() {
        TestMeaningActivity activity = start(TestMeaningActivity.class, "table_tests_meaning", R.string.test_meaning_ui);
        // Advancing the main looper by 25 seconds lets the question timer run out and its dialog
        // appear without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        assertEquals(1, activity.mistakes);
        assertEquals(0, activity.score);
        assertEquals("", activity.userAnswers.get(0));
    }
}
