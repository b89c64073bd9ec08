/*
 * Runs the lesson that follows Lesson2's flow over the current part's words, then passes on to the
 * speech lesson. Its counters depend on the part's word list, and a part with no words goes
 * straight to the speech lesson. When a word finishes, it is marked learned, its index is recorded
 * and the learned set is saved. When the part ends, its words become the speech list that
 * LessonSpeechActivity reads on the last part. Availability is further limited by the remote show
 * counters in AdsData.
 */
package com.veltario.toefl.lessons;

import android.content.Intent;
import android.os.Bundle;

import app.ads.BugReportInfo;
import app.persistence.AdsData;
import app.persistence.AppSettings;
import app.words.Word;
import com.veltario.toefl.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import intents.LessonIntentFactory;
import promo.PromoTimer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Set;

public class Lesson5Activity extends Lesson2Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLessonCount() {
        // The goal is 1.7 times the word count, rounded up. For example, 2 words give ceil(3.4) =
        // 4.
        requiredCorrect = (int) Math.ceil(lessonWords.size() * 1.7f);

        // With no words, the speech lesson starts at once and loadQuestion below skips loading a
        // question.
        if(totalWords<1) {
            Intent intent = new LessonIntentFactory(this).createSpeechIntent();
            intent.putExtra("lessonsPart", lessonPart + 1);
            intent.putExtra("totalLessonsParts", totalLessonParts);

            startActivity(intent);
        }

        FirebaseCrashlytics.getInstance().setCustomKey("Lesson_5_max_init", totalWords);
    }

    @Override
    protected void loadQuestion() {
        // With no words the speech lesson is already started: there is no question to load.
        if (totalWords > 0) {
            super.loadQuestion();
        }
    }

    @Override
    protected void shuffleLessons() {
        // The words come from the current part and are shuffled in place on the list returned by
        // getPartWords.
        lessonWords = AppSettings.settings.getPartWords();
        Collections.shuffle(lessonWords);
    }

    @Override
    protected void saveProgress() {
        try {
            BugReportInfo.load(this);
            BugReportInfo.progress.setWords(lessonWords);
            BugReportInfo.progress.setLastLessonTime(Calendar.getInstance().getTimeInMillis());
            BugReportInfo.save(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finishLesson() {
        markWordLearned(currentWord);

        try {
            BugReportInfo.load(this);
            // The finished word's position is stored so that progress can be resumed from it.
            BugReportInfo.progress.setWordIndex(currentIndex);
            BugReportInfo.save(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Set<Word> learnedWords = AppSettings.settings.getLearnedWords();
        try {
            // If currentIndex is outside lessonWords, the exception is logged and the learned set
            // is saved unchanged.
            learnedWords.add(lessonWords.get(currentIndex));
        } catch (Exception e) {e.printStackTrace();}
        AppSettings.settings.setLearnedWords(learnedWords);
        AppSettings.saveSettings(this);

        proceed();
    }

    @Override
    protected void openNextLessonPart(int points) {
        setLoading(true);

        AppSettings.settings.setLessonProgress(this, lessonOffset + points);
        // A copy is stored, so later changes to lessonWords do not alter the saved speech list.
        ArrayList<Word> speechWords = new ArrayList<>(lessonWords);
        // The speech list, which the speech lesson reads on the last part, is this part's words,
        // persisted before the speech lesson opens.
        AppSettings.settings.setSpeechWords(speechWords);
        AppSettings.saveSettings(this);

        Intent intent = new LessonIntentFactory(this).createSpeechIntent();
        // A PromoTimer is created with 200 and started before the speech lesson is launched.
        PromoTimer promoTimer = new PromoTimer(getApplicationContext(), 200);
        promoTimer.start();

        intent.putExtra("lessonsPart", lessonPart + 1);
        intent.putExtra("totalLessonsParts", totalLessonParts);

        launchLesson(intent);
    }

    @Override
    protected boolean isLessonAvailable() {
        // Both the base conditions and a remote limit apply: the lesson is offered only while the
        // event count is below the remote maximum of shows.
        return super.isLessonAvailable() && AdsData.remoteSettings.getEventCount() < AdsData.remoteSettings.getMaxShows();
    }

    @Override
    protected String getCompleteText(){
        // chance is 0..99: 25% good job, 25% well done, 20% great, 20% perfect, 10% excellent.
        int chance = (int) (Math.random() * 100);
        // After the last part, the base class chooses the text; the random praise is used only
        // between parts.
        if(allPartsDone){
            return super.getCompleteText();
        } else {
            if(chance<25){
                return getResources().getString(R.string.good_job);
            } else if(chance<50){
                return getResources().getString(R.string.well_done);
            } else if(chance<70){
                return getResources().getString(R.string.great_ui);
            } else if(chance<90){
                return getResources().getString(R.string.perfect_ui);
            } else return getResources().getString(R.string.excellent_ui);
        }
    }
}
