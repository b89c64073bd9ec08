/*
 * Entry screen: it either hands off to the intro and closes, or loads settings and guide data,
 * caches the user's access flags in public fields and starts the statistics tasks whose completion
 * shows a page. Pages are fragments swapped into one container by showPage, and onClickPage picks
 * one from the tapped view's tag. showAppGuide lets those pages point at a view with a one-time
 * guide. The options menu and the back key lead to the settings, how-it-works and exit screens.
 */
package com.veltario.toefl;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Layout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.veltario.toefl.lessons.Lesson0Activity;
import com.veltario.toefl.lessons.Lesson4Activity;

import app.persistence.AppSettings;
import app.persistence.GuideData;
import app.quiz.progress.NewListTask;
import app.quiz.progress.ProgressStatsTask;
import app.quiz.progress.RepeatListTask;

/** Launcher: the intro on the first start, else the learn, tests and vocabulary pages. */
public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate from AppSettings and not read again on resume.
     */
    public boolean isPremium, hasFullAccess, levelB1, levelB2, levelC1, levelC2, levelMy;
    /**
     * Must be assigned before updateLessonButton runs, since that sets its listener.
     */
    public Button startLessonButton;
    /**
     * Page index: 0 learn, 1 tests, anything else vocabulary; it starts at 0, so the first page
     * after the tasks is the learn page.
     */
    private int page;
    private ShowcaseView guideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the intro check and every AppSettings.settings read below.
        AppSettings.load(this);
        if (!AppSettings.settings.isIntroCompleted()) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
            // Without this return the layout and tasks would still run on a first start.
            return;
        }
        GuideData.loadGuides(this);
        isPremium = AppSettings.settings.isPremium(this);
        hasFullAccess = AppSettings.settings.hasFullAccess(this);
        levelB1 = AppSettings.settings.hasLevelAccess(this, "b1");
        levelB2 = AppSettings.settings.hasLevelAccess(this, "b2");
        levelC1 = AppSettings.settings.hasLevelAccess(this, "c1");
        levelC2 = AppSettings.settings.hasLevelAccess(this, "c2");
        levelMy = AppSettings.settings.hasLevelAccess(this, "my");

        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // The tasks run one after another; when the last is done the page is shown with their lists and counts.
        new NewListTask(this).execute();
        new RepeatListTask(this).execute();
        new ProgressStatsTask(this) {
            @Override
            protected void onPostExecute(Void result) {
                // The task can end after the user has left, and a fragment swap on a finishing
                // activity is skipped.
                if (!isFinishing()) {
                    showPage(page);
                }
            }
        }.execute();
        NotificationPollReceiver.scheduleNotificationAlarm(this);
    }

    public void showPage(int page) {
        this.page = page;
        // A guide points at a view of the old page, so it is hidden before that page is replaced.
        if (guideView != null) {
            guideView.hide();
            guideView = null;
        }
        Fragment fragment = page == 0 ? new LearnFragment() : page == 1 ? new TestsFragment() : new SelectVocabularyFragment();
        // Allowing state loss lets this run from the task callback after the state was saved; the
        // swap is then lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.page_container, fragment).commitAllowingStateLoss();
    }

    public void onClickPage(View view) {
        // The tag must be a number string such as "1" for the tests page, or the cast or parseInt
        // throws.
        showPage(Integer.parseInt((String) view.getTag()));
    }

    /** Shows the guide of key on view once; a guide that can't show now (another one is up) shows on a later call. */
    public void showAppGuide(View view, String key, Layout.Alignment alignment) {
        GuideData guide = GuideData.guides.get(key);
        // A guide still on screen makes this call skip without marking the new guide seen.
        if (guide == null || guide.isSeen() || (guideView != null && guideView.isShowing())) {
            return;
        }
        guideView = new ShowcaseView.Builder(this)
                .withMaterialShowcase()
                .setStyle(R.style.AppGuideTheme)
                .setTarget(new ViewTarget(view))
                .setContentTitle(guide.getTitleRes())
                .setContentText(guide.getMessageRes())
                .hideOnTouchOutside()
                .build();
        guideView.setTitleTextAlignment(alignment);
        guideView.setDetailTextAlignment(alignment);
        // Marked and saved as soon as it is built, so a guide closed at once still won't show
        // again.
        guide.setSeen(true);
        GuideData.saveGuides(this);
    }

    /** Due repeat words start the review lesson, else today's new words the new-word lesson. */
    public void updateLessonButton() {
        startLessonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppSettings.settings.getRepeatList().size() > 3) { // the review's choices need 4 words
                    startActivity(new Intent(MainActivity.this, Lesson4Activity.class));
                } else if (!AppSettings.settings.getTodayWords().isEmpty()) {
                    startActivity(new Intent(MainActivity.this, Lesson0Activity.class));
                } else {
                    Toast.makeText(MainActivity.this, R.string.day_done, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return info != null && info.isConnected();
    }

    /** True while a level is left that the user has not chosen. */
    public boolean hasUnansweredLanguageLevels() {
        // Seven levels including "my"; the first one not selected ends the loop with true.
        for (String level : new String[]{"a1", "a2", "b1", "b2", "c1", "c2", "my"}) {
            if (!AppSettings.settings.isVocabularySelected(this, level)) {
                return true;
            }
        }
        return false;
    }

    public void onClickGoPremium(View view) {
        startActivity(new Intent(this, PremiumActivity.class).putExtra("isPromo", false));
    }

    /** The other screens open Main on top of themselves, so back on Main closes the app. */
    @Override
    public void onBackPressed() {
        ExitActivity.launchExit(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_how_it_works) {
            startActivity(new Intent(this, HowItWorksActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
