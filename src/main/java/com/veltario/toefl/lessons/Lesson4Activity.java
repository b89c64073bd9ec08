/*
 * Runs the multiple-choice review lesson over the words due for repetition, one word per question.
 * onCreate copies the repeat list into the saved lesson words, and every other method works on
 * that saved list through AppSettings. loadQuestion reloads settings from storage and shows the
 * word at currentIndex. checkAnswer either marks the word learned or moves it to the end of the
 * list to be asked again. openNextLessonPart deduplicates and shuffles the words, adds them to the
 * learned set and the speech list, then empties the lesson list before opening the next part.
 */
package com.veltario.toefl.lessons;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import app.ads.BugReportInfo;
import app.ads.VibrationHelper;
import app.persistence.AppSettings;
import app.words.Word;
import com.veltario.toefl.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import intents.LessonIntentFactory;
import notifications.NotificationScheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class Lesson4Activity extends Lesson1Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The review words due now are this lesson's words; loadQuestion reloads the saved settings.
        AppSettings.settings.setLessonWords(new ArrayList<>(AppSettings.settings.getRepeatList()));
        // Saving before super.onCreate matters: loadQuestion calls AppSettings.load, which would
        // otherwise replace the in-memory list with the old stored one.
        AppSettings.saveSettings(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void openNextLessonPart(int points) {
        setLoading(true);
        // Progress is this lesson's offset plus the points earned in this part.
        AppSettings.settings.setLessonProgress(this, lessonOffset + points);

        ArrayList<Word> allLessonWords = AppSettings.settings.getLessonWords();
        // Duplicates can exist because checkAnswer re-appends missed words. Collapsing through a
        // HashSet relies on Word's equals and hashCode, and it loses the order, which the shuffle
        // below randomises anyway.
        HashSet<Word> uniqueWords = new HashSet<>(allLessonWords);
        allLessonWords.clear();
        allLessonWords.addAll(uniqueWords);

        Collections.shuffle(allLessonWords);

        Set<Word> learnedWords = AppSettings.settings.getLearnedWords();
        // Every reviewed word is added to the learned set, whether or not it was ever answered
        // correctly.
        learnedWords.addAll(allLessonWords);
        AppSettings.settings.setLearnedWords(learnedWords);
        // The speech lesson says these words when Lesson5 has no review words.
        AppSettings.settings.setSpeechWords(new ArrayList<>(allLessonWords));

        // clean all words
        allLessonWords = new ArrayList<>();
        // The lesson list is emptied and saved before the next part opens, so a return to this
        // lesson does not reuse these words.
        AppSettings.settings.setLessonWords(allLessonWords);
        AppSettings.saveSettings(this);

        Intent newIntent = new LessonIntentFactory(this).createIntent();
        // The next activity reads the part number and total from these extras.
        newIntent.putExtra("lessonsPart", lessonPart + 1);
        newIntent.putExtra("totalLessonsParts", totalLessonParts);

        launchLesson(newIntent);
    }

    @Override
    protected void checkAnswer() throws IllegalStateException {
        // Answer state is compared by button identity; fillAnswerButton stores the button that
        // holds the right word.
        if (selectedAnswerButton == correctAnswerButton) {
            selectedAnswerButton.setBackground(getResources().getDrawable(R.drawable.descripton_area_answer_right));
            selectedAnswerButton.setTextColor(getResources().getColor(R.color.firstMAIN));

            setLoading(true);
            markQuestionCorrect();
        } else {

            ArrayList<Word> lessonWords = AppSettings.settings.getLessonWords();
            // On a wrong answer the word moves to the end of the list. Example: [A, B, C, D] with
            // currentIndex 1 becomes [A, C, D, B] and currentIndex drops to 0. Stepping forward to
            // index 1 then shows C, and B is asked again after D. The list length, and therefore
            // totalWords, stays the same.
            lessonWords.add(lessonWords.remove(currentIndex)); // back word to the end of list
            AppSettings.settings.setLessonWords(lessonWords);
            totalWords = AppSettings.settings.getLessonWords().size();
            currentIndex--; // to repeat the same question

            // The reordered list must be saved because loadQuestion reloads settings from storage
            // before the next question.
            AppSettings.saveSettings(this);

            try {
                // The key name uses the already-decremented index, so each wrong answer records
                // the list size under its own key. A Crashlytics failure is caught so that it
                // cannot stop the answer feedback.
                FirebaseCrashlytics.getInstance().setCustomKey("Lesson_4_max_" + currentIndex, totalWords);
            } catch (Exception e) {
                e.printStackTrace();
            }


            selectedAnswerButton.setBackground(getResources().getDrawable(R.drawable.descripton_area_answer_wrong));
            selectedAnswerButton.setTextColor(getResources().getColor(R.color.redMAIN));

            correctAnswerButton.setBackground(getResources().getDrawable(R.drawable.descripton_area_answer_right));
            correctAnswerButton.setTextColor(getResources().getColor(R.color.firstMAIN));

           VibrationHelper.vibrate(this, 50L);
        }
        updateContinueButton(true, true);

        // Answers are locked after the first choice. Only the correct button is re-enabled below,
        // as a speaker.
        answerButton1.setEnabled(false);
        answerButton2.setEnabled(false);
        answerButton3.setEnabled(false);

        // create "Speaking" words
        correctAnswerButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_sound, 0, 0, 0);

        String text = correctAnswerButton.getText().toString() + "     ";
        correctAnswerButton.setText(text);
        correctAnswerButton.setEnabled(true);

        // set speaker on correctAnswerButton
        correctAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentWord.getLevel().equals("my")) {
                    // Words of level "my" have no prepared audio, so the English text-to-speech
                    // engine reads targetWord. Other words play the clip that loadQuestion
                    // prepared.
                    NotificationScheduler.getInstance().setLocale(Locale.ENGLISH).say(targetWord);
                } else {
                    Lesson4Activity.this.playAudio();
                }
            }
        });

        if (AppSettings.settings.isAutoplay(this)) {
            // playAudio
            playAudio();
        }

        exampleLayout.setVisibility(View.VISIBLE);
        switchLoading(exampleCloud, loadingIndicator, false);

        final ScrollView scrollView = (ScrollView)findViewById(R.id.scroll_chat);
        // The example area has just become visible. The 200 ms delay gives layout a chance to run
        // before the chat scrolls to the bottom.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 200);
    }

    @Override
    protected void loadQuestion() throws IllegalStateException {
        // Settings are reread from storage, so changes that checkAnswer saved, such as a reordered
        // list, take effect.
        AppSettings.load(this);
        setLoading(false);
        exampleLayout.setVisibility(View.GONE);

        if (currentIndex < AppSettings.settings.getLessonWords().size()) {

            currentWord = AppSettings.settings.getLessonWords().get(currentIndex);

            try {
                bindWord(currentWord);
            } catch (Exception e) {
                // A word that cannot be bound is skipped. The return keeps the rest of the screen
                // from being filled with a half-bound word.
                advanceQuestion();
                return;
            }
        } else {
            // Once the index passes the end of the list, the next part starts directly; this path
            // does not run openNextLessonPart.
            Intent intent = new LessonIntentFactory(this).createIntent();
            intent.putExtra("lessonsPart", lessonPart + 1);
            intent.putExtra("totalLessonsParts", totalLessonParts);

            startActivity(intent);
            return;
        }

        try {
            // If getLevel throws, the exception is caught and isMyWord keeps its previous value.
            if (currentWord.getLevel().equals("my")) {
                isMyWord = true;
            } else {
                isMyWord = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        partOfSpeechText.setText(partOfSpeech);
        exampleText.setText(example);

        wordCard.bind(currentWord);
        wordCard.setMultipleTranslations(currentWord.hasMultipleTranslations());
        wordCard.reset();
        wordCard.setMyWord(isMyWord);
        wordCard.setWord(targetWord);
        wordCard.setMeaning(meaning);

        wordCard.show();

        registerForContextMenu(questionText);
        registerForContextMenu(exampleText);

        // fillAnswerButton picks the wrong answers and records correctAnswerButton for
        // checkAnswer.
        setAnswerButtons(currentWord);

        prepareAudio(currentWord);

        updateContinueButton(false, false);

        setRandomSpeakerIcons();


        switchLoading(questionCloud, topLoadingIndicator, false);
    }

    @Override
    protected void fillAnswerButton(Button correctAnswerButton, Word correctAnswer, Button wrongAnswerButton1, Button wrongAnswerButton2) {
        // find 2 different wrong answers
        Word wrongAnswer1;
        Word wrongAnswer2;
        int index1;
        int index2;
        // Two random indices are drawn until they differ from each other and neither word equals
        // targetWord. initLessonCounters leaves the lesson when there are three or fewer words, so
        // at least four entries are available here.
        do {
            index1 = (int) (Math.random() * AppSettings.settings.getLessonWords().size());
            index2 = (int) (Math.random() * AppSettings.settings.getLessonWords().size());
        }
        while (targetWord.equals(AppSettings.settings.getLessonWords().get(index1).getWord()) || targetWord.equals(AppSettings.settings
                .getLessonWords().get(index2).getWord()) || index1 == index2);

        wrongAnswer1 = AppSettings.settings.getLessonWords().get(index1);
        wrongAnswer2 = AppSettings.settings.getLessonWords().get(index2);


        correctAnswerButton.setText(correctAnswer.getWord());
        this.correctAnswerButton = correctAnswerButton;

        wrongAnswerButton1.setText(wrongAnswer1.getWord());
        wrongAnswerButton2.setText(wrongAnswer2.getWord());
    }

    @Override
    protected void initLessonCounters() {
        totalWords = AppSettings.settings.getLessonWords().size();
        // Ninety percent of the words, rounded up. For example, 5 words give ceil(4.5) = 5, and 4
        // words give ceil(3.6) = 4.
        requiredCorrect = (int) Math.ceil(AppSettings.settings.getLessonWords().size() * 0.90f);

        // Lists of three or fewer words are skipped, because fillAnswerButton needs two distinct
        // wrong words besides the target.
        if (totalWords <= 3) {
            // skip this words
            Intent newIntent = new LessonIntentFactory(this).createIntent();
            newIntent.putExtra("lessonsPart", lessonPart + 1);
            newIntent.putExtra("totalLessonsParts", totalLessonParts);

            startActivity(newIntent);
            finish();
        }

        // finish() does not end this method, so the key is still set when the lesson is skipped.
        FirebaseCrashlytics.getInstance().setCustomKey("Lesson_4_max_init", totalWords);
    }

    @Override
    protected void saveProgress(boolean progress) {
        // true records only the current word index; false records the word list and the current
        // time. Each branch loads BugReportInfo first, so saving keeps the fields it does not
        // touch. Failures are logged and ignored.
        if (progress) {
            try {
                BugReportInfo.load(this);
                BugReportInfo.progress.setWordIndex(currentIndex);
                BugReportInfo.save(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                BugReportInfo.load(this);
                BugReportInfo.progress.setWords(AppSettings.settings.getLessonWords());
                BugReportInfo.progress.setLastLessonTime(Calendar.getInstance().getTimeInMillis());
                BugReportInfo.save(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void markQuestionCorrect() {
        markWordLearned(currentWord);
    }
}
