/*
 * Runs the first-launch slide tour and hands off to the first real screen. While six slides with
 * per-slide indicator colors are shown, onCreate prepares progress data: review prompting, a
 * database reset, and a background task that builds today's new words. Done and Skip both record
 * their choice in one analytics bundle. Both then choose MainActivity or the first lesson by how
 * many words today has, finish this activity and mark the intro completed.
 */
package com.veltario.toefl;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.persistence.AppSettings;
import app.quiz.progress.DatabaseResetter;
import app.quiz.progress.NewListTask;
import app.quiz.progress.ReviewPrompter;
import slides.IntroSlideFragment;

import com.veltario.toefl.lessons.Lesson0Activity;
import com.github.paolorotolo.appintro.AppIntro;
import com.google.firebase.analytics.FirebaseAnalytics;

public class IntroActivity extends AppIntro {

    /**
     * Collects the done or skipped flag; it is logged once, in finishIntro.
     */
    Bundle eventParams;
    /**
     * Color resource per slide index. updateIndicatorColor reads it by pager position, so it needs
     * one entry for every added slide.
     */
    int[] indicatorColors;
    private FirebaseAnalytics analytics;

    private void finishIntro()
    {
        analytics.logEvent("intro", eventParams);
        // Loaded here, before the word count check below and before setIntroCompleted reads
        // AppSettings.settings.
        AppSettings.load(this);

        // With fewer than four words for today the user lands on MainActivity; four or more start
        // Lesson0Activity.
        if(AppSettings.settings.getTodayWords().size()<4) {
            startActivity(new Intent(IntroActivity.this, MainActivity.class));
        }
        else
        {
            startActivity(new Intent(IntroActivity.this, Lesson0Activity.class));
        }
        finish();
    }

    private void setIntroCompleted(boolean completed) {
        AppSettings.settings.setIntroCompleted(this, completed);
    }

    private void updateIndicatorColor()
    {
        // For example, on zero-based slide 2 the selected dot uses fifthMAIN and the others use
        // textColorLIGHT.
        int slideIndex = pager.getCurrentItem();
        setIndicatorColor(getResources().getColor(indicatorColors[slideIndex]), getResources().getColor(R.color.textColorLIGHT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the tour to portrait so the slide layouts keep one orientation.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        analytics = FirebaseAnalytics.getInstance(this);
        eventParams = new Bundle();

        ReviewPrompter.init(this);
        DatabaseResetter.reset(this);
        // Today's new words are made while the slides show, so done can start the first lesson.
        new NewListTask(this).execute();

        addSlide(IntroSlideFragment.newInstance(R.layout.fragment_intro_welcome));
        addSlide(IntroSlideFragment.newInstance(R.layout.fragment_intro_value_time));
        addSlide(IntroSlideFragment.newInstance(R.layout.fragment_intro_brain));
        addSlide(IntroSlideFragment.newInstance(R.layout.fragment_intro_test));
        addSlide(IntroSlideFragment.newInstance(R.layout.fragment_intro_conversation));
        addSlide(IntroSlideFragment.newInstance(R.layout.fragment_intro_value_commitment));

        // One indicator color per slide
        indicatorColors = new int[6];
        indicatorColors[0]=R.color.firstMAIN;
        indicatorColors[1]=R.color.thirdMAIN;
        indicatorColors[2]=R.color.fifthMAIN;
        indicatorColors[3]=R.color.fourthMAIN;
        indicatorColors[4]=R.color.redMAIN;
        indicatorColors[5]=R.color.secondMAIN;

        setFadeAnimation();

        setBarColor(getResources().getColor(R.color.white));
        setSeparatorColor(getResources().getColor(R.color.backgroundDark));

        showSkipButton(true);
        setProgressButtonEnabled(true);

        setColorDoneText(getResources().getColor(R.color.textColorLIGHT));
        setColorSkipButton(getResources().getColor(R.color.textColorLIGHT));
        setNextArrowColor(getResources().getColor(R.color.textColorLIGHT));

        // Colors the first slide; later slides are colored from onSlideChanged.
        updateIndicatorColor();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        eventParams.putBoolean("done", true);
        finishIntro();
        // Runs after finishIntro, which has already loaded the settings this writes through.
        setIntroCompleted(true);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        eventParams.putBoolean("skipped", true);
        finishIntro();
        setIntroCompleted(true);
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
        updateIndicatorColor();
    }

}
