/*
 * Tests of the speech lesson and the review lessons. For speech, a recognizer activity is
 * registered with the shadow package manager, and results are fed back as though spoken; a match,
 * ignoring case, enables Next, while a mismatch enables Skip. For review, six A1 words are made
 * due yesterday with different repeat counts and the lesson is started from Main. Words with ids
 * below 14 are answered in Lesson4's choice part and the rest in Lesson5's spelling part, after
 * which every count must have risen by one and every next date must lie in the future.
 */
package com.veltario.toefl.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;

import com.veltario.toefl.MainActivity;
import com.veltario.toefl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.persistence.AppSettings;
import app.words.Word;

@RunWith(RobolectricTestRunner.class)
public class ReviewAndSpeechLessonTest extends LessonTestData {

    private LessonSpeechActivity speech(int part, int total) {
        return Robolectric.buildActivity(LessonSpeechActivity.class, new Intent(context, LessonSpeechActivity.class)
                .putExtra("lessonsPart", part).putExtra("totalLessonsParts", total)).setup().get();
    }

    private void say(LessonSpeechActivity lesson, String heard) {
        // Registers a recognizer so that an activity resolves for ACTION_RECOGNIZE_SPEECH. Its
        // package and class names are only labels.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.recognizer";
        recognizer.activityInfo.name = "Recognizer";
        shadowOf(lesson.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);

        click(lesson.findViewById(R.id.microphone_button));
        Intent asked = shadowOf(lesson).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // Answers the recognition request with RESULT_OK and a one-item EXTRA_RESULTS list holding
        // the heard text.
        shadowOf(lesson).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(heard))));
    }

    @Test
    public void speechResultThatMatchesEnablesNextAndOneThatDoesNotOffersSkip() {
        AppSettings.settings.setPartWords(words(0, 4));
        LessonSpeechActivity lesson = speech(1, 3);
        View next = lesson.findViewById(R.id.next_button);
        View skip = lesson.findViewById(R.id.skip_button);

        say(lesson, "something else");
        assertFalse(next.isEnabled());
        assertTrue(skip.isEnabled());

        // The upper-cased word still counts as a match, so the comparison ignores case.
        say(lesson, lesson.currentWord.getWord().toUpperCase());
        assertTrue(next.isEnabled());
        assertFalse(skip.isEnabled());
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.right_speech).getVisibility());
    }

    @Test
    public void theLastPartEndsOnMain() {
        AppSettings.settings.setSpeechWords(words(0, 1));
        // Part 4 of 4 with a single word: skipping that word and continuing in the end dialog ends
        // the lesson on Main.
        LessonSpeechActivity lesson = speech(4, 4);

        click(lesson.findViewById(R.id.skip_button));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.continue_button));

        assertEquals(MainActivity.class.getName(), shadowOf(lesson).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reviewLessonFromMainAsksRepeatWordsThenReviewWords() {
        // One day ago, so all six words are due now.
        long past = System.currentTimeMillis() - 86400000L;
        // Ids 10 to 15 get counts 1, 2, 3, 4, 5 and 10. The toast expects four words (ids 10 to
        // 13) in L4 and two (ids 14 and 15) in L5.
        int[] repeatCalcs = {1, 2, 3, 4, 5, 10};
        for (int i = 0; i < repeatCalcs.length; i++) {
            Word word = load(10 + i);
            // Progress is written straight into the A1 progress table, as the app would have saved
            // it.
            word.saveLearning(context, 10 + i, true, DB, 1, TABLE);
            word.saveRepeatCalc(context, 10 + i, repeatCalcs[i], DB, 1, TABLE);
            word.saveNextRepeatDate(context, 10 + i, past, DB, 1, TABLE);
        }
        AppSettings.settings.setIntroCompleted(context, true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, MainActivity.class)).setup().get();
        idle(100);
        // A long press on the progress view shows a toast that ends with the per-lesson counts of
        // due words.
        main.findViewById(R.id.main_learn_progress).performLongClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("L4:4, L5:2"));

        click(main.findViewById(R.id.start_new_lesson_button));
        Lesson4Activity choice = Robolectric.buildActivity(Lesson4Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 4; i++) {
            assertTrue(choice.currentWord.getId() < 14);
            click(answerButton(choice, true));
            // The first continue checks and saves the answer, and the second moves on to the next
            // word.
            click(choice.findViewById(R.id.continue_button));
            click(choice.findViewById(R.id.continue_button));
        }
        Lesson5Activity spelling = Robolectric.buildActivity(Lesson5Activity.class, shadowOf(choice).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 2; i++) {
            assertTrue(spelling.currentWord.getId() >= 14);
            type(spelling, spelling.answerWord);
            click(spelling.findViewById(R.id.continue_button));
            click(spelling.findViewById(R.id.continue_button));
        }
        assertEquals(LessonSpeechActivity.class.getName(), shadowOf(spelling).getNextStartedActivity().getComponent().getClassName());

        for (int i = 0; i < repeatCalcs.length; i++) {
            Word saved = load(10 + i);
            // Each count rises by one, so the word stored with 10 now holds 11.
            assertEquals(repeatCalcs[i] + 1, saved.getRepeatCalc());
            assertTrue(saved.getNextRepeatDate().getTimeInMillis() > System.currentTimeMillis());
        }
    }

    @Test
    public void reviewPartWithNoReviewWordsGoesStraightToTheSpeechLesson() {
        AppSettings.settings.setSpeechWords(words(10, 4));
        // Part 2 of Lesson5 with speech words but no review words starts the speech lesson at
        // once. That lesson shows one of the speech words, ids 10 to 13.
        Lesson5Activity spelling = Robolectric.buildActivity(Lesson5Activity.class, new Intent(context, Lesson5Activity.class)
                .putExtra("lessonsPart", 2)).setup().get();

        Intent toSpeech = shadowOf(spelling).getNextStartedActivity();
        assertEquals(LessonSpeechActivity.class.getName(), toSpeech.getComponent().getClassName());
        LessonSpeechActivity speech = Robolectric.buildActivity(LessonSpeechActivity.class, toSpeech).setup().get();
        assertTrue(speech.currentWord.getId() >= 10 && speech.currentWord.getId() < 14);
    }
}
