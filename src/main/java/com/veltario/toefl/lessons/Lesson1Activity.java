/*
 * Runs the first part of a lesson as a multiple-choice quiz: each lesson word from
 * AppSettings.settings is shown on the word card, and three buttons offer the word itself plus two
 * other lesson words. onCreate binds the views and sets the counters, then calls loadQuestion, and
 * shows a ShowcaseView guide on first use. Picking an answer arms the check button, and
 * checkAnswer grades the pick. The continue button then saves progress and calls proceed.
 * advanceQuestion moves currentIndex on and either loads the next word or leaves for the next part
 * or the completion dialog. The shared lesson-word list, currentIndex and correctAnswerButton tie
 * these steps together, and a wrong answer reorders that list.
 */
package com.veltario.toefl.lessons;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veltario.toefl.MainActivity;
import com.veltario.toefl.R;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.wang.avi.AVLoadingIndicatorView;

import app.ads.BugReportInfo;
import app.ads.VibrationHelper;
import dialogs.WordDetailDialog;
import app.persistence.AdsData;
import app.persistence.AppSettings;
import app.persistence.GuideData;
import app.words.Word;

import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Lesson part 1 Word screen
 */
public class Lesson1Activity extends BaseLessonActivity implements View.OnClickListener {

    protected TextView partOfSpeechText;
    protected TextView exampleText;
    protected TextView questionText;

    protected Button answerButton1;
    protected Button answerButton2;
    protected Button answerButton3;
    /**
     * Set by onClickAnswer to the tapped button; checkAnswer grades by comparing it by identity
     * with correctAnswerButton.
     */
    protected Button selectedAnswerButton;
    /**
     * Set by fillAnswerButton to whichever of the three buttons got the current word, so it
     * changes position from question to question.
     */
    protected Button correctAnswerButton;
    protected Button continueButton;

    protected LinearLayout exampleLayout;



    protected AVLoadingIndicatorView loadingIndicator;
    protected LinearLayout exampleCloud;

    /**
     * Index of the next guide step that onClick will handle. showIntroGuide starts it at 1 because
     * it shows the question step itself.
     */
    protected int guideStep;
    protected ShowcaseView appGuide;

    /**
     * Plays the bottom-to-top animation over the given number of milliseconds; setAnswerButtons
     * uses 250, 300 and 350 so the buttons arrive one after another.
     */
    private void animateView(View view, int time) {
        Animation animationBottomToTop = AnimationUtils.loadAnimation(
                this, R.anim.boolb_anim_01
        );
        animationBottomToTop.setInterpolator(new AccelerateDecelerateInterpolator());
        animationBottomToTop.setDuration(time);
        view.startAnimation(animationBottomToTop);
    }

    /**
     * Undoes what checkAnswer does to a button: clears the play icon, restores the neutral
     * colours, re-enables it and replaces any playAudio listener with the answer handler.
     */
    private void resetAnswerButton(final Button someAnswerButton) {
        someAnswerButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        someAnswerButton.setBackground(getResources().getDrawable(R.drawable.descripton_area));
        someAnswerButton.setTextColor(getResources().getColor(R.color.textColorMAIN));
        someAnswerButton.setEnabled(true);
        someAnswerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClickAnswer(v);
            }
        });
    }

    private void showIntroGuide() {
        // Only the question and answer flags gate the guide here; the check step is reached later
        // through onClick.
        if (!GuideData.guides.get("Lesson1_question").isSeen() || !GuideData.guides.get("Lesson1_answer").isSeen()) {
            guideStep = 1;

            TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            titlePaint.setTextSize(getResources().getDimension(R.dimen.textSize_word_flashcard));
            titlePaint.setFakeBoldText(true);
            titlePaint.setStrikeThruText(false);
            titlePaint.setColor(getResources().getColor(R.color.white));
            TextPaint bodyPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            bodyPaint.setTextSize(getResources().getDimension(R.dimen.textSize_meaning));
            bodyPaint.setStrikeThruText(false);
            bodyPaint.setColor(getResources().getColor(R.color.backgroundDark));
            // This inflated button replaces the showcase end button, and its clicks reach this
            // activity's onClick because the builder registers this as listener.
            Button next = (Button) getLayoutInflater().inflate(R.layout.button_app_guide, null);
            next.setText(getResources().getString(R.string.next_button));

            appGuide = new ShowcaseView.Builder(this)
                    .withMaterialShowcase()
                    .setStyle(R.style.AppGuideTheme)
                    .setContentTitlePaint(titlePaint)
                    .setContentTextPaint(bodyPaint)
                    .replaceEndButton(next)
                    .setOnClickListener(this)
                    .build();

            // The question step is shown here, and its seen flag is saved at once, so a later
            // launch skips it.
            appGuide.setShowcase(new ViewTarget(R.id.question_cloud, this), true);
            appGuide.setContentTitle(getResources().getString(GuideData.guides.get("Lesson1_question").getTitleRes()));
            appGuide.setContentText(getResources().getString(GuideData.guides.get("Lesson1_question").getMessageRes()));
            appGuide.setDetailTextAlignment(Layout.Alignment.ALIGN_NORMAL);
            appGuide.setTitleTextAlignment(Layout.Alignment.ALIGN_NORMAL);
            appGuide.forceTextPosition(ShowcaseView.BELOW_SHOWCASE);
            GuideData.guides.get("Lesson1_question").setSeen(true);
            GuideData.saveGuides(Lesson1Activity.this);
        }
    }

    @Override
    protected int getAccentColor() {
        return R.color.thirdDARK_DARK;
    }

    /**
     * Records progress, dedupes and shuffles the stored word list, saves settings, then starts
     * Lesson2Activity for the following part, e.g. part 1 of 3 hands on part 2.
     */
    @Override
    public void openNextLessonPart(int correctCount) {
        super.openNextLessonPart(correctCount);

        // Progress advances by the count passed in. From advanceQuestion that is requiredCorrect, not
        // the number actually answered.
        AppSettings.settings.setLessonProgress(this, lessonOffset + correctCount);

        // ensure there are no duplicates in the list
        ArrayList<Word> listWithoutDuplicates = AppSettings.settings.getLessonWords();
        // Duplicates are judged by Word's equals and hashCode; the set drops order, so e.g.
        // [A,B,A,C] becomes three words in any order before the shuffle.
        Set<Word> set = new HashSet<>(listWithoutDuplicates);
        listWithoutDuplicates.clear();
        listWithoutDuplicates.addAll(set);
        Collections.shuffle(listWithoutDuplicates);
        AppSettings.settings.setLessonWords(listWithoutDuplicates);
        
        AppSettings.saveSettings(Lesson1Activity.this);

        Intent intent;
        intent = new Intent(Lesson1Activity.this, Lesson2Activity.class);
        intent.putExtra("lessonsPart", lessonPart + 1);
        intent.putExtra("totalLessonsParts", totalLessonParts);
        launchLesson(intent);
    }

    /**
     * Adds a strict window on the remote event count to the base check: with startDelay 2 and
     * maxShows 5, only counts 3 and 4 pass.
     */
    @Override
    protected boolean isLessonAvailable(){
        return (super.isLessonAvailable() &&
                AdsData.remoteSettings.getEventCount() > AdsData.remoteSettings.getStartDelay() &&
                AdsData.remoteSettings.getEventCount() < AdsData.remoteSettings.getMaxShows());
    }

    @Override
    protected void setRandomSpeakerIcons() {
        ImageView speaker_1 = findViewById(R.id.ic_speaker_1);
        ImageView speaker_2 = findViewById(R.id.ic_speaker_2);

        int[] pics = {
                R.drawable.ic_invite_1, R.drawable.ic_invite_2,
                R.drawable.ic_invite_4, R.drawable.ic_invite_5,
                R.drawable.ic_invite_6, R.drawable.ic_invite_7,
                R.drawable.ic_invite_8, R.drawable.ic_invite_9
        };

        int firstIndex;
        int secondIndex;

        // Redraws both indices until they differ; each round repeats with chance 1/8.
        do {
            firstIndex = (int) (Math.random() * (pics.length));
            secondIndex = (int) (Math.random() * (pics.length));
        } while (firstIndex == secondIndex);

        speaker_1.setImageResource(pics[firstIndex]);
        speaker_2.setImageResource(pics[secondIndex]);
    }

    @Override
    protected void loadQuestion() throws IllegalStateException {
        super.loadQuestion();
        setLoading(false);
        exampleLayout.setVisibility(View.GONE);

        if (currentIndex < AppSettings.settings.getLessonWords().size()) {
            currentWord = AppSettings.settings.getLessonWords().get(currentIndex);
            try{
                bindWord(currentWord);
            } catch (Exception e) {
                // A word that fails to bind is skipped: advanceQuestion increments currentIndex
                // and loads the next one or ends the part.
                advanceQuestion();
                return;
            }
        } else {
            Intent intentFinish = new Intent(Lesson1Activity.this, Lesson2Activity.class);
            intentFinish.putExtra("lessonsPart", lessonPart + 1);
            intentFinish.putExtra("totalLessonsParts", totalLessonParts);
            startActivity(intentFinish);
            return;
        }

        // If reading the level throws, isMyWord keeps its value from the previous question.
        try {
            isMyWord = currentWord.getLevel().equals("my");
        } catch (Exception e) {
            e.printStackTrace();
        }

        partOfSpeechText.setText(partOfSpeech);
        exampleText.setText(example);

        // The card is bound and given the meaning before reset, my-word flag and display word are
        // applied and it is shown.
        wordCard.bind(currentWord);
        wordCard.setMeaning(currentWord.getMeaning());

        wordCard.reset();
        wordCard.setMyWord(isMyWord);

        wordCard.setWord(targetWord);
        wordCard.show();
        registerForContextMenu(questionText);
        registerForContextMenu(exampleText);

        // Fills and animates the answer buttons, which also restores their handlers after the last
        // check.
        setAnswerButtons(currentWord);
        prepareAudio(currentWord);

        // The continue button stays disabled until onClickAnswer records a choice.
        updateContinueButton(false, false);

        setRandomSpeakerIcons();
        switchLoading(questionCloud, topLoadingIndicator, false);
    }

    @Override
    protected void showLessonComplete() {
        super.showLessonComplete();

        FlowLayout lessonCompleteComments = (FlowLayout) completeDialog.findViewById(R.id.lesson_complete_comments);
        TextView[] tvLabels = new TextView[6];
        for (int i=0; i<tvLabels.length; i++){
            tvLabels[i] = new TextView(this);
        }
        tvLabels[0].setText(getResources().getString(R.string.you_complete_lessons_part));
        tvLabels[1].setText(" " + (lessonPart) + " ");
        tvLabels[2].setText(getResources().getString(R.string.of_ui));
        tvLabels[3].setText(" " + (totalLessonParts) + " ");
        tvLabels[4].setText(getResources().getString(R.string.of_chastey) + " ");
        tvLabels[5].setText(getResources().getString(R.string.of_the_lesson));
        for (TextView t:tvLabels){
            t.setGravity(Gravity.START | Gravity.CENTER);
            t.setTypeface(Typeface.DEFAULT_BOLD);
            t.setTextSize(16.0f);
            lessonCompleteComments.addView(t);
        }

        completeDialog.show();
    }

    /**
     * Grades the selected button, colours the result, then locks all buttons except the correct
     * one, which becomes a play-sound button, and reveals the example.
     */
    protected void checkAnswer() throws IllegalStateException {
        // check correctness of user input
        if (selectedAnswerButton == correctAnswerButton) {
            selectedAnswerButton.setBackground(getResources().getDrawable(R.drawable.descripton_area_answer_right));
            selectedAnswerButton.setTextColor(getResources().getColor(R.color.firstMAIN));

            // On a right answer the word is marked learned and its place in the list is kept.
            setLoading(true);
            markQuestionCorrect();
        } else {
            ArrayList<Word> lessonWords = AppSettings.settings.getLessonWords();
            int indexToAdd = currentIndex;
            // action to do when user make a mistake.
            lessonWords.add(lessonWords.remove(indexToAdd));
            AppSettings.settings.setLessonWords(lessonWords);

            // Remove plus add leaves the size unchanged, so totalWords keeps its value here.
            totalWords = AppSettings.settings.getLessonWords().size();
            // Stepping back one cancels the increment in advanceQuestion, so the word that slid into
            // the current slot is asked next.
            currentIndex--;
            AppSettings.saveSettings(Lesson1Activity.this);
            try{
                FirebaseCrashlytics.getInstance().setCustomKey("Lesson_1_max_" + currentIndex, totalWords);
            } catch (Exception e) {
                e.printStackTrace();
            }


            selectedAnswerButton.setBackground(getResources().getDrawable(R.drawable.descripton_area_answer_wrong));
            selectedAnswerButton.setTextColor(getResources().getColor(R.color.redMAIN));

            correctAnswerButton.setBackground(getResources().getDrawable(R.drawable.descripton_area_answer_right));
            correctAnswerButton.setTextColor(getResources().getColor(R.color.firstMAIN));
            VibrationHelper.vibrate(Lesson1Activity.this, 150L);
        }
        // After either outcome the button turns into the green continue action.
        updateContinueButton(true, true);

        answerButton1.setEnabled(false);
        answerButton2.setEnabled(false);
        answerButton3.setEnabled(false);

        correctAnswerButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_sound, 0, 0, 0);
        // The padding spaces stay on this button until fillAnswerButton sets new text for the next
        // question.
        String correctAnswer = correctAnswerButton.getText().toString() + "     ";
        correctAnswerButton.setText(correctAnswer);
        correctAnswerButton.setEnabled(true);
        correctAnswerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                playAudio();
            }
        });
        if (AppSettings.settings.isAutoplay(this)) {
            playAudio();
        }

        exampleLayout.setVisibility(View.VISIBLE);
        switchLoading(exampleCloud, loadingIndicator, false);

        // The delay gives the newly visible example time to be laid out before scrolling to the
        // bottom.
        final ScrollView scroll = findViewById(R.id.scroll_chat);
        scroll.postDelayed(new Runnable() {
            public void run() {
                scroll.fullScroll(ScrollView.FOCUS_DOWN);
            }}, 200);

    }

    /**
     * percent runs 0 to 99: 0 to 33 puts the word on button 3, 34 to 67 on button 1, 68 to 99 on
     * button 2. All three are then reset and animated in a staggered order.
     */
    protected void setAnswerButtons(Word rWord) {
        double random = Math.random() * 100;
        int percent = (int) random;
        if(percent<=33){
            fillAnswerButton(answerButton3, rWord, answerButton1, answerButton2);
        } else if (percent>67) {
            fillAnswerButton(answerButton2, rWord, answerButton3, answerButton1);
        } else {
            fillAnswerButton(answerButton1, rWord, answerButton2, answerButton3);
        }

        resetAnswerButton(answerButton1);
        resetAnswerButton(answerButton2);
        resetAnswerButton(answerButton3);
        animateView(answerButton1, 250);
        animateView(answerButton2, 300);
        animateView(answerButton3, 350);
    }

    /**
     * Writes the word on correctButton and records that button, then fills the other two with
     * random lesson words.
     */
    protected void fillAnswerButton(Button correctButton, Word rWord,  Button wrongButton1, Button wrongButton2) {
        int firstIndex;
        int secondIndex;
        // three different words
        do {
            firstIndex = (int) (Math.random() * (AppSettings.settings.getLessonWords().size()));
            secondIndex = (int) (Math.random() * (AppSettings.settings.getLessonWords().size()));
        } while (targetWord.equals(AppSettings.settings.getLessonWords().get(firstIndex).getWord()) ||
                targetWord.equals(AppSettings.settings.getLessonWords().get(secondIndex).getWord()) ||
                firstIndex == secondIndex);

        Word someWord1 = AppSettings.settings.getLessonWords().get(firstIndex);
        Word someWord2 = AppSettings.settings.getLessonWords().get(secondIndex);

        correctButton.setText(rWord.getWord());
        correctAnswerButton = correctButton;
        wrongButton1.setText(someWord1.getWord());
        wrongButton2.setText(someWord2.getWord());
    }

    /**
     * Has three states. With checkState false the button is disabled and labelled check. With true
     * and firstCheck false it is enabled and runs checkAnswer, keeping the check label. With both
     * true it turns green and saves progress before proceed.
     */
    protected void updateContinueButton(boolean checkState, boolean firstCheck) {
        if (checkState) {
            if (firstCheck) {
                continueButton.setText(getResources().getString(R.string.continue_button));
                continueButton.setBackground(getResources().getDrawable(R.drawable.button_lesson_green));
                continueButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        saveProgress(true);
                        proceed();
                    } });
            } else {
                continueButton.setBackground(getResources().getDrawable(R.drawable.button_lesson_check));
                continueButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        checkAnswer();
                    } });
            }
            continueButton.setTextColor(getResources().getColor(R.color.white));
            continueButton.setEnabled(true);
        } else {
            continueButton.setTextColor(getResources().getColor(R.color.textColorLIGHT));
            continueButton.setBackground(getResources().getDrawable(R.drawable.button_lesson_disable));
            continueButton.setText(getResources().getString(R.string.check_button));
            continueButton.setEnabled(false);
        }
    }

    protected void initLessonCounters() {
        // requiredCorrect is 90% of the list rounded up, e.g. 10 words give 9.
        totalWords = AppSettings.settings.getLessonWords().size();
        requiredCorrect = (int) (Math.ceil(AppSettings.settings.getLessonWords().size()*0.90f));

        // A list of three words or fewer sends the user to MainActivity and finishes; onCreate
        // sees isFinishing and stops before loading a question.
        if (totalWords <= 3) {
            Intent intent = new Intent(Lesson1Activity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        FirebaseCrashlytics.getInstance().setCustomKey("Lesson_1_max_init", totalWords);
    }

    /**
     * When true, stores the current word index; when false, stores the whole word list and the
     * current time. Failures are printed and ignored so the lesson goes on.
     */
    protected void saveProgress(boolean answerCorrect) {
        if (answerCorrect) {
            try{
                BugReportInfo.load(Lesson1Activity.this);
                BugReportInfo.progress.setWordIndex(currentIndex);
                BugReportInfo.save(Lesson1Activity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try{
                BugReportInfo.load(Lesson1Activity.this);
                BugReportInfo.progress.setWords(AppSettings.settings.getLessonWords());
                BugReportInfo.progress.setLastLessonTime(Calendar.getInstance().getTimeInMillis());
                BugReportInfo.save(Lesson1Activity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void markQuestionCorrect() {
        // The list entry at currentIndex is the word loadQuestion took from that same index, so it
        // receives the repeat values saved here.
        markWordLearned(currentWord);
        AppSettings.settings.getLessonWords().get(currentIndex).setRepeatCalc(2);
        AppSettings.settings.getLessonWords().get(currentIndex).setNextRepeatDate(Calendar.getInstance());
        AppSettings.saveSettings(Lesson1Activity.this);
    }

    @Override
    public void onClick(View v) {
        switch (guideStep){
            case 0:
                if (!GuideData.guides.get("Lesson1_question").isSeen()) {
                    ViewTarget firstTarget = new ViewTarget(R.id.question_cloud, this);
                    appGuide.setShowcase(firstTarget, true);
                    appGuide.setContentTitle(getResources().getString(GuideData.guides.get("Lesson1_question").getTitleRes()));
                    appGuide.setContentText(getResources().getString(GuideData.guides.get("Lesson1_question").getMessageRes()));
                    appGuide.setDetailTextAlignment(Layout.Alignment.ALIGN_NORMAL);
                    appGuide.setTitleTextAlignment(Layout.Alignment.ALIGN_NORMAL);
                    appGuide.forceTextPosition(ShowcaseView.BELOW_SHOWCASE);
                    appGuide.show();
                    GuideData.guides.get("Lesson1_question").setSeen(true);
                    GuideData.saveGuides(Lesson1Activity.this);
                    ++guideStep;
                    return;
                } else ++guideStep;
            case 1:
                if (!GuideData.guides.get("Lesson1_answer").isSeen()) {
                    ViewTarget secondTarget = new ViewTarget(R.id.answer_area, this);
                    appGuide.setShowcase(secondTarget, true);
                    appGuide.setContentTitle(getResources().getString(GuideData.guides.get("Lesson1_answer").getTitleRes()));
                    appGuide.setContentText(getResources().getString(GuideData.guides.get("Lesson1_answer").getMessageRes()));
                    appGuide.setDetailTextAlignment(Layout.Alignment.ALIGN_CENTER);
                    appGuide.setTitleTextAlignment(Layout.Alignment.ALIGN_CENTER);
                    appGuide.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
                    appGuide.show();
                    GuideData.guides.get("Lesson1_answer").setSeen(true);
                    GuideData.saveGuides(Lesson1Activity.this);
                    ++guideStep;
                    return;
                } else ++guideStep;
            case 2:
                if (!GuideData.guides.get("Lesson1_check").isSeen()) {
                    ViewTarget thirdTarget = new ViewTarget(R.id.continue_button, this);
                    appGuide.setShowcase(thirdTarget, true);
                    appGuide.setContentTitle(getResources().getString(GuideData.guides.get("Lesson1_check").getTitleRes()));
                    appGuide.setContentText(getResources().getString(GuideData.guides.get("Lesson1_check").getMessageRes()));
                    appGuide.setDetailTextAlignment(Layout.Alignment.ALIGN_CENTER);
                    appGuide.setTitleTextAlignment(Layout.Alignment.ALIGN_CENTER);
                    appGuide.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
                    appGuide.setButtonText(getResources().getString(R.string.got_it));
                    appGuide.show();
                    GuideData.guides.get("Lesson1_check").setSeen(true);
                    GuideData.saveGuides(Lesson1Activity.this);
                } else {
                    ++guideStep;
                    appGuide.hide();
                }
                ++guideStep;
                break;
            case 3:
                // Falls through to default, so guideStep still increments after hiding.
                appGuide.hide();
            default:
                ++guideStep;
        }
    }

    // handle clicks of the AnswerButton
    public void onClickAnswer(View v) {

        // Only answer buttons are wired to this handler, so the cast holds.
        selectedAnswerButton = (Button) v;

        selectedAnswerButton.setBackground(getResources().getDrawable(R.drawable.descripton_area_answer_selected_lesson));
        selectedAnswerButton.setTextColor(getResources().getColor(R.color.fourthMAIN));

        // Resetting the other buttons keeps a single highlighted choice when the user changes
        // their mind.
        if(answerButton1!= selectedAnswerButton){
            resetAnswerButton(answerButton1);
        }
        if(answerButton2!= selectedAnswerButton){
            resetAnswerButton(answerButton2);
        }
        if(answerButton3!= selectedAnswerButton){
            resetAnswerButton(answerButton3);
        }

        // Enables the check action now that a choice exists.
        updateContinueButton(true, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson1);
        // Records the starting word list and time before the first question is shown.
        saveProgress(false);

        answerButton1 = (Button) findViewById(R.id.answer_1);
        answerButton2 = (Button) findViewById(R.id.answer_2);
        answerButton3 = (Button) findViewById(R.id.answer_3);

        maxLength = 400;

        exampleLayout = (LinearLayout) findViewById(R.id.example_layout);
        partOfSpeechText = (TextView) findViewById(R.id.part_of_speech);
        questionText = (TextView) findViewById(R.id.question_text);
        exampleText = (TextView) findViewById(R.id.example_text);
        wordFlashcardButton = (ImageView) findViewById(R.id.word_flashcard_button);

        continueButton = (Button) findViewById(R.id.continue_button);

        meaningLayout = (LinearLayout) findViewById(R.id.meaning_layout);
        // The word card must be wired to its views and initialised before loadQuestion fills
        // it.
        wordCard.setMeaningLayout(meaningLayout);
        wordCard.setMeaningView(questionText);
        wordCard.setDisplayMode(AppSettings.settings.isTranslationMode(this));
        wordCard.init();

        topLoadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi_1);
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avi_2);
        questionCloud = (LinearLayout) findViewById(R.id.question_cloud);
        exampleCloud = (LinearLayout) findViewById(R.id.example_cloud);

        // The counters must be set before the first question, since totalWords bounds
        // advanceQuestion.
        initLessonCounters();
        // initLessonCounters may already have finished the activity for a too-short list.
        if (isFinishing()) {
            return;
        }
        setLessonParts(lessonPart, totalLessonParts);
        loadQuestion();
        // Runs after the first question is loaded, since the guide points at the question cloud.
        showIntroGuide();

        // Opens the detail dialog for whichever word is current when tapped.
        wordFlashcardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WordDetailDialog(Lesson1Activity.this, currentWord, questionText);
            }
        });
    }

    @Override
    protected void advanceQuestion() {
        currentIndex++;

        if (progressBar != null && progressBar.getProgress() != progressBar.getMax() && currentIndex < totalWords) {
            loadQuestion();
        } else {
            // The next part receives requiredCorrect as its count; otherwise the completion dialog
            // is shown.
            if (hasNextPart) {
                openNextLessonPart(requiredCorrect);
            } else {
                showLessonComplete();
            }
        }
    }

}
