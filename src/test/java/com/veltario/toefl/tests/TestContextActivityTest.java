/*
 * Tests the fill-in-the-gap test screen, reusing the start, answer and readInt helpers of
 * TestMeaningActivityTest, so it drives the same four option buttons and result dialog. The first
 * test checks that the question shows a blank of underscores and that a right answer scores with
 * no mistakes. The second plays all ten questions and checks three things: row 0 is complete, row
 * 1 is unlocked, and test 1 of the same kind is launched.
 */
package com.veltario.toefl.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veltario.toefl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TestContextActivityTest {

    private TestContextActivity start() {
        return TestMeaningActivityTest.start(TestContextActivity.class, "table_tests_context", R.string.test_context);
    }

    @Test
    public void showsASentenceWithAGapAndAcceptsTheRightWord() {
        TestContextActivity activity = start();
        String question = ((TextView) activity.findViewById(R.id.question)).getText().toString();
        String word = activity.expectedAnswers.get(0);
        assertTrue(question.contains("__________"));
        assertFalse(word.isEmpty());

        TestMeaningActivityTest.answer(activity, true);
        assertEquals(0, activity.mistakes);
        assertTrue(activity.score > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.user_answer).getVisibility());
    }

    @Test
    public void aFinishedTestIsMarkedCompleteAndTheNextOneOpens() {
        TestContextActivity activity = start();
        // Ten right answers take the run to its end, where the result dialog opens; start passes
        // testId 0 and testLastId 2, so a next test exists for the continue button to open.
        for (int i = 0; i < 10; i++) {
            TestMeaningActivityTest.answer(activity, true);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.continue_button).performClick();

        assertEquals(1, TestMeaningActivityTest.readInt("table_tests_context", 0, "test_is_complete"));
        assertEquals(1, TestMeaningActivityTest.readInt("table_tests_context", 1, "test_is_unlocked"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestContextActivity.class.getName(), next.getComponent().getClassName());
        // The next screen gets testId 1, one past the 0 that start used, and keeps the same test
        // name resource.
        assertEquals(1, next.getIntExtra("testId", -1));
        assertEquals(R.string.test_context, next.getIntExtra("testName", -1));
    }
}
