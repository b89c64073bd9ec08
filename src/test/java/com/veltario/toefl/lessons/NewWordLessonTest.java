/*
 * Tests the new-word flow. Lesson0 presents today's words to learn or skip, Lesson1 asks a
 * multiple choice, and Lesson2 asks for a spelling. Each test seeds the shared settings with words
 * from the shipped A1 data, builds the activity with lessonsPart and totalLessonsParts extras,
 * taps through it, and checks both the screen and progress reloaded from the database.
 */
package com.veltario.toefl.lessons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;

import com.veltario.toefl.MainActivity;
import com.veltario.toefl.R;

import org.apmem.tools.layouts.FlowLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.persistence.AppSettings;
import app.words.Word;

@RunWith(RobolectricTestRunner.class)
public class NewWordLessonTest extends LessonTestData {

    /**
     * The extras carry this part's number and the total number of parts.
     */
    private Intent part(Class<?> lesson, int part, int total) {
        return new Intent(context, lesson).putExtra("lessonsPart", part).putExtra("totalLessonsParts", total);
    }

    @Test
    public void learningWordsInLesson0SavesThemAndLeadsToLesson1() {
        AppSettings.settings.setTodayWords(words(0, 6));
        Lesson0Activity lesson = Robolectric.buildActivity(Lesson0Activity.class).setup().get();

        // Five learns on six words; afterwards the end dialog is the latest dialog.
        for (int i = 0; i < 5; i++) {
            click(lesson.findViewById(R.id.learn_button));
        }
        // Learning word 0 sets its repeat count to 1 and schedules its next repeat in the future.
        assertEquals(1, load(0).getRepeatCalc());
        assertTrue(load(0).getNextRepeatDate().getTimeInMillis() > System.currentTimeMillis());

        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.continue_button));
        Intent next = shadowOf(lesson).getNextStartedActivity();
        assertEquals(Lesson1Activity.class.getName(), next.getComponent().getClassName());
        // The continue button opens Lesson1 as part 2.
        assertEquals(2, next.getIntExtra("lessonsPart", 0));
        assertTrue(AppSettings.settings.getLessonWords().size() >= 4);
    }

    @Test
    public void lesson0ShowsEveryTodayWordAndPassesOverOnesNoLongerLearning() {
        ArrayList<Word> today = words(0, 5);
        // Word 0 is marked not learning, and word 1 is swapped for a hand-made word.
        today.get(0).setLearning(false);
        today.set(1, new Word(1, "a1", "noun", "apple", 0, "a fruit", new String[]{"I eat an apple."}, "", true, 0, null, null));
        AppSettings.settings.setTodayWords(today);
        Lesson0Activity lesson = Robolectric.buildActivity(Lesson0Activity.class).setup().get();
        idle(1000);
        // After a second of looper time the lesson has neither left nor skipped ahead. It shows
        // the hand-made word, with its show-more view hidden.
        assertEquals(null, shadowOf(lesson).getNextStartedActivity());
        assertEquals(today.get(1), lesson.currentWord);
        assertEquals(View.GONE, lesson.findViewById(R.id.show_more).getVisibility());

        // Each learn moves on to the next today word in list order, so words 2, 3 and 4 follow.
        for (int i = 2; i < 5; i++) {
            click(lesson.findViewById(R.id.learn_button));
            assertEquals(today.get(i), lesson.currentWord);
        }
        // A learn on the last word brings up the end dialog.
        click(lesson.findViewById(R.id.learn_button));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tooFewLessonWordsGoBackToMain() {
        // Three lesson words are too few for Lesson1, and an empty list is too few for Lesson2.
        // Both finish at creation, and Lesson2 starts Main.
        AppSettings.settings.setLessonWords(words(0, 3));
        Lesson1Activity choice = Robolectric.buildActivity(Lesson1Activity.class, part(Lesson1Activity.class, 2, 3)).setup().get();
        assertTrue(choice.isFinishing());

        AppSettings.settings.setLessonWords(new ArrayList<>());
        Lesson2Activity spelling = Robolectric.buildActivity(Lesson2Activity.class, part(Lesson2Activity.class, 3, 3)).setup().get();
        assertTrue(spelling.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(spelling).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skippingAWordMarksItNotLearning() {
        AppSettings.settings.setTodayWords(words(0, 6));
        Lesson0Activity lesson = Robolectric.buildActivity(Lesson0Activity.class).setup().get();
        Word first = lesson.currentWord;
        // A long press on the example shows the copy toast.
        lesson.findViewById(R.id.example).performLongClick(); // copies the example
        assertEquals(lesson.getString(R.string.copy_text), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        click(lesson.findViewById(R.id.skip_button));

        // The skip is saved: the reloaded word is no longer learning, and the lesson has moved on.
        assertFalse(load(first.getId()).isLearning());
        assertNotEquals(first, lesson.currentWord);
    }

    @Test
    public void lesson1RightAnswerSavesTheWordAndAWrongOneAsksItAgainLater() {
        AppSettings.settings.setLessonWords(words(0, 5));
        Lesson1Activity lesson = Robolectric.buildActivity(Lesson1Activity.class, part(Lesson1Activity.class, 2, 3)).setup().get();
        Button continueButton = lesson.findViewById(R.id.continue_button);

        Word right = lesson.currentWord;
        click(answerButton(lesson, true));
        // The first continue after a right answer saves a repeat count of 1 and leaves the button
        // labelled as continue. The second continue moves to the next word.
        click(continueButton);
        assertEquals(1, load(right.getId()).getRepeatCalc());
        assertEquals(lesson.getString(R.string.continue_button), text(continueButton));
        click(continueButton);

        Word wrong = lesson.currentWord;
        assertNotEquals(right, wrong);
        click(answerButton(lesson, false));
        click(continueButton);
        // A wrong answer leaves the repeat count at 0 and moves the word to the end of the lesson
        // list, so it is asked again later.
        assertEquals(0, load(wrong.getId()).getRepeatCalc());
        ArrayList<Word> words = AppSettings.settings.getLessonWords();
        assertEquals(wrong, words.get(words.size() - 1));
    }

    @Test
    public void lesson2SpellingRightSavesTheWordAndAWrongLetterIsMarked() {
        AppSettings.settings.setLessonWords(words(0, 4));
        Lesson2Activity lesson = Robolectric.buildActivity(Lesson2Activity.class, part(Lesson2Activity.class, 3, 3)).setup().get();
        View continueButton = lesson.findViewById(R.id.continue_button);

        // Tapping every key in keyboard order gives a wrong spelling, and the first coloured span
        // must be red.
        type(lesson, null);
        click(continueButton);
        Spanned typed = (Spanned) lesson.answerField.getText();
        ForegroundColorSpan[] marks = typed.getSpans(0, typed.length(), ForegroundColorSpan.class);
        assertTrue(marks.length > 0);
        assertEquals(lesson.getResources().getColor(R.color.redMAIN), marks[0].getForegroundColor());

        Word word = lesson.currentWord;
        lesson.tipView.performLongClick();
        // Typing the answer word's letters in order spells it right. The field then shows the
        // word, and the second continue saves a repeat count of 1 and moves on.
        type(lesson, lesson.answerWord);
        click(continueButton);
        assertEquals(lesson.answerWord, text(lesson.answerField));
        click(continueButton);
        assertEquals(1, load(word.getId()).getRepeatCalc());
        assertNotEquals(word, lesson.currentWord);
    }

    @Test
    public void lesson2AsksAWordAloneWhenNoExampleHoldsItAndTakesOneLetterWords() {
        ArrayList<Word> words = new ArrayList<>();
        words.add(new Word(1, "a1", "verb", "buy", 0, "to get for money", new String[]{"I bought it."}, "", true, 0, null, null));
        AppSettings.settings.setLessonWords(words);
        Lesson2Activity lesson = Robolectric.buildActivity(Lesson2Activity.class, part(Lesson2Activity.class, 3, 3)).setup().get();
        assertEquals("buy", lesson.answerWord);

        // The one-letter word "a" gives a keyboard with one key.
        words.set(0, new Word(1, "a1", "article", "a", 0, "one", new String[]{"a cat"}, "", true, 0, null, null));
        AppSettings.settings.setLessonWords(words);
        lesson = Robolectric.buildActivity(Lesson2Activity.class, part(Lesson2Activity.class, 3, 3)).setup().get();
        assertEquals(1, ((FlowLayout) lesson.findViewById(R.id.keyboard_area)).getChildCount());
    }
}
