/*
 * Runs one multiple-choice vocabulary test on an Android screen: it loads the words of a saved
 * test session by index, and each question shows a word's meaning with four word options, one of
 * them right. onCreate reads the test from the intent extras, and then showNextQuestion, the
 * option buttons, the check/continue button and checkAnswer form the question loop. Each question
 * has a countdown, and running out of time counts as a wrong answer. The shared state that each
 * step updates is the parallel lists expectedAnswers and userAnswers plus score, streak, mistakes
 * and questionIndex. Three mistakes open a failure dialog; reaching the end opens a result dialog
 * whose continue and home buttons save the results. Leaving goes through a LessonStarter, which
 * calls onLessonReady, where nextAction decides between going back, opening an intent or staying
 * for a restart.
 */
package com.veltario.toefl.tests;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Paint;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veltario.toefl.MainActivity;
import com.veltario.toefl.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ads.BugReportInfo;
import app.ads.Tooltip;
import app.ads.VibrationHelper;
import dialogs.WordDetailDialog;
import ads.AdHelper;
import ads.AdListener;
import ads.LessonStarter;
import ads.NoAdsHelper;
import notifications.NotificationScheduler;
import app.persistence.AdsData;
import app.persistence.AppSettings;
import app.quiz.progress.ProgressStatsTask;
import testdata.LessonCounts;
import me.grantland.widget.AutofitHelper;
import app.words.Word;
import app.words.WordDatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

/**
 * Implements AdListener so the ad helper can hand control back through onLessonReady once its step
 * ends.
 */
public class TestMeaningActivity extends AppCompatActivity implements AdListener {

    /**
     * True while the current question's countdown should tick. It is cleared when the answer is
     * checked or time runs out, and onResume reads it to decide whether to restart the timer.
     */
    protected boolean isTimerRunning = true;
    /**
     * Runs the delayed autoplay of the word sound; onDestroy clears all of its pending messages.
     */
    protected Handler delayHandler = new Handler();
    /**
     * Stored test record from LessonCounts; it supplies the word indexes and the lesson index, and
     * is null only on the path where onCreate exits early.
     */
    protected LessonCounts testSession;
    /**
     * Words of this test in question order; resetTest reshuffles it and questionIndex indexes into
     * it.
     */
    protected ArrayList<Word> words;

    /**
     * Running total of points, built from checkAnswer's per-question amounts and compared with the
     * stored best in saveTestResults.
     */
    protected int score = 0;

    /**
     * Number of questions, equal to the number of loaded words; used for the end check, the
     * question counter and the result percentages.
     */
    private int questionCount;
    /**
     * Index of the question being shown; checkAnswer advances it, so after an answer it already
     * points at the next question.
     */
    protected int questionIndex = 0;
    /**
     * Right answers in this run, used for the saved percentage.
     */
    protected int correctCount = 0;
    private int correctButtonId;
    /**
     * Right answer of each shown question, appended in showNextQuestion; checkAnswer compares
     * against the last element.
     */
    protected ArrayList<String> expectedAnswers;
    /**
     * The user's answer per question, appended by the check button or by the time-up dialog as an
     * empty string, so index i lines up with expectedAnswers.
     */
    protected ArrayList<String> userAnswers;
    /**
     * Text of the last tapped option; it is not cleared between questions, but the check button
     * stays disabled until a new tap.
     */
    private String selectedAnswer = "";
    /**
     * Wrong answers in this run; three of them end the test.
     */
    protected int mistakes = 0;
    /**
     * Consecutive right answers; any wrong answer resets it, and getPraiseText reads it.
     */
    protected int streak = 0;
    private Context appContext;


    protected LinearLayout answerButtonsArea;
    protected TextView rightAnswerText;
    protected TextView yourAnswerText;

    protected RelativeLayout thisScoreWidget;
    protected TextView currentScoreText;
    protected TextView thisScoreText;

    protected RelativeLayout greatArea;
    protected TextView greatText;
    protected TextView conditionText;

    protected TextView questionText;
    protected ImageView tipButton;
    /**
     * Either the translate image or the translate text view, picked per question in
     * showNextQuestion and shown while the tip button is held.
     */
    private View translateView;
    private TextView googleTranslateText;
    private ImageView googleTranslateImage;
    protected ImageView wordFlashcardButton;

    protected Button testContinueButton;

    protected Button answerButton1;
    protected Button answerButton2;
    protected Button answerButton3;
    protected Button answerButton4;

    ImageButton playSoundButton;

    private byte nextAction = 0; // 0 = go back, 1 = open the given intent, 2 = restart test
    private int dialogTitleId; //text for dialod title ID
    private int testType; //current test type (string id of the test name)
    private int testId;
    private int lastTestId; //-1 is default value
    private String langLevel;
    private String tableName;

    private int timeLimit; //in secondsds for one question

    protected Word currentWord;
    protected int timeLeft;
    private Handler timerHandler;
    private Runnable timerRunnable;
    protected int difficultyFactor; //for scores multiplier

    private FirebaseAnalytics analytics;
    private Bundle analyticsBundle;

    private SoundPool soundPool;
    protected boolean adsDisabled;
    protected boolean hasSubscription;
    /**
     * Pool id of the current word's audio clip; loadWordSound unloads and replaces it for each
     * question.
     */
    private int correctSoundId = 0;
    protected int successSoundId = 1;
    protected int greatSuccessSoundId = 1;
    private int swipeSoundId = 1;
    private int popupSoundId = 1;
    private int completeSoundId = 1;

    /**
     * Handles the step before leaving or restarting, either an ad helper or a no-ad helper; both
     * report back through onLessonReady.
     */
    protected LessonStarter interstitialAd;

    // ====== App Functionality ======

    private void hideAnswerButtons(){
        // The area is marked invisible right after the animation starts. Android keeps drawing a
        // view while an animation is attached, so the slide still plays before the area
        // disappears.
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.to_bottom);
        answerButtonsArea.startAnimation(fadeOutAnimation);
        answerButtonsArea.setVisibility(View.INVISIBLE);

        setFlashcardVisible(true);
    }

    /**
     * Returns the ad-showing helper when shouldShowAd allows it and a helper that skips ads
     * otherwise; both take this activity as listener.
     */
    private LessonStarter createAd() {
        if (shouldShowAd()) {
            return new AdHelper(this, this, "ca-app-pub-0000000000000000/0000000000");
        }
        return new NoAdsHelper(this);
    }

    /**
     * Gives praise only at streaks of exactly 5, 10, 15 and 20. Any other streak, such as 6 or 25,
     * returns an empty string, which showGreatMessage treats as nothing to show.
     */
    private String getPraiseText() {
        switch (streak) {
            case 5:
                return getResources().getString(R.string.good_job);
            case 10:
                return getResources().getString(R.string.great_ui);
            case 15:
                return getResources().getString(R.string.perfect_ui);
            case 20:
                return getResources().getString(R.string.excellent_ui);
            default:
                return "";
        }
    }

    /**
     * Counts positions where the stored right answer equals the user's answer exactly, case
     * included; a question with no recorded answer counts as wrong. Example: expected [cat, dog,
     * sun] and user [cat, "", sun] give 2.
     */
    private int countCorrectAnswers() {
        // Comparing the answers
        int correctCount = 0;
        try {
            for (int i = 0; i < expectedAnswers.size(); i++) {
                if (i < userAnswers.size()) {
                    if (expectedAnswers.get(i).equals(userAnswers.get(i))) {
                        correctCount++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return correctCount;
    }

    /**
     * Reads the ad-removal and premium flags that shouldShowAd checks, so it must run before
     * createAd.
     */
    private void loadAdsAndSubscription() {
        adsDisabled = AppSettings.settings.isAdsRemoved(this);
        hasSubscription = AppSettings.settings.isPremium(this);
    }


    /**
     * Past the last test this returns home with the completion flag. Otherwise it increases the
     * testId field by one and passes the same table, test type, last id and level, so the next
     * screen opens that test; for example testId 3 with lastTestId 5 opens test 4. Because testId
     * changes here, results must be saved before this runs.
     */
    private Intent nextTestIntent() {
        Intent intent;
        if (testId >= lastTestId) {
            intent = new Intent(TestMeaningActivity.this, MainActivity.class);
            intent.putExtra("isLessonOrTestCompleted", true);
        } else {
            testId = testId + 1;
            intent = createTestIntent();
            intent.putExtra("TABLE", tableName);
            intent.putExtra("testName", testType);
            intent.putExtra("testId", testId);
            intent.putExtra("testLastId", lastTestId);
            intent.putExtra("langLevel", langLevel);
        }
        return intent;
    }

    /**
     * Home intent with the completion flag set, used by the home buttons and by the continue
     * button.
     */
    private Intent mainIntent() {
        Intent intent = new Intent(TestMeaningActivity.this, MainActivity.class);
        intent.putExtra("isLessonOrTestCompleted", true);
        return intent;
    }

    /**
     * Restarts the same test in place: counters return to zero, the word order is reshuffled and
     * both answer lists are emptied before question one is shown again.
     */
    private void resetTest() {
        questionIndex = 0;
        mistakes = 0;
        correctCount = 0;
        streak = 0;

        // Reshuffle the test session vocabulary
        Collections.shuffle(words);

        expectedAnswers.clear();
        userAnswers.clear();

        // The score label is reset directly because it otherwise changes only on right answers.
        score = 0;
        ((TextView) findViewById(R.id.currentScore)).setText("000");

        showNextQuestion();
    }

    /**
     * True only when ads are not removed, the user has no subscription and the freshly refreshed
     * remote setting enables ads.
     */
    private boolean shouldShowAd() {
        AdsData.remoteSettings.refresh();
        double chance = Math.random();
        return !adsDisabled && !hasSubscription && AdsData.remoteSettings.isEnabled();
    }


    /**
     * Saves the run under the table and test id. Start time, completion, the unlock of test id + 1
     * and both answer lists are written first; score and percent follow only when this score beats
     * the stored best. The percent uses integer division, so 7 right of 9 gives 77. Any exception
     * inside, including division by a zero question count, is caught, and the stats task and the
     * hidden waiting screen still follow.
     */
    private void saveTestResults() {
        setWaitingScreen(true);
        try {
            LessonCounts.saveStartTime(this, tableName, testId, Calendar.getInstance().getTimeInMillis());
            LessonCounts.markCompleted(this, tableName, testId, true);
            LessonCounts.unlockNext(this, tableName, testId + 1, true);

            LessonCounts.saveExpectedAnswers(this, tableName, testId, expectedAnswers);
            LessonCounts.saveUserAnswers(this, tableName, testId, userAnswers);
            int bestScore = testSession.getSavedScore(this, tableName, testId);
            if (bestScore < score) {
                LessonCounts.saveScore(this, tableName, testId, score);
                int percent = (correctCount * 100) / questionCount;
                LessonCounts.saveProgressPercent(this, tableName, testId, percent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        new ProgressStatsTask(this).execute();
        setWaitingScreen(false);
    }

    // ====== UI helpers ======

    private void setupAnswerListeners() {
        // When one option button is tapped, it gets the selected background and dark text while
        // the other three are reset. Its own text is stored as selectedAnswer, and the bottom
        // button becomes an enabled check button.
        final Button ab1 = findViewById(R.id.answer_1);
        final Button ab2 = findViewById(R.id.answer_2);
        final Button ab3 = findViewById(R.id.answer_3);
        final Button ab4 = findViewById(R.id.answer_4);

        ab1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ab1.setBackground(TestMeaningActivity.this.getResources().getDrawable(R.drawable.descripton_area_answer_selected));
                ab2.setBackground(TestMeaningActivity.this.getResources().getDrawable(R.drawable.descripton_area));
                ab3.setBackground(TestMeaningActivity.this.getResources().getDrawable(R.drawable.descripton_area));
                ab4.setBackground(TestMeaningActivity.this.getResources().getDrawable(R.drawable.descripton_area));

                ab1.setTextColor(TestMeaningActivity.this.getResources().getColor(R.color.secondDARK));
                ab2.setTextColor(TestMeaningActivity.this.getResources().getColor(R.color.textColorMAIN));
                ab3.setTextColor(TestMeaningActivity.this.getResources().getColor(R.color.textColorMAIN));
                ab4.setTextColor(TestMeaningActivity.this.getResources().getColor(R.color.textColorMAIN));
                selectedAnswer = ab1.getText().toString();
                setContinueButton(true, true);
            }
        });

        ab2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ab1.setBackground(TestMeaningActivity.this.getResources().getDrawable(R.drawable.descripton_area));
                ab2.setBackground(TestMeaningActivity.this.getResources().getDrawable(R.drawable.descripton_area_answer_selected));
                ab3.setBackground(TestMeaningActivity.this.getResources().getDrawable(R.drawable.descripton_area));
                ab4.setBackground(TestMeaningActivity.this.getResources().getDrawable(R.drawable.descripton_area));

                ab1.setTextColor(TestMeaningActivity.this.getResources().getColor(R.color.textColorMAIN));
                ab2.setTextColor(TestMeaningActivity.this.getResources().getColor(R.color.secondDARK));
                ab3.setTextColor(TestMeaningActivity.this.getResources().getColor(R.color.textColorMAIN));
                ab4.setTextColor(TestMeaningActivity.this.getResources().getColor(R.color.textColorMAIN));
                selectedAnswer = ab2.getText().toString();
                setContinueButton(true, true);
            }
        });

        ab3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ab1.setBackground(TestMeaningActivity.this.getResources().getDrawable(R.drawable.descripton_area));
                ab2.setBackground(TestMeaningActivity.this.getResources().getDrawable(R.drawable.descripton_area));
                ab3.setBackground(TestMeaningActivity.this.getResources().getDrawable(R.drawable.descripton_area_answer_selected));
                ab4.setBackground(TestMeaningActivity.this.getResources().getDrawable(R.drawable.descripton_area));

                ab1.setTextColor(TestMeaningActivity.this.getResources().getColor(R.color.textColorMAIN));
                ab2.setTextColor(TestMeaningActivity.this.getResources().getColor(R.color.textColorMAIN));
                ab3.setTextColor(TestMeaningActivity.this.getResources().getColor(R.color.secondDARK));
                ab4.setTextColor(TestMeaningActivity.this.getResources().getColor(R.color.textColorMAIN));
                selectedAnswer = ab3.getText().toString();
                setContinueButton(true, true);
            }
        });

        ab4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ab1.setBackground(TestMeaningActivity.this.getResources().getDrawable(R.drawable.descripton_area));
                ab2.setBackground(TestMeaningActivity.this.getResources().getDrawable(R.drawable.descripton_area));
                ab3.setBackground(TestMeaningActivity.this.getResources().getDrawable(R.drawable.descripton_area));
                ab4.setBackground(TestMeaningActivity.this.getResources().getDrawable(R.drawable.descripton_area_answer_selected));

                ab1.setTextColor(TestMeaningActivity.this.getResources().getColor(R.color.textColorMAIN));
                ab2.setTextColor(TestMeaningActivity.this.getResources().getColor(R.color.textColorMAIN));
                ab3.setTextColor(TestMeaningActivity.this.getResources().getColor(R.color.textColorMAIN));
                ab4.setTextColor(TestMeaningActivity.this.getResources().getColor(R.color.secondDARK));
                selectedAnswer = ab4.getText().toString();
                setContinueButton(true, true);
            }
        });

        // checkAnswer sets this button's listener again; both listeners call playWordSound.
        playSoundButton = findViewById(R.id.play_sound_button);
        playSoundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playWordSound();
            }
        });

        // Opens the word details for whatever word is current at the time of the tap, not the word
        // current at setup.
        wordFlashcardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new WordDetailDialog(TestMeaningActivity.this, TestMeaningActivity.this.currentWord, null);
            }
        });
    }

    // Shows the text view with text size 20
    private void animateTextView(TextView tv) {
        tv.setVisibility(View.VISIBLE);
        tv.setTextSize(20);
        // AutofitHelper caps the size at 20 and may shrink it so long text fits.
        AutofitHelper.create(tv).setMaxTextSize(20);
    }


    /**
     * The flashcard button is usable only while the answers are hidden: showAnswerButtons turns it
     * off and hideAnswerButtons turns it on.
     */
    private void setFlashcardVisible(boolean isShow){
        wordFlashcardButton.setEnabled(isShow);
        if (isShow) {
            wordFlashcardButton.setVisibility(View.VISIBLE);
        }else {
            wordFlashcardButton.setVisibility(View.INVISIBLE);
        }
    }

    // ====== SOUND ======

    private void initSoundPool() {
        // Initializing SoundPool depending on Android version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later the builder path sets media usage and sonification content; both
            // paths allow up to six streams at once.
            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(6)
                    .setAudioAttributes(audioAttrib)
                    .build();
        } else {
            soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        }
    }

    /**
     * Loads the effect clips; each load returns the pool id that is later passed to playSound. If
     * a load fails, the exception is caught and the ids not yet loaded keep their initial values.
     */
    private void loadSounds() {
        try {
            successSoundId = soundPool.load(this, R.raw.app_tone_success, 1);
            greatSuccessSoundId = soundPool.load(this, R.raw.app_tone_great_success_01, 1);
            swipeSoundId = soundPool.load(this, R.raw.app_sound_swipe_up, 1);
            popupSoundId = soundPool.load(this, R.raw.app_tone_popup2, 1);
            completeSoundId = soundPool.load(this, R.raw.app_tone_complete, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupTipTouch(boolean isTranslationSupported) {
        if (!isTranslationSupported) {
            // With translation off, holding the tip button only hides the options and releasing
            // brings them back. Returning true for down and up keeps the button receiving the
            // gesture.
            tipButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            answerButtonsArea.setVisibility(View.INVISIBLE);
                            return true;
                        case MotionEvent.ACTION_UP:
                            answerButtonsArea.setVisibility(View.VISIBLE);
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            return false;

                        default:
                            return false;

                    }
                }
            });
        } else {
            // With translation support, holding also shows translateView and swaps the question to
            // the word's last translation, but only when that translation differs from the word.
            // Releasing hides translateView and restores the meaning in every case.
            tipButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            answerButtonsArea.setVisibility(View.INVISIBLE);
                            if (!currentWord.getWord().equals(currentWord.getLastTranslation())) {
                                translateView.setVisibility(View.VISIBLE);
                                questionText.setText(currentWord.getLastTranslation());
                            }
                            return true;
                        case MotionEvent.ACTION_UP:
                            answerButtonsArea.setVisibility(View.VISIBLE);
                            translateView.setVisibility(View.INVISIBLE);
                            questionText.setText(currentWord.getMeaning());
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            return false;

                        default:
                            return false;

                    }
                }
            });
        }
    }

    // ====== Navigation helpers ======

    private void showAdThenNavigate(Intent intent) {
        // A null intent keeps whatever intent the helper already holds; restarts use this because
        // nothing is opened.
        if (intent != null) {
            interstitialAd.setIntent(intent);
        }
        // start leads to onLessonReady, which acts on the nextAction the caller set beforehand.
        interstitialAd.start();
    }

    private void goToNextTest() {
        // nextAction must be set before showAdThenNavigate, since onLessonReady reads it.
        nextAction = 1;
        showAdThenNavigate(nextTestIntent());
    }

    private void goToHome() {
        nextAction = 1;
        showAdThenNavigate(mainIntent());
    }

    private void retryTest() {
        nextAction = 2;
        // The test is reset before the ad step, so the first question is already in place when
        // control returns.
        resetTest();
        showAdThenNavigate(null);
    }

    // ====== Dialog helpers ======

    private void showTestCompleteDialog() {
        // Builds the result dialog. Its icon, headline and comment depend on whether this was the
        // last test and on the share of right answers, and its buttons decide whether results are
        // saved and where to go next.
        String comment = "";
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_test_complete);
        // The dialog cannot be cancelled, so the user must choose one of the three buttons.
        dialog.setCancelable(false);

        final ImageView testCompleteIcon = dialog.findViewById(R.id.test_complete_icon);
        final TextView testCompleteTitle = dialog.findViewById(R.id.test_complete_title);
        testCompleteTitle.setText(getResources().getString(dialogTitleId));

        final TextView excellentText = dialog.findViewById(R.id.excellent);

        final TextView yourScore = dialog.findViewById(R.id.your_score);
        yourScore.setText(score + "");
        // On a Russian system locale, a score ending in 1 gets the singular points label; other
        // locales keep the layout's text.
        if (Math.abs(score % 10) == 1) {
            if (Resources.getSystem().getConfiguration().locale.getLanguage().equals("ru")) {
                final TextView testPoint = dialog.findViewById(R.id.test_points);
                testPoint.setText(getResources().getString(R.string.test_point));
            }
        }

        // Finishing the last test shows a congratulation with the upper-cased level instead of the
        // answer ratio.
        if (testId >= lastTestId) {
            //last test was completed
            try {
                testCompleteIcon.setImageResource(R.drawable.ic_complete_1);
                comment = getResources().getString(R.string.congrats) + " " +
                        getResources().getString(R.string.you_passed_all) + " " +
                        getResources().getString(R.string.lang_level) + " " + langLevel.toUpperCase();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // The thresholds are all right, at least 70% and at least 50%. With 10 questions, 10
            // is excellent, 7 very good and 5 not bad. With 4 or fewer no branch matches, so the
            // comment stays empty and the layout's own icon and headline remain.
            int correctAnswersCount = countCorrectAnswers();
            if (correctAnswersCount == questionCount) {
                excellentText.setText(getResources().getString(R.string.test_result_excellent));
                try {
                    testCompleteIcon.setImageResource(R.drawable.ic_complete_2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                comment = getResources().getString(R.string.you_answered_correctly) + " " + correctAnswersCount +
                        " " + getResources().getString(R.string.of_iz) + " " + questionCount + " " +
                        getResources().getString(R.string.questions);

            } else if (correctAnswersCount >= questionCount * 0.7f) {
                excellentText.setText(getResources().getString(R.string.test_result_very_good));
                try {
                    testCompleteIcon.setImageResource(R.drawable.ic_complete_4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                comment = getResources().getString(R.string.you_answered_correctly) + " " + correctAnswersCount +
                        " " + getResources().getString(R.string.of_iz) + " " + questionCount + " " +
                        getResources().getString(R.string.questions);

            } else if (correctAnswersCount >= questionCount * 0.5f) {
                excellentText.setText(getResources().getString(R.string.test_result_not_bad));
                try {
                    testCompleteIcon.setImageResource(R.drawable.ic_complete_3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                comment = getResources().getString(R.string.but_ui) + " " + getResources().getString(R.string.you_answered_correctly) + " " + correctAnswersCount +
                        " " + getResources().getString(R.string.of_iz) + " " + questionCount + " " +
                        getResources().getString(R.string.questions);
            }
        }

        final TextView commentText = dialog.findViewById(R.id.test_result_comment);
        commentText.setText(comment);

        Button continueButton = dialog.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving must come before goToNextTest, because nextTestIntent increases testId
                // and these results belong to the old id.
                saveTestResults();
                dialog.cancel();

                goToNextTest();
            }
        });
        Button tryAgainButton = dialog.findViewById(R.id.try_again_button);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Try again does not save, so the run is discarded.
                dialog.cancel();

                retryTest();
            }
        });
        Button homeButton = dialog.findViewById(R.id.home_button);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTestResults();
                dialog.cancel();

                goToHome();
            }
        });

        dialog.show();
    }


    private void showTestFailedDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_test_failed);
        dialog.setCancelable(false);

        final TextView testFailedTitle = dialog.findViewById(R.id.test_complete_title);
        testFailedTitle.setText(getResources().getString(dialogTitleId));

        final TextView excellentText = dialog.findViewById(R.id.excellent);

        double chance = Math.random() * 100;
        if ((int) chance < 50) {
            // Half the time the headline is replaced with the very-bad text; otherwise the layout
            // text stays.
            excellentText.setText(getResources().getString(R.string.test_result_very_bad));
        }
        final TextView myMistakes = dialog.findViewById(R.id.your_mistakes);
        // This dialog opens at the first check where mistakes reach three, and mistakes rise by
        // one per answer, so the count equals 3 when it opens.
        myMistakes.setText("3");

        Button homeButton = dialog.findViewById(R.id.home_button);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                goToHome();
            }
        });
        Button tryAgainButton = dialog.findViewById(R.id.try_again_button);
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                retryTest();
            }
        });
        dialog.show();
    }


    private void showTimesUpDialog() {
        // An empty answer is recorded at once so userAnswers stays aligned with expectedAnswers
        // for this question.
        userAnswers.add(""); //nothing was selected
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_times_up);
        dialog.setCancelable(false);

        Button okButton = dialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                // A string of spaces is checked as the answer, so the question counts as a mistake
                // for any word that is not blank. Passing false hides the your-answer line.
                checkAnswer("            ", false);
                isTimerRunning = false;
                hideAnswerButtons();
            }
        });
        dialog.show();
        playSound(popupSoundId);
    }

    // ====== Protected / visible helpers ======

    protected void showAnswerButtons(){
        // Does the opposite of hideAnswerButtons: the options slide in with the swipe sound, and
        // the flashcard button is hidden so details can't be opened before answering.
        answerButtonsArea.setVisibility(View.VISIBLE);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.to_top);
        answerButtonsArea.startAnimation(fadeInAnimation);
        playSound(swipeSoundId);

        setFlashcardVisible(false);
    }

    /**
     * The continue button calls this with the already advanced questionIndex. Mistakes are checked
     * first, so a third mistake on the last question still fails the test. With 10 questions,
     * index 10 ends the test and index 4 shows question 5.
     */
    protected void onQuestionFinished(int nextQuestionIndex) {
        if (mistakes >= 3) {
            showTestFailedDialog();
        } else {
            if (nextQuestionIndex >= questionCount) {
                playSound(completeSoundId);
                showTestCompleteDialog();
            } else {
                // Proceed normally
                showNextQuestion();
            }
        }
    }

    /**
     * Binds the shared view fields; onCreate runs it before any helper that touches them.
     */
    protected void findViews(){
        tipButton = findViewById(R.id.tip_button);
        playSoundButton = findViewById(R.id.play_sound_button);
        wordFlashcardButton = findViewById(R.id.word_flashcard_button);
        googleTranslateText = findViewById(R.id.google_translate_text);
        googleTranslateImage = findViewById(R.id.google_translate_image);

        questionText = findViewById(R.id.question);

        answerButtonsArea = findViewById(R.id.answer_buttons_area);
        rightAnswerText = findViewById(R.id.right_answer);
        yourAnswerText = findViewById(R.id.your_answer);

        currentScoreText = findViewById(R.id.currentScore);
        thisScoreText = findViewById(R.id.thisScore);
        thisScoreWidget = findViewById(R.id.thisScoreWidget);

        greatText = findViewById(R.id.great_text);
        greatArea = findViewById(R.id.great_area);
        conditionText = findViewById(R.id.condition);

        testContinueButton = findViewById(R.id.test_continue_button);

        answerButton1 = findViewById(R.id.answer_1);
        answerButton2 = findViewById(R.id.answer_2);
        answerButton3 = findViewById(R.id.answer_3);
        answerButton4 = findViewById(R.id.answer_4);
    }

    /**
     * Maps the word's level to the score multiplier: 1.0 for A1 and any unknown level, rising to
     * 3.0 for C2.
     */
    protected float getWordLevelMultiplier(Word word) {
        float wordLevelMultiplayer = 1f;
        switch (word.getLevel()) {
            case "A2":
                wordLevelMultiplayer = 1.2f;
                break;
            case "B1":
                wordLevelMultiplayer = 1.5f;
                break;
            case "B2":
                wordLevelMultiplayer = 2.0f;
                break;
            case "C1":
                wordLevelMultiplayer = 2.5f;
                break;
            case "C2":
                wordLevelMultiplayer = 3.0f;
                break;
            case "A1":
            default:
                wordLevelMultiplayer = 1.0f;
                break;
        }
        return wordLevelMultiplayer;
    }

    /**
     * Speaks the word with English text-to-speech when its audio id is 1234, -1 or 0; otherwise it
     * plays the clip that loadWordSound put in the pool. Unlike playSound, this ignores the
     * sound-effects setting.
     */
    protected void playWordSound() {
        if (currentWord.getAudioResId() == 1234 || currentWord.getAudioResId() == -1 || currentWord.getAudioResId() == 0) {
            NotificationScheduler.getInstance()
                    .setLocale(Locale.ENGLISH)
                    .say(currentWord.getWord());

        } else {
            soundPool.play(correctSoundId, 1, 1, 1, 0, 1f);
        }
    }

    /**
     * Plays an effect clip once at full volume, and only when sound effects are enabled in
     * settings.
     */
    protected void playSound(int soundId) {
        if (AppSettings.settings.isSoundEffects(this)) {
            soundPool.play(soundId, 1, 1, 0, 0, 1f);
        }
    }

    /**
     * Starts the per-question countdown from timeLimit. Each tick shows the time first and then
     * subtracts a second; at zero it stops the run and opens the time-up dialog. For example, 75
     * seconds shows 01:15 first. Any previous runnable is removed first so only one countdown
     * ticks.
     */
    protected void startTimer(){
        timeLeft = timeLimit;
        final TextView timerText = findViewById(R.id.timer_text);
        timerHandler.removeCallbacks(timerRunnable);
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Minutes take the remainder under an hour, so values of 3600 or more wrap;
                // seconds are the remainder under a minute.
                int minutes = timeLeft % 3600 / 60;
                int seconds = timeLeft % 60;

                String time = String.format("%02d:%02d", minutes, seconds);
                timerText.setText(time);
                if (isTimerRunning) {
                    timeLeft--;
                    // After zero one more tick is still posted; it draws 00:00 and, with
                    // isTimerRunning now false, ends the loop.
                    if (timeLeft == 0) {
                        isTimerRunning = false;
                        showTimesUpDialog();
                    }
                    // 1000 = 1 second
                    timerHandler.postDelayed(this, 1000);
                } else {
                    timerHandler.removeCallbacks(timerRunnable);
                }
            }
        };
        timerHandler.post(timerRunnable);
    }

    /**
     * Shows the +points widget for one fade. It is set invisible right away but is drawn until the
     * animation finishes.
     */
    protected void animateScoreHidden() {
        thisScoreWidget.setVisibility(View.VISIBLE);

        Animation animationAlphaSmaller = AnimationUtils.loadAnimation(this, R.anim.test_score_alpha_smaller);
        thisScoreWidget.startAnimation(animationAlphaSmaller);

        thisScoreWidget.setVisibility(View.INVISIBLE);
    }

    /**
     * Puts the right answer on one of four buttons, chosen by a random number from 0 to 99 in
     * bands of 25, and fills the other three in rotating order. Example: 60 puts it on button 3
     * and the wrong answers on buttons 4, 1 and 2. correctButtonId records the button that holds
     * the right answer.
     */
    protected void setAnswerOptions(String correctAnswer, String wrongAnswer1, String wrongAnswer2, String wrongAnswer3) {
        double chance = Math.random() * 100;
        if ((int) chance < 25) {
            answerButton1.setText(correctAnswer);
            correctButtonId = answerButton1.getId();
            answerButton2.setText(wrongAnswer1);
            answerButton3.setText(wrongAnswer2);
            answerButton4.setText(wrongAnswer3);
        } else if ((int) chance < 50) {
            answerButton2.setText(correctAnswer);
            correctButtonId = answerButton2.getId();
            answerButton3.setText(wrongAnswer1);
            answerButton4.setText(wrongAnswer2);
            answerButton1.setText(wrongAnswer3);
        } else if ((int) chance < 75) {
            answerButton3.setText(correctAnswer);
            correctButtonId = answerButton3.getId();
            answerButton4.setText(wrongAnswer1);
            answerButton1.setText(wrongAnswer2);
            answerButton2.setText(wrongAnswer3);
        } else {
            answerButton4.setText(correctAnswer);
            correctButtonId = answerButton4.getId();
            answerButton1.setText(wrongAnswer1);
            answerButton2.setText(wrongAnswer2);
            answerButton3.setText(wrongAnswer3);
        }

        // All four buttons return to the unselected look and are enabled for the new question.
        answerButton1.setBackground(getResources().getDrawable(R.drawable.descripton_area));
        answerButton2.setBackground(getResources().getDrawable(R.drawable.descripton_area));
        answerButton3.setBackground(getResources().getDrawable(R.drawable.descripton_area));
        answerButton4.setBackground(getResources().getDrawable(R.drawable.descripton_area));

        answerButton1.setTextColor(getResources().getColor(R.color.textColorMAIN));
        answerButton2.setTextColor(getResources().getColor(R.color.textColorMAIN));
        answerButton3.setTextColor(getResources().getColor(R.color.textColorMAIN));
        answerButton4.setTextColor(getResources().getColor(R.color.textColorMAIN));

        answerButton1.setEnabled(true);
        answerButton2.setEnabled(true);
        answerButton3.setEnabled(true);
        answerButton4.setEnabled(true);

    }

    /**
     * Drives the bottom button: enabled means green and clickable, disabled means grey. In check
     * mode a click records selectedAnswer, checks it, stops the timer and hides the options; in
     * continue mode a click moves on through onQuestionFinished. The listener is replaced on every
     * call, so the latest call decides what the button does.
     */
    protected void setContinueButton(boolean isEnabled, boolean isCheckButton) {
        if (isEnabled) {
            testContinueButton.setTextColor(getResources().getColor(R.color.white));
            testContinueButton.setBackground(getResources().getDrawable(R.drawable.button_lesson_green));
            testContinueButton.setEnabled(true);
        } else {
            testContinueButton.setTextColor(getResources().getColor(R.color.textColorLIGHT));
            testContinueButton.setBackground(getResources().getDrawable(R.drawable.button_lesson_disable));
            testContinueButton.setEnabled(false);
        }
        if (isCheckButton) {
            testContinueButton.setText(getResources().getString(R.string.check_button));
            testContinueButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    userAnswers.add(selectedAnswer);
                    checkAnswer(userAnswers.get(userAnswers.size() - 1), true);
                    isTimerRunning = false;
                    hideAnswerButtons();
                }
            });
        } else {
            testContinueButton.setText(getResources().getString(R.string.continue_button));
            testContinueButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onQuestionFinished(questionIndex);
                }
            });
        }

    }

    /**
     * Shows question questionIndex. It resets the answer views, picks the translate view, shows
     * the meaning, draws three distinct wrong words, places the options, records the right answer,
     * loads the word audio and restarts the timer.
     */
    protected void showNextQuestion(){
        answerButtonsArea.setVisibility(View.VISIBLE);
        rightAnswerText.setVisibility(View.INVISIBLE);
        yourAnswerText.setVisibility(View.INVISIBLE);
        playSoundButton.setVisibility(View.INVISIBLE);
        // The check button stays disabled until an option is tapped.
        setContinueButton(false, true);

        currentWord = words.get(questionIndex);
        try {
            // Records the current word index for bug reports; a failure here does not stop the
            // question.
            BugReportInfo.load(this);
            BugReportInfo.progress.setWordIndex(questionIndex);
            BugReportInfo.save(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The image view is used only in translation mode for a word with a single translation;
        // the unused view is hidden with GONE.
        if (AppSettings.settings.isTranslationMode(this) && !currentWord.hasMultipleTranslations()) {
            googleTranslateText.setVisibility(View.GONE);
            translateView = googleTranslateImage;
        } else {
            googleTranslateImage.setVisibility(View.GONE);
            translateView = googleTranslateText;
        }

        conditionText.setText(getResources().getString(R.string.choose_right_answer_meaning));
        questionText.setText(currentWord.getMeaning());
        animateTextView(questionText);

        showQuestionNumber(questionIndex + 1);

        String rightAnswer = currentWord.getWord();
        String wrongAnswer1, wrongAnswer2, wrongAnswer3;
        //creating sentence with right answer and 3 wrong (the options)
        while (true) {
            wrongAnswer1 = words.get((int) (Math.random() * testSession.getWordIndexes().size())).getWord();
            wrongAnswer2 = words.get((int) (Math.random() * testSession.getWordIndexes().size())).getWord();
            wrongAnswer3 = words.get((int) (Math.random() * testSession.getWordIndexes().size())).getWord();

            ///and no matter wrong or correct answers must not repeat themselves
            if (!wrongAnswer1.equals(wrongAnswer2) && !wrongAnswer1.equals(wrongAnswer3)
                    && !wrongAnswer2.equals(wrongAnswer3) && !rightAnswer.equals(wrongAnswer1)
                    && !rightAnswer.equals(wrongAnswer2) && !rightAnswer.equals(wrongAnswer3)) {
                break;
            }
        }

        setAnswerOptions(rightAnswer, wrongAnswer1, wrongAnswer2, wrongAnswer3);
        // Appended here, so expectedAnswers grows by one per shown question and checkAnswer reads
        // its last element.
        expectedAnswers.add(rightAnswer);

        rightAnswerText.setText(rightAnswer);

        loadWordSound();

        // The flag must be true before startTimer, since the runnable counts down only while it is
        // set.
        isTimerRunning = true;
        startTimer();
        showAnswerButtons();
    }

    /**
     * Stores the word list and the current time in the bug report data; errors are swallowed.
     */
    protected void saveProgress() {
        try {
            BugReportInfo.load(this);
            BugReportInfo.progress.setWords(words);
            BugReportInfo.progress.setLastLessonTime(Calendar.getInstance().getTimeInMillis());
            BugReportInfo.save(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Intent for the next test's screen. It is protected, so a subclass can point the next test at
     * another screen.
     */
    protected Intent createTestIntent() {
        return new Intent(TestMeaningActivity.this, TestMeaningActivity.class);
    }

    /**
     * Question display that also registers the view for the context menu, so a long press copies
     * its text through onCreateContextMenu.
     */
    protected void showQuestionText(String text) {
        questionText.setVisibility(View.VISIBLE);
        questionText.setText(text);
        registerForContextMenu(questionText);

        questionText.setTextSize(20);
        AutofitHelper.create(questionText).setMaxTextSize(20);
    }

    @Override
    public void onLessonReady(Intent intent) {
        setWaitingScreen(true);

        switch (nextAction) {
            case 0:
                // Back pressed
                super.onBackPressed();
                break;
            case 1:
                // open the given intent (next test or home)
                startActivity(intent);
                break;
            case 2:
                //restart this current test
                setWaitingScreen(false);

                interstitialAd = createAd();
                break;
        }
    }

    /**
     * Shows the question number, counted from 1, over the total, for example 3/10.
     */
    protected void showQuestionNumber(int currentQuestionNumber) {
        final TextView questionNumberText = findViewById(R.id.question_number);
        questionNumberText.setText(currentQuestionNumber + "/" + questionCount);
    }

    /**
     * Layout hook called first in onCreate; every view id used later must exist in this layout.
     */
    protected void initLayout(){
        setContentView(R.layout.activity_test_meaning);
    }

    /**
     * Unloads the previous word clip, then loads the new one only for audio ids other than 1234,
     * -1 and 0. For those three ids playWordSound speaks the word instead.
     */
    protected void loadWordSound() {
        int audioResId = currentWord.getAudioResId();
        try {
            if (soundPool != null) {
                soundPool.unload(correctSoundId);
            }
            if (soundPool != null) {
                if (audioResId != 1234 && audioResId != -1 && audioResId != 0) {
                    correctSoundId = soundPool.load(this, audioResId, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ====== Android lifecycle ======

    @Override
    public void onBackPressed() {
        // Back also goes through the ad step; onLessonReady completes the back press.
        nextAction = 0;
        showAdThenNavigate(new Intent(TestMeaningActivity.this, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppSettings.register(this);
        AdsData.loadData(this);
        loadAdsAndSubscription();
        appContext = this;

        final Toolbar toolbar = findViewById(R.id.my_toolbar);

        NotificationScheduler.init(this, getPackageName());

        //Getting the test id and list of words
        Intent wordIntent = getIntent();
        // Reads the test from the intent: the table, the test type as a string resource id, this
        // and the last test id, and the language level, lower-cased for the table names.
        tableName = wordIntent.getStringExtra("TABLE");

        testType = wordIntent.getIntExtra("testName", -1);
        testId = wordIntent.getIntExtra("testId", -1); //getting testId
        lastTestId = wordIntent.getIntExtra("testLastId", -1);
        langLevel = wordIntent.getStringExtra("langLevel").toLowerCase();
        // LessonCounts is opened here and released once the words are loaded.
        LessonCounts.init(this);

        // Load the current test:
        testSession = LessonCounts.loadTestSession(this, tableName, testId);
        words = new ArrayList<>();

        // A missing session sends the user home with a toast and finishes before any view is bound
        // or any timer starts.
        if (testSession != null) {
            // The test holds only word indexes, so each word is loaded by its index
            for (int i = 0; i < LessonCounts.getTestCount(); i++) {

                // Translating index into Word class-object:
                Word word = Word.loadWord(
                        this,
                        WordDatabaseHelper.wordsDatabaseName(""),
                        1,
                        "table_words_" + langLevel,
                        WordDatabaseHelper.progressDatabaseName(""),
                        1,
                        "table_words_progress_" + langLevel,
                        testSession.getWordIndexes().get(i));
                // Words are added in the session's index order; the count comes from
                // LessonCounts.getTestCount, not from the size of the index list.
                words.add(word);
            }
            LessonCounts.release();
        } else {
            LessonCounts.release();
            Toast.makeText(appContext, "" + getResources().getString(R.string.reserve_05), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(TestMeaningActivity.this, MainActivity.class));
            finish();
            return;
        }
        // This needs the loaded word list, so it runs after loading.
        saveProgress();

        findViews();

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);
        analyticsBundle = new Bundle();
        //current_test param
        analyticsBundle.putString("current_test", langLevel + ": " + testId);
        FirebaseCrashlytics.getInstance().setCustomKey("current_test", langLevel);

        int testIconId = R.drawable.ic_tests01; //The icon that will be shown

        // The test type sets the time per question, the dialog title, the score factor (4, 5 or 6)
        // and the tip behavior. Any type other than meaning or context, including the -1 default,
        // gets the sentence settings.
        if (testType == R.string.test_meaning_ui) {
            testIconId = R.drawable.ic_tests01;
            timeLimit = LessonCounts.getTimeLimit(); // in seconds for one question
            dialogTitleId = R.string.test_meaning_dialog;
            difficultyFactor = 4;
            analyticsBundle.putString("test_name", "Meaning test");
            // Only the meaning test can show translations on the tip button.
            setupTipTouch(WordDatabaseHelper.isDeviceLanguageSupported());

        } else if (testType == R.string.test_context) {
            testIconId = R.drawable.ic_tests03;
            timeLimit = LessonCounts.getContextTimeLimit(); // in seconds for one question
            dialogTitleId = R.string.test_context_dialog;
            difficultyFactor = 5;
            analyticsBundle.putString("test_name", "Context test");
            setupTipTouch(false);

        } else {
            testIconId = R.drawable.ic_tests03;
            timeLimit = LessonCounts.getSentenceTimeLimit(); // in seconds for one question
            dialogTitleId = R.string.test_sentence_dialog;
            difficultyFactor = 6;
            analyticsBundle.putString("test_name", "Sentence test");
            setupTipTouch(false);
        }
        analytics.logEvent("passing_test", analyticsBundle);


        // questionCount must be set before showNextQuestion and the dialogs use it.
        questionCount = words.size();
        mistakes = 0;

        // ====== Toolbar, sounds and question creation ======
        //displaying toolbar with test name and lessonId
        setSupportActionBar(toolbar);
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setIcon(testIconId);
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setTitle(getResources().getString(testType));
            // The subtitle shows the lesson number counted from 1.
            actionbar.setSubtitle(getResources().getString(R.string.test_ui) + " " + (testSession.getLessonIndex() + 1));
        }

        // createAd depends on the ad flags that loadAdsAndSubscription read above.
        interstitialAd = createAd();

        // The answer lists, the timer handler, the sound pool and the listeners must all exist
        // before the first showNextQuestion below.
        expectedAnswers = new ArrayList<String>();
        userAnswers = new ArrayList<String>();

        timerHandler = new Handler();

        initSoundPool();
        loadSounds();

        setupAnswerListeners();

        showNextQuestion();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        //adding vibration on long touch
        VibrationHelper.vibrate(this, 50L);

        // A long press on a registered text view copies its text to the clipboard and confirms
        // with a toast; no menu items are added.
        TextView textView = (TextView) v;
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setText(textView.getText());
        }
        Toast.makeText(this, getResources().getString(R.string.copy_text), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        try {
            // Stops pending autoplay and timer ticks so no callback runs after the activity is
            // gone.
            delayHandler.removeCallbacksAndMessages(null);
            timerHandler.removeCallbacks(timerRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Releases the sound pool and shuts down the speech engine; a failure is logged to
            // Crashlytics.
            soundPool.release();
            soundPool = null;
            NotificationScheduler.getInstance().shutdown();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log("Speech.getInstance() exception");
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts as back, including the ad step.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Stop the timer; isTimerRunning stays, so onResume knows whether a question is open
        timerHandler.removeCallbacks(timerRunnable);
        // Settings listening is paired: it is unregistered here and registered again in onResume.
        AppSettings.unregister(this);
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.register(this);
        // Only a question still being answered resumes its countdown, continuing from the timeLeft
        // it had.
        if (isTimerRunning) {
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.post(timerRunnable);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Call the superclass to save any view hierarchy
        super.onSaveInstanceState(savedInstanceState);
    }

    // The method that processes the answer:
    protected void checkAnswer(String selectedAnswer, boolean areOptionButtonsUsed) {
        // Compares the given answer with the last expected answer, ignoring case. A wrong answer
        // shows the struck-through choice, vibrates, resets the streak and adds a mistake. A right
        // answer adds points, raises correctCount and streak and may show praise. Either way it
        // then sets up the answer view, the sound button and autoplay, advances questionIndex and
        // switches the button to continue.
        answerButtonsArea.setVisibility(View.INVISIBLE);
        rightAnswerText.setVisibility(View.VISIBLE);
        if (!selectedAnswer.toLowerCase().equals(expectedAnswers.get(expectedAnswers.size() - 1).toLowerCase())) {

            yourAnswerText.setText(selectedAnswer);
            yourAnswerText.setPaintFlags(yourAnswerText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            yourAnswerText.setVisibility(View.VISIBLE);
            VibrationHelper.vibrate(this, 150L);
            streak = 0;
            mistakes++;

        } else {
            yourAnswerText.setVisibility(View.INVISIBLE);
            playSound(successSoundId);
            float wordLevelMultiplayer = getWordLevelMultiplier(currentWord);

            // complexity factor multiplies on scores
            int thisScore = (int) Math.round((double) ((wordLevelMultiplayer * (timeLeft) * (difficultyFactor)) / 10f)) * 10;

            score = score + thisScore;
            currentScoreText.setText("" + score);
            thisScoreText.setText("+" + thisScore);

            AutofitHelper.create(currentScoreText).setMaxTextSize(16);
            AutofitHelper.create(thisScoreText).setMaxTextSize(16);

            animateScoreHidden();

            correctCount++;
            streak++;
            showGreatMessage();
        }

        if (!areOptionButtonsUsed) {
            yourAnswerText.setVisibility(View.GONE);
        }

        // Looks up the word's transcription; when it is present, tapping the right answer shows it
        // in a tooltip.
        final String transcription = currentWord.loadTranscription(
                this,
                currentWord.getId(),
                currentWord.getLevel()
        );
        rightAnswerText.setOnLongClickListener(null); //prevents copying
        // Old listeners are cleared first so a previous word's transcription tooltip does not stay
        // attached.
        rightAnswerText.setOnClickListener(null);
        if (transcription != null && !transcription.equals("")) {
            final TestMeaningActivity self = this;
            rightAnswerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        new Tooltip(
                                self,
                                rightAnswerText,
                                transcription,
                                0f,
                                1,
                                0
                        ).build().show();
                        VibrationHelper.vibrate(TestMeaningActivity.this, 50L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        playSoundButton.setVisibility(View.VISIBLE);
        playSoundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playWordSound();
            }
        });

        if (AppSettings.settings.isAutoplay(this)) {
            // the word is spoken after a short delay
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playWordSound();
                }
            }, 300);
        }
        // Advanced here, after scoring, so the continue button passes the next index to
        // onQuestionFinished.
        questionIndex++;
        setContinueButton(true, false);
    }

    protected void showGreatMessage(){
        // When the streak hits a praise level, shows the praise text with the big success sound.
        // The area fades after a 600 ms offset and stays hidden once the animation ends.
        String praise = getPraiseText();
        //adding messages for user
        if (!praise.equals("")) {
            playSound(greatSuccessSoundId);
            greatText.setTextSize(36);
            greatText.setText(praise);
            AutofitHelper.create(greatText).setMaxLines(1);
            AutofitHelper.create(greatText).setMaxTextSize(36);

            greatArea.setVisibility(View.VISIBLE);

            Animation clickAnimation = AnimationUtils.loadAnimation(this, R.anim.test_score_alpha_smaller);
            clickAnimation.setStartOffset(600);
            greatArea.startAnimation(clickAnimation);

            greatArea.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Covers or uncovers the screen with the waiting overlay; it is used while saving and while
     * leaving.
     */
    protected void setWaitingScreen(boolean isWaitingScreen) {
        RelativeLayout waitingScreen = findViewById(R.id.waiting_screen);
        if (isWaitingScreen) {
            waitingScreen.setVisibility(View.VISIBLE);
        } else {
            waitingScreen.setVisibility(View.INVISIBLE);
        }
    }

}
