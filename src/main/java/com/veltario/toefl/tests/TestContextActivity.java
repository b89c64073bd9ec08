/*
 * Runs a fill-in-the-blank vocabulary test on top of the meaning test it extends. For each
 * question, showNextQuestion draws a random example sentence of the current word, and
 * splitAndMarkTarget tokenizes it and records where the word sits. buildSentence then redraws the
 * sentence with a blank, and the word as it appears, plus three other distinct words, become the
 * options. checkAnswer compares the choice with the last expected answer, updates score, streak
 * and mistakes, and shows the completed sentence highlighted. The target fields are shared state,
 * valid only for the question last prepared.
 */
package com.veltario.toefl.tests;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltario.toefl.R;

import app.ads.BugReportInfo;
import app.ads.VibrationHelper;
import app.persistence.AppSettings;
import me.grantland.widget.AutofitHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class TestContextActivity extends TestMeaningActivity {

    /**
     * Set by splitAndMarkTarget when a token matches. showNextQuestion clears it and keeps drawing
     * sentences until it turns true or the attempt limit is reached.
     */
    private boolean targetFound;
    /**
     * Counts sentence draws for the current question, and the limit is three times the number of
     * examples.
     */
    private int attemptCount;

    private String targetWord;
    private ArrayList<String> sentenceWords;
    /**
     * Index of the matched token in sentenceWords, which buildSentence replaces with the answer or
     * the blank.
     */
    private int targetIndex;
    /**
     * Character range of the target in the sentence as rebuilt by buildSentence, with tokens
     * joined by single spaces, not in the raw example text.
     */
    private int targetStart;
    private int targetEnd;
    private String currentSentence;
    /**
     * Set when the matched token starts with an upper-case letter so the options get capitalized
     * to match, and reset at the start of each question.
     */
    private boolean targetCapitalized;
    private TextView userAnswerView; // displayed only if your answer is wrong

    @Override
    protected void initLayout()
    {
        // sentenceWords is created here because showNextQuestion calls clear on it before the
        // first sentence is split.
        setContentView(R.layout.activity_test_context);
        sentenceWords = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Intent createTestIntent()
    {
        return new Intent(TestContextActivity.this, TestContextActivity.class);
    }

    @Override
    protected void findViews()
    {
        tipButton = (ImageView) findViewById(R.id.tip_button);
        wordFlashcardButton = (ImageView) findViewById(R.id.word_flashcard_button);
        playSoundButton = (ImageButton) findViewById(R.id.play_sound_button);
        questionText = (TextView) findViewById(R.id.question);
        userAnswerView = (TextView) findViewById(R.id.user_answer); // for context-driven tests
        answerButtonsArea = (LinearLayout) findViewById(R.id.answer_buttons_area);
        rightAnswerText = (TextView) findViewById(R.id.right_answer);
        yourAnswerText = (TextView) findViewById(R.id.your_answer);
        currentScoreText = (TextView) findViewById(R.id.currentScore);
        thisScoreText = (TextView) findViewById(R.id.thisScore);
        thisScoreWidget = (RelativeLayout) findViewById(R.id.thisScoreWidget);
        greatText = (TextView) findViewById(R.id.great_text);
        greatArea = (RelativeLayout) findViewById(R.id.great_area);
        conditionText = (TextView) findViewById(R.id.condition);
        testContinueButton = (Button) findViewById(R.id.test_continue_button);
        answerButton1 = (Button) findViewById(R.id.answer_1);
        answerButton2 = (Button) findViewById(R.id.answer_2);
        answerButton3 = (Button) findViewById(R.id.answer_3);
        answerButton4 = (Button) findViewById(R.id.answer_4);
    }

    // creates sentence with the given answer in place of the target word
    private String buildSentence(ArrayList<String> list, String answer)
    {
        // Every token, the last included, is followed by a space, so the result ends with one.
        // Only the token at targetIndex is swapped, so later text shifts when the answer's length
        // differs from the word.
        String newSentence = "";
        for (int i=0; i<list.size(); i++) {
            if (i==targetIndex) {
                newSentence += answer + " ";
            }
            else {
                newSentence += list.get(i) + " ";
            }
        }
        return newSentence;
    }

    /**
     * Splits on single spaces only, so repeated spaces yield empty tokens, which never match a
     * non-empty word. Returns a new list and updates the target fields as a side effect.
     */
    private ArrayList<String> splitAndMarkTarget(String sentence)
    {
        ArrayList<String> tempSentenceWords = new ArrayList<>(Arrays.asList(sentence.split(" ")));

        int charOffset = 0; // character offset of the current word
        String targetWordOrigin = currentWord.getWord(); // word that must be in sentence
        for (int i=0; i<tempSentenceWords.size(); i++) {
            // This is a case-insensitive prefix match, so "Runs" matches "run" and "start" does
            // not match "art". If several tokens match, the last one overwrites the target fields.
            if(tempSentenceWords.get(i).toLowerCase().startsWith(targetWordOrigin.toLowerCase())) {
                // A trailing non-letter is split into its own token so the answer replaces just
                // the word: "run." becomes "run" and ".", and the rebuilt sentence reads "run ."
                // with a space before the punctuation.
                char last = tempSentenceWords.get(i).charAt(tempSentenceWords.get(i).length() - 1);
                if (!Character.isLetter(last)) {
                    tempSentenceWords.add(i + 1, "" + tempSentenceWords.get(i).charAt(tempSentenceWords.get(i).length() - 1));
                    tempSentenceWords.set(i, tempSentenceWords.get(i).substring(0, tempSentenceWords.get(i).length() - 1));
                }
                targetWord = tempSentenceWords.get(i);
                // Checked on the first code point after punctuation is stripped, so "Running" at a
                // sentence start sets the flag.
                if (Character.isUpperCase(targetWord.codePointAt(0))) {
                    targetCapitalized = true;
                }
                targetIndex = i;
                targetFound = true;
                targetStart = charOffset;
                targetEnd = charOffset + targetWord.length();
            }
            // Uses the token length after any split, and the inserted punctuation token is visited
            // next with its own space, keeping offsets aligned with buildSentence.
            charOffset += tempSentenceWords.get(i).length() + 1;
        }

        return tempSentenceWords;
    }

    @Override
    protected void setAnswerOptions(String string1, String string2, String string3, String string4) {
        // Every option gets an upper-case first letter to fit the sentence start, and an option
        // already capitalized, such as the target itself, is unchanged.
        if (targetCapitalized) {
            string1 = Character.toUpperCase(string1.charAt(0)) + string1.substring(1);
            string2 = Character.toUpperCase(string2.charAt(0)) + string2.substring(1);
            string3 = Character.toUpperCase(string3.charAt(0)) + string3.substring(1);
            string4 = Character.toUpperCase(string4.charAt(0)) + string4.substring(1);
        }

        super.setAnswerOptions(string1, string2, string3, string4);
    }

    private void highlightAnswer(TextView textView, String answer, boolean corr)
    {
        // Rebuilds the whole sentence with the given answer in place, then styles only the
        // answer's characters starting at targetStart.
        String highlightedSentence = buildSentence(sentenceWords, answer);
        SpannableString spanString = new SpannableString(highlightedSentence);
        RelativeSizeSpan bigSize = new RelativeSizeSpan(1.10f);
        spanString.setSpan(bigSize, targetStart, (targetStart + answer.length()), 0);
        // For the correct answer the colour ends at targetEnd, which equals targetStart plus the
        // target's length, the same end as the size span. For a wrong answer the range follows the
        // wrong word's own length.
        if (corr) {
            ForegroundColorSpan color = new ForegroundColorSpan(getResources().getColor(R.color.firstMAIN));
            spanString.setSpan(color, targetStart, targetEnd, 0);
        }
        else {
            ForegroundColorSpan color = new ForegroundColorSpan(getResources().getColor(R.color.redMAIN));
            spanString.setSpan(color, targetStart, (targetStart + answer.length()), 0);
            StrikethroughSpan crossSpan = new StrikethroughSpan();
            spanString.setSpan(crossSpan, targetStart, (targetStart + answer.length()), 0);
        }
        textView.setText(spanString);
    }

    @Override
    protected void showNextQuestion()
    {
        targetStart = 0;
        targetEnd = 0;  // reset highlighting
        targetCapitalized = false;

        answerButtonsArea.setVisibility(View.VISIBLE);
        userAnswerView.setVisibility(View.GONE);  // hide user answer text view
        rightAnswerText.setVisibility(View.GONE); // hide right answer text view
        playSoundButton.setVisibility(View.INVISIBLE);  // hide sound button
        conditionText.setText(getResources().getString(R.string.complete_sentence_above));
        setContinueButton(false, true);
        // questionIndex is advanced by checkAnswer or by the skip path below.
        currentWord = words.get(questionIndex);

        try {
            // Records the current question index for bug reports, and any failure is only printed
            // so the question still shows.
            BugReportInfo.load(TestContextActivity.this);
            BugReportInfo.progress.setWordIndex(questionIndex);
            BugReportInfo.save(TestContextActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        targetFound = false;
        attemptCount = 0;
        do {
            sentenceWords.clear();
            currentSentence = currentWord.pickRandomExample();
            sentenceWords = splitAndMarkTarget(currentSentence);
            attemptCount++;
            // Gives up after three draws per example if no token ever matched, e.g. after 6 draws
            // for 2 examples. Empty expected and user answers keep both lists aligned with the
            // questions, and the index moves on without a question being shown.
            if (attemptCount >= (currentWord.getExamples().length * 3) && !targetFound) {
                expectedAnswers.add(""); // to skip this question
                userAnswers.add(""); // to skip this question
                // in case there are no target word in the list of sentences
                Toast.makeText(TestContextActivity.this, "There is something wrong with this question.", Toast.LENGTH_SHORT).show();
                onQuestionFinished(++questionIndex);
                return;
            }
        } while(!targetFound);

        // The blank takes the target token's place while the rest keeps the tokenization used for
        // the highlight offsets.
        showQuestionText(buildSentence(sentenceWords, " __________ ")); // remove word and fill with line
        showQuestionNumber(questionIndex+1);

        // adding word options
        String answer2, answer3, answer4;
        do {
            // Indexes run from 0 to the session's word count minus one. The loop redraws until the
            // three distractors differ from each other, from the word as it appears and from its
            // base form, so it needs at least three distinct other words to end.
            answer2 = words.get((int) (Math.random() * testSession.getWordIndexes().size())).getWord();
            answer3 = words.get((int) (Math.random() * testSession.getWordIndexes().size())).getWord();
            answer4 = words.get((int) (Math.random() * testSession.getWordIndexes().size())).getWord();
        } while (answer2.equals(answer3) || answer2.equals(answer4) || answer3.equals(answer4)
                || targetWord.equals(answer2) || targetWord.equals(answer3) || targetWord.equals(answer4)
                || currentWord.getWord().equals(answer2) || currentWord.getWord().equals(answer3) || currentWord.getWord().equals(answer4));
        // The correct answer is passed first, and expectedAnswers receives it right after, and
        // checkAnswer reads that last entry.
        setAnswerOptions(targetWord, answer2, answer3, answer4);
        expectedAnswers.add(targetWord);

        // The completed sentence is prepared now but stays hidden until checkAnswer makes it
        // visible.
        highlightAnswer(rightAnswerText, targetWord, true);

        loadWordSound();

        // The timer starts only after the options are set, and timeLeft feeds the score for a
        // right answer.
        isTimerRunning = true;
        startTimer();
        showAnswerButtons();
    }

    /**
     * Triggered by long-pressing the right-answer view registered in checkAnswer. Instead of
     * building a menu it copies that view's text to the clipboard, vibrates for 50 ms and shows a
     * toast.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        VibrationHelper.vibrate(this, 50L);
        TextView textLong = (TextView) v;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setText(textLong.getText());
        }
        Toast.makeText(TestContextActivity.this, getResources().getString(R.string.copy_text), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void checkAnswer(String answerUser, boolean check)
    {
        answerButtonsArea.setVisibility(View.INVISIBLE);
        questionText.setVisibility(View.GONE);
        // This is the same view as userAnswerView, since both use R.id.user_answer.
        TextView answerView = (TextView) findViewById(R.id.user_answer);

        rightAnswerText.setVisibility(View.VISIBLE);
        // Exact, case-sensitive comparison against the entry showNextQuestion added for this
        // question.
        if (!answerUser.equals(expectedAnswers.get(expectedAnswers.size()-1))) {
            highlightAnswer(answerView, answerUser, false); // for context test
            answerView.setVisibility(View.VISIBLE);
            VibrationHelper.vibrate(this, 150L);
            answerView.setTextSize(20);
            AutofitHelper.create(answerView).setMaxTextSize(20);
            // The wrong sentence appears struck through in red, the streak resets and mistakes
            // grows.
            streak = 0;
            mistakes++;
        }
        else {
            answerView.setVisibility(View.GONE);

            playSound(successSoundId);

            float wordLevelMultiplier = getWordLevelMultiplier(currentWord);
            // Rounded to whole tens: multiplier 1.5, timeLeft 20 and difficultyFactor 1 give 3.0,
            // rounded to 3, times 10 makes 30 points.
            float scoreFloat = wordLevelMultiplier * timeLeft * difficultyFactor / 10.0F;
            int scoreInt = (int) Math.round((double) scoreFloat) * 10;

            score += scoreInt;
            currentScoreText.setText("" + score);
            thisScoreText.setText("+" + scoreInt);

            AutofitHelper.create(currentScoreText).setMaxTextSize(16);
            AutofitHelper.create(thisScoreText).setMaxTextSize(16);

            animateScoreHidden();

            correctCount++;
            streak++;

            showGreatMessage();
        }

        // When check is false the user's sentence is hidden even after a wrong answer.
        if (!check) {  // for context test
            answerView.setVisibility(View.GONE);
        }

        rightAnswerText.setTextSize(20);
        AutofitHelper.create(rightAnswerText).setMaxTextSize(20);

        // Enables the long-press copy in onCreateContextMenu for the completed sentence.
        registerForContextMenu(rightAnswerText);

        playSoundButton.setVisibility(View.VISIBLE);
        playSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playWordSound();
            }
        });

        // auto play sound
        if (AppSettings.settings.isAutoplay(this)) {
            // Autoplay waits 300 ms through delayHandler before playing the word sound.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playWordSound();
                }
            }, 300L);
        }

        // Advanced here so the next showNextQuestion reads the following word.
        questionIndex++;
        setContinueButton(true, false);
    }

}
