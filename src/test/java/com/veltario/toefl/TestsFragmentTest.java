package com.veltario.toefl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import com.veltario.toefl.tests.TestMeaningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.persistence.AppSettings;
import app.words.WordDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class TestsFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void testsPageStartsTheFirstMeaningTestNotCompleted() {
        AppSettings.settings = new AppSettings();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppSettings.settings.setIntroCompleted(context, true);
        ContentValues completed = new ContentValues();
        completed.put("test_is_complete", 1);
        WordDatabaseHelper tests = new WordDatabaseHelper(context, "toefl_tests.db", 1);
        tests.getWritableDatabase().update("table_tests_meaning", completed, "_id = ?", new String[]{"0"});
        tests.close();
        MainActivity main = MainActivityTest.startMain();

        main.showPage(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((LinearLayout) main.findViewById(R.id.tests_list)).getChildAt(0).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TestMeaningActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("table_tests_meaning", intent.getStringExtra("TABLE"));
        assertEquals(R.string.test_meaning_ui, intent.getIntExtra("testName", 0));
        assertEquals(1, intent.getIntExtra("testId", 0));
        assertEquals(2, intent.getIntExtra("testLastId", 0));
        assertEquals("a1", intent.getStringExtra("langLevel"));
    }
}
