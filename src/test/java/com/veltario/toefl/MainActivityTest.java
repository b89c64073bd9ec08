/*
 * Drives MainActivity from a launcher intent on fresh settings. The first start forwards to the
 * intro; later starts show the learn page with counts taken from word progress data. The tests
 * also check that the lesson button, menu, back key and page guides start the expected activities
 * or change guide visibility. startMain is shared with other test classes and idles the main
 * looper, so posted work is done before anything is asserted. word seeds progress rows for one a1
 * word, so tests can shape the counts and the lesson lists.
 */
package com.veltario.toefl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;

import org.robolectric.RuntimeEnvironment;

import com.veltario.toefl.lessons.Lesson0Activity;
import com.veltario.toefl.lessons.Lesson4Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import app.persistence.AppSettings;
import app.persistence.GuideData;
import app.words.Word;
import app.words.WordDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A fresh install; the app's AsyncTasks run at once on the calling thread. */
    @Before
    public void setUp() {
        AppSettings.settings = new AppSettings();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Static and package-private so other test classes reuse it; setup() carries the activity
     * through create, start, resume and visible before the looper is idled.
     */
    static MainActivity startMain() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Loads an a1 word from the bundled words database and writes its repeat count and a
     * first-repeat date of now into the a1 progress table, so MainActivity's count includes it.
     */
    private Word word(int id, int repeatCalc) {
        String progressDb = WordDatabaseHelper.progressDatabaseName("");
        Word word = Word.loadWord(context, WordDatabaseHelper.wordsDatabaseName(""), 1, "table_words_a1",
                progressDb, 1, "table_words_progress_a1", id);
        word.saveRepeatCalc(context, id, repeatCalc, progressDb, 1, "table_words_progress_a1");
        word.saveFirstRepeatDate(context, id, System.currentTimeMillis(), progressDb, 1, "table_words_progress_a1");
        return word;
    }

    @Test
    public void firstStartOpensTheIntro() {
        MainActivity main = startMain();

        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void laterStartShowsTheLearnPageWithCountsFromTheData() {
        AppSettings.settings.setIntroCompleted(context, true);
        // Repeat counts 2 and 3 are counted as in progress and 12 as learned, which gives the 1
        // and 2 asserted below.
        word(0, 2);
        word(1, 3);
        word(2, 12);

        MainActivity main = startMain();

        assertEquals("1", ((TextView) main.findViewById(R.id.learned_count)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.in_progress_count)).getText().toString());
    }

    @Test
    public void startLessonButtonStartsTheRightLesson() {
        AppSettings.settings.setIntroCompleted(context, true);
        MainActivity main = startMain();

        // Both lists are emptied after the start, so the click finds nothing to do and shows the
        // day-done toast.
        AppSettings.settings.setTodayWords(new ArrayList<>());
        AppSettings.settings.setRepeatList(new ArrayList<>());
        main.startLessonButton.performClick();
        assertEquals(context.getString(R.string.day_done), ShadowToast.getTextOfLatestToast());

        // One new word for today leads to Lesson0Activity.
        AppSettings.settings.setTodayWords(new ArrayList<>(Arrays.asList(word(0, 0))));
        main.startLessonButton.performClick();
        assertEquals(Lesson0Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // One repeat word still gives Lesson0Activity, while four repeat words give
        // Lesson4Activity, so the size of the repeat list picks the lesson.
        AppSettings.settings.setRepeatList(new ArrayList<>(Arrays.asList(word(1, 2))));
        main.startLessonButton.performClick();
        assertEquals(Lesson0Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AppSettings.settings.setRepeatList(new ArrayList<>(Arrays.asList(word(1, 2), word(2, 2), word(3, 2), word(4, 2))));
        main.startLessonButton.performClick();
        assertEquals(Lesson4Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuOpensSettingsAndHowItWorks() {
        AppSettings.settings.setIntroCompleted(context, true);
        MainActivity main = startMain();

        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_how_it_works);
        assertEquals(HowItWorksActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnMainExitsTheApp() {
        AppSettings.settings.setIntroCompleted(context, true);
        MainActivity main = startMain();

        // Back on the main screen starts ExitActivity instead of only finishing.
        main.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPageButtonHidesTheGuideOfThePageLeftSoThatPagesOwnGuideShows() {
        AppSettings.settings.setIntroCompleted(context, true);
        // GuideData.guides is static; marking both guides unseen makes each page's guide show on
        // its first visit.
        GuideData.guides.get("Learn_fragment_goal").setSeen(false);
        GuideData.guides.get("Test_fragment_open_test").setSeen(false);
        MainActivity main = startMain();
        ViewGroup content = main.findViewById(android.R.id.content);
        // The newest ShowcaseView is expected to be the last child of the content frame.
        ShowcaseView learnGuide = (ShowcaseView) content.getChildAt(content.getChildCount() - 1);
        assertTrue(learnGuide.isShowing());

        // Tag "1" picks the page button; advancing the clock one second lets delayed work from the
        // page switch run.
        main.getWindow().getDecorView().findViewWithTag("1").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(learnGuide.isShowing());
        ShowcaseView testsGuide = (ShowcaseView) content.getChildAt(content.getChildCount() - 1);
        // assertNotSame confirms that a new guide view was added rather than the learn guide being
        // reused.
        assertNotSame(learnGuide, testsGuide);
        assertTrue(testsGuide.isShowing());
    }
}
