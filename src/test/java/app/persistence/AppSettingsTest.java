/*
 * Robolectric tests of the app's stored settings. Each test writes values, resets or replaces the
 * in-memory copies, reloads from storage and checks that the values came back. The last two tests
 * check level selection and level access on the user database.
 */
package app.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void settingsSurviveSaveAndLoad() {
        // The assertion after the reload expects goal three to give a daily goal of 50.
        AppSettings.settings.setGoal(AppSettings.getGoalThree());
        AppSettings.settings.setFromHour(7);
        AppSettings.settings.setLearningDay(2, false);
        AppSettings.settings.setPremium(context, true);
        AppSettings.saveSettings(context);

        // Replacing the static instance drops every in-memory value, so the assertions can pass
        // only if load reads them back from storage.
        AppSettings.settings = new AppSettings();
        AppSettings.load(context);

        assertEquals(50, AppSettings.settings.getDailyGoal());
        assertEquals(7, AppSettings.settings.getFromHour());
        // Index 2 is the learning day switched off above.
        assertFalse(AppSettings.settings.getNotificationDays()[2]);
        assertTrue(AppSettings.settings.isPremium(context));
    }

    @Test
    public void guidesEventsAndAdsDataSurviveARestart() {
        GuideData.guides.get("Lesson0_word").setSeen(true);
        GuideData.saveGuides(context);
        EventsData.current.setStreakDays(4);
        EventsData.saveData(context);
        AdsData.remoteSettings.setScale(2.5f);
        AdsData.saveData(context);

        // Resetting each value before loading shows that the loaded values come from storage, not
        // from the objects still in memory.
        GuideData.guides.get("Lesson0_word").setSeen(false);
        EventsData.current.setStreakDays(0);
        AdsData.remoteSettings.setScale(1f);
        GuideData.loadGuides(context);
        EventsData.loadData(context);
        AdsData.loadData(context);

        assertTrue(GuideData.guides.get("Lesson0_word").isSeen());
        assertEquals(4, EventsData.current.getStreakDays());
        // A delta of 0 demands exactly the saved float.
        assertEquals(2.5f, AdsData.remoteSettings.getScale(), 0f);
    }

    @Test
    public void levelSelectionIsStoredInTheUserDatabase() {
        // Before any change the test expects a1 to be selected and b2 not; enabling b2 must show
        // at once.
        assertTrue(AppSettings.settings.isVocabularySelected(context, "a1"));
        assertFalse(AppSettings.settings.isVocabularySelected(context, "b2"));
        AppSettings.settings.setLevelEnabled(context, "b2", true);
        assertTrue(AppSettings.settings.isVocabularySelected(context, "b2"));
    }

    @Test
    public void onlyFreeOrBoughtLevelsAreOpen() {
        AppSettings.settings = new AppSettings();
        // On a fresh settings object the test expects a1 open and my and b1 closed. Buying b1
        // opens it but does not give full access.
        assertTrue(AppSettings.settings.hasLevelAccess(context, "a1"));
        assertFalse(AppSettings.settings.hasLevelAccess(context, "my"));
        assertFalse(AppSettings.settings.hasLevelAccess(context, "b1"));
        AppSettings.settings.setLevelPurchased(context, "b1", true);
        assertTrue(AppSettings.settings.hasLevelAccess(context, "b1"));
        assertFalse(AppSettings.settings.hasFullAccess(context));
    }
}
