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
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.recognizer";
        recognizer.activityInfo.name = "Recognizer";
        shadowOf(lesson.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);

        click(lesson.findViewById(R.id.microphone_button));
        Intent asked = shadowOf(lesson).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        shadowOf(lesson).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(heard))));
    }

    @Test
    public void speechResultThatMatchesEnablesNextAndOneThatDoesNotOffersSkip() {
        AppSettings.settings.setLessonWords(words(0, 4));
        LessonSpeechActivity lesson = speech(1, 3);
        View next = lesson.findViewById(R.id.next_button);
        View skip = lesson.findViewById(R.id.skip_button);

        say(lesson, "something else");
        assertFalse(next.isEnabled());
        assertTrue(skip.isEnabled());

        say(lesson, lesson.currentWord.getWord().toUpperCase());
        assertTrue(next.isEnabled());
        assertFalse(skip.isEnabled());
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.right_speech).getVisibility());
    }

    @Test
    public void theLastPartEndsOnMain() {
        AppSettings.settings.setSpeechWords(words(0, 1));
        LessonSpeechActivity lesson = speech(4, 4);

        click(lesson.findViewById(R.id.skip_button));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.continue_button));

        assertEquals(MainActivity.class.getName(), shadowOf(lesson).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reviewLessonRaisesRepeatCountsAndNextDates() {
        long past = System.currentTimeMillis() - 86400000L;
        ArrayList<Word> due = words(10, 4);
        for (Word word : due) {
            word.saveRepeatCalc(context, word.getId(), 2, DB, 1, TABLE);
            word.saveNextRepeatDate(context, word.getId(), past, DB, 1, TABLE);
        }
        AppSettings.settings.setRepeatList(words(10, 4));

        Lesson4Activity choice = Robolectric.buildActivity(Lesson4Activity.class).setup().get();
        for (int i = 0; i < 4; i++) {
            click(answerButton(choice, true));
            click(choice.findViewById(R.id.continue_button));
            click(choice.findViewById(R.id.continue_button));
        }
        Intent toSpelling = shadowOf(choice).getNextStartedActivity();
        assertEquals(Lesson5Activity.class.getName(), toSpelling.getComponent().getClassName());

        Lesson5Activity spelling = Robolectric.buildActivity(Lesson5Activity.class, toSpelling).setup().get();
        for (int i = 0; i < 4; i++) {
            type(spelling, spelling.answerWord);
            click(spelling.findViewById(R.id.continue_button));
            click(spelling.findViewById(R.id.continue_button));
        }
        Intent toSpeech = shadowOf(spelling).getNextStartedActivity();
        assertEquals(LessonSpeechActivity.class.getName(), toSpeech.getComponent().getClassName());

        for (Word word : due) {
            Word saved = load(word.getId());
            assertEquals(4, saved.getRepeatCalc());
            assertTrue(saved.getNextRepeatDate().getTimeInMillis() > System.currentTimeMillis());
        }
        LessonSpeechActivity speech = Robolectric.buildActivity(LessonSpeechActivity.class, toSpeech).setup().get();
        assertTrue(speech.currentWord.getId() >= 10 && speech.currentWord.getId() < 14);
    }
}
