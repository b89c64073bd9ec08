/*
 * Tests the daily goal dialog and the progress chart toggle on MainActivity's learn page, which is
 * started through MainActivityTest.startMain with the intro already done and tasks run inline. The
 * dialog is opened again before each choice and fetched as the latest dialog. Choices are checked
 * in both saved and static settings, and the premium flag decides whether the fast goals are saved
 * or open PremiumActivity instead.
 */
package com.veltario.toefl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.persistence.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class LearnFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppSettings.settings = new AppSettings();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Without this, startMain would forward to the intro instead of showing the learn page.
        AppSettings.settings.setIntroCompleted(context, true);
    }

    private Dialog openGoalDialog(MainActivity main) {
        main.findViewById(R.id.daily_goal_button).performClick();
        // Returns the most recently shown dialog, so it must run right after the click that opens
        // it.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void goalDialogSavesAGoalAndTheFastGoalsOpenTheUpgradeScreen() {
        MainActivity main = MainActivityTest.startMain();

        openGoalDialog(main).findViewById(R.id.learing_speed_layout_2).performClick();
        // The second speed option saves a goal of 30, and the per-lesson word count switches to
        // speed two.
        assertEquals(30, AppSettings.load(context).getDailyGoal());
        assertEquals(AppSettings.getSpeedTwo(), AppSettings.settings.getWordsPerLesson());

        openGoalDialog(main).findViewById(R.id.learing_speed_layout_4).performClick();
        // For a non-premium user the fourth option opens PremiumActivity and leaves the earlier
        // goal of 30 in place.
        assertEquals(PremiumActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(30, AppSettings.settings.getDailyGoal());
    }

    @Test
    public void premiumUsersCanPickTheFastGoals() {
        AppSettings.settings.setPremium(context, true);
        MainActivity main = MainActivityTest.startMain();

        openGoalDialog(main).findViewById(R.id.learing_speed_layout_4).performClick();
        // With premium set, the same option that sent a free user to PremiumActivity saves a goal
        // of 100.
        assertEquals(100, AppSettings.load(context).getDailyGoal());
    }

    @Test
    public void chartToggleIsKept() {
        MainActivity main = MainActivityTest.startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.dailyProgressBars).getVisibility());

        main.findViewById(R.id.dailyProgressWidget).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lineChartView).getVisibility());

        // A new start reads the toggle back, so the chart stays visible and the bars are invisible
        // rather than gone.
        MainActivity again = MainActivityTest.startMain();
        assertEquals(View.VISIBLE, again.findViewById(R.id.lineChartView).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.dailyProgressBars).getVisibility());
    }
}
