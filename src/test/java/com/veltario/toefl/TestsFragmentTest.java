/*
 * Tests of the Tests page in Main. One test plays a meaning test to the end with only right
 * answers, returns home, and checks the level figures, the stored score and that the pass unlocks
 * only the next test. The other pauses and resumes a running test and checks that the question
 * timer still runs out.
 */
package com.veltario.toefl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.veltario.toefl.tests.TestMeaningActivity;
import com.veltario.toefl.tests.TestMeaningActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import app.persistence.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class TestsFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Fresh shared settings, inline AsyncTasks and a completed intro give each test the same
        // starting state.
        AppSettings.settings = new AppSettings();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppSettings.settings.setIntroCompleted(context, true);
    }

    /** Main's Tests page (A1 selected): the meaning tests' figures, its three tests, then the context tests. */
    private static LinearLayout testsPage(MainActivity main) {
        // The view tagged "1" switches Main to the tests page. Idling the main looper lets the
        // queued work fill the list before it is read.
        main.getWindow().getDecorView().findViewWithTag("1").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.tests_list);
    }

    /**
     * Looks the id up inside the given row only, because rows repeat the same view ids.
     */
    private static String text(LinearLayout list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void aPassedTestShowsItsScoreAndUnlocksOnlyTheNextTest() {
        MainActivity main = MainActivityTest.startMain();
        LinearLayout list = testsPage(main);
        assertEquals("0 / 3 complete, 0 points", text(list, 0, R.id.test_level_figures));
        assertEquals("Test 2", text(list, 2, R.id.test_title));
        // Before any test is passed, the second test's row is disabled.
        assertFalse(list.getChildAt(2).isEnabled());

        list.getChildAt(1).performClick();
        TestMeaningActivity test = Robolectric.buildActivity(TestMeaningActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Ten right answers finish the test and bring up the result dialog.
        for (int i = 0; i < 10; i++) {
            TestMeaningActivityTest.answer(test, true);
        }
        Dialog passed = ShadowDialog.getLatestDialog();
        // The score is read from the result dialog, so the later checks don't hard-code a number
        // of points.
        String score = ((TextView) passed.findViewById(R.id.your_score)).getText().toString();
        passed.findViewById(R.id.home_button).performClick();
        Intent home = shadowOf(test).getNextStartedActivity();
        // Main is rebuilt from the home intent, as the app would start it, so the page is filled
        // again from stored results.
        main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = testsPage(main);

        assertEquals("1 / 3 complete, " + score + " points", text(list, 0, R.id.test_level_figures));
        assertEquals(score + " points, 100%", text(list, 1, R.id.test_result));
        assertTrue(list.getChildAt(2).isEnabled());
        // The third test stays locked, since passing one test unlocks only the test after it.
        assertFalse(list.getChildAt(3).isEnabled());
    }

    @Test
    public void aPausedAndResumedQuestionStillTimesOut() {
        MainActivity main = MainActivityTest.startMain();
        testsPage(main).getChildAt(1).performClick();
        ActivityController<TestMeaningActivity> test = Robolectric.buildActivity(TestMeaningActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        test.pause();
        // The 5 s spent paused are followed by 25 s after resuming, 29 s of running time in all.
        // The times-up dialog with its OK button must be showing by then, so a pause must not
        // cancel the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        test.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));

        Dialog timesUp = ShadowDialog.getLatestDialog();
        assertTrue(timesUp.isShowing());
        assertTrue(timesUp.findViewById(R.id.ok_button) != null);
    }
}
