/*
 * Drives IntroActivity's done and skip buttons, which are found by view tag. Before each test
 * AppSettings.settings is replaced with a fresh object, and each test decides how
 * ShadowPausedAsyncTask runs background work. Running tasks at once lets the app's task finish
 * before done is pressed, while a no-op executor means it never runs, and the activity that done
 * starts differs between the two cases.
 */
package com.veltario.toefl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.veltario.toefl.lessons.Lesson0Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.persistence.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The settings object is static and shared, so without this, state from an earlier test
        // would leak in.
        AppSettings.settings = new AppSettings();
    }

    private String pressDone() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Idling the main looper runs posted work, so the intro's views exist before the buttons
        // are looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        intro.getWindow().getDecorView().findViewWithTag("done").performClick();
        // Done must store the intro as completed; this is read back through load rather than from
        // the static instance.
        assertTrue(AppSettings.load(context).isIntroCompleted());
        return shadowOf(intro).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void doneStartsTheFirstLessonWhenTodaysWordsAreReady() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        assertEquals(Lesson0Activity.class.getName(), pressDone());
    }

    @Test
    public void doneLeadsToMainWhileTodaysWordsAreNotReady() {
        // Tasks handed to this executor are dropped and never run, which is the case where today's
        // words are not ready.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        assertEquals(MainActivity.class.getName(), pressDone());
    }

    @Test
    public void skipClosesTheIntroSoBackDoesNotReturnToIt() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        intro.getWindow().getDecorView().findViewWithTag("skip").performClick();
        assertTrue(intro.isFinishing());
    }
}
