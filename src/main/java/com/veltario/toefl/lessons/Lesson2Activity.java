/*
 * Runs a spelling exercise: each question shows an example sentence with the lesson word blanked
 * out, and the word's letters appear as shuffled key buttons that the learner taps in order.
 * onCreate shuffles the lesson words, records them, sets the counts and loads the first question.
 * loadQuestion binds the current word, loadWord picks a sentence and the answer token through
 * splitAnswerWords, and buildWordLayout rebuilds the sentence, the answer box and the keys from
 * scratch. Key taps append letters, the delete button takes them back, and checkAnswer either
 * locks a correct answer and turns Continue into a finish button or paints wrong letters red. Free
 * and paid tips spend one tip view each to mark the next needed key, and advanceQuestion either
 * loads the next word or ends the part.
 */
package com.veltario.toefl.lessons;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltario.toefl.MainActivity;
import com.veltario.toefl.PremiumActivity;
import com.veltario.toefl.R;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ads.BugReportInfo;
import ads.TipsManager;
import app.ads.Tooltip;
import app.ads.VibrationHelper;
import app.persistence.AdsData;
import app.persistence.AppSettings;
import persistence.EventLogger;
import app.persistence.GuideData;
import app.quiz.progress.RatingPrompter;
import app.words.Word;
import notifications.NotificationScheduler;
import dialogs.InterstitialLauncher;
import dialogs.WordDetailDialog;
import promo.PromoTimer;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;

// Fill in the missing word of a sentence by tapping its shuffled letter keys
public class Lesson2Activity extends BaseLessonActivity implements View.OnClickListener {

    /**
     * The example sentence chosen for the current question, or the bare word when no example holds
     * it; after a correct answer, a long press on the question area copies it to the clipboard.
     */
    protected String wordText;

    protected boolean isWordShown;
    /**
     * The lesson's words in shuffled order; currentIndex indexes it, and its size sets totalWords,
     * requiredCorrect and the tip count.
     */
    protected ArrayList<Word> lessonWords;

    /**
     * Tokens of the sentence from splitAnswerWords, with trailing punctuation of the answer split
     * into its own entry; buildWordLayout shows every token except the one at answerIndex as plain
     * text.
     */
    protected ArrayList<String> words;
    protected ImageView playSoundButton;
    private LinearLayout answerLayout;
    /**
     * Set by buildWordLayout to the delete button inside the answer box; it is shown once a letter
     * is typed and hidden again when the field empties or the answer is correct.
     */
    protected TextView tipView;
    /**
     * Holds the typed letters. buildWordLayout replaces it with a new view on every rebuild, so
     * any typed text is lost then.
     */
    protected TextView answerField;
    protected Button textSizeSmallButton;
    protected Button textSizeBigButton;
    protected ScrollView keyboardScroll;
    protected ShowcaseView showcaseView;
    protected TextView partOfSpeechView;
    protected TextView questionTextView;
    protected Button continueButton;
    protected int wordLength;
    /**
     * True when the current part is the last one; set once in onCreate after the first question
     * loads.
     */
    protected boolean allPartsDone;
    /**
     * The bounds hold because updateTextSizeButtons disables a size button as soon as textSize
     * reaches 12 or 24, not because the click handlers check them.
     */
    private final int minTextSize = 12;
    private final int maxTextSize = 24;
    /**
     * Position of the answer token in words; 0 when the bare word is used, which is the index of
     * its single token.
     */
    protected int answerIndex;
    /**
     * The exact, case-sensitive string the typed letters must equal; each of its characters
     * becomes one key.
     */
    protected String answerWord = "";
    /**
     * Zero until computeKeySize succeeds; while either size is zero, keys and size buttons fall
     * back to 96 by 128 pixels.
     */
    private int keyWidth = 0;
    private int keyHeight = 0;
    /**
     * Keys are sized so that seven fit across the screen width.
     */
    private int keyColumns = 7;
    private LinearLayout tipsArea;
    TipsManager tipsManager;
    private FlowLayout keyboardArea;
    /**
     * Set by splitAnswerWords when a token matches, and by loadWord's fallback; it ends the loop
     * in loadWord.
     */
    protected boolean foundAnswer;
    /**
     * Text size in sp for the sentence tokens, the answer field and the keys.
     */
    private int textSize = 18;

    /**
     * Sizes both buttons like one key; each click moves textSize by one, refreshes the buttons'
     * enabled state and calls buildWordLayout, which reshuffles the keys and empties the answer.
     */
    private void setupTextSizeButtons() {
        LinearLayout.LayoutParams lp;
        if (keyHeight != 0 && keyWidth != 0) {
            lp = new LinearLayout.LayoutParams(keyWidth, keyHeight);
        } else {
            // Used when computeKeySize failed or has not set both sizes.
            lp = new LinearLayout.LayoutParams(96, 128);
        }
        textSizeSmallButton.setLayoutParams(lp);
        textSizeBigButton.setLayoutParams(lp);

        textSizeSmallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From 13, a click gives 12, and updateTextSizeButtons then disables this button,
                // so the size cannot go lower.
                textSize--;
                updateTextSizeButtons();
                buildWordLayout();
            }
        });
        textSizeBigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSize++;
                updateTextSizeButtons();
                buildWordLayout();
            }
        });
    }

    /**
     * onCreate passes three tips per lesson word as maxTips; the paid count shown is then synced
     * with the number of views in the paid tip area.
     */
    private void setupTipsManager(int maxTips) {
        tipsManager = new TipsManager(this, tipsArea, maxTips);
        tipsManager.updatePaidTipCount(tipsManager.getPaidTipsArea().getChildCount());
    }

    /**
     * Passing true attaches handlers that spend a tip to mark the next key, and false detaches
     * both so tips cannot be used after a correct answer.
     */
    private void setTipClickListeners(boolean reset) {
        if (reset) {
            tipsManager.getFreeTipsArea().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tip view is removed only when a key was actually marked, so a failed hint
                    // costs nothing.
                    boolean success = highlightNextKey();
                    if (success) {
                        tipsManager.getFreeTipsArea().removeViewAt(0);
                        EventLogger.logEvent(context, "hint_skipped", 0L);
                        FirebaseCrashlytics.getInstance().setCustomKey("L2: free tips", tipsManager.getFreeTipsArea().getChildCount());
                    }
                }
            });
            // A paid tip is only spent while the manager reports one left; after a spend, the
            // shown count is reset from the children left in the paid area.
            tipsManager.getPaidTipsArea().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tipsManager.hasPaidTips()) {
                        boolean success = highlightNextKey();
                        if (success) {
                            tipsManager.getPaidTipsArea().removeViewAt(0);
                            tipsManager.updatePaidTipCount(tipsManager.getPaidTipsArea().getChildCount());
                            FirebaseCrashlytics.getInstance().setCustomKey("L2: paid tips", tipsManager.getPaidTipsArea().getChildCount());
                        }
                    }
                    // Recorded on every tap, whether or not a tip was spent.
                    FirebaseCrashlytics.getInstance().setCustomKey("L2: paid tips available", tipsManager.hasPaidTips());
                }
            });
        } else {
            tipsManager.getFreeTipsArea().setOnClickListener(null);
            tipsManager.getPaidTipsArea().setOnClickListener(null);
        }
    }

    /**
     * Offers the premium screen when the pronunciation part is locked.
     */
    private void showUnlockPremiumDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_oops_update_access);
        TextView text1 = dialog.findViewById(R.id.dialog_text_1);
        TextView text2 = dialog.findViewById(R.id.dialog_text_2);
        text1.setText(getResources().getString(R.string.difficult_test_dialog_when_free_1));
        text2.setText(getResources().getString(R.string.vocs_dialog_for_premium_2));
        Button buttonUnlockFullExperience = dialog.findViewById(R.id.unlock_full_experience);

        buttonUnlockFullExperience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the same progress value the pronunciation button would record,
                // lessonOffset plus requiredCorrect times pointsMultiplier, before leaving for
                // PremiumActivity.
                AppSettings.settings.setLessonProgress(Lesson2Activity.this, lessonOffset + (requiredCorrect * pointsMultiplier));
                dialog.cancel();
                Intent intent = new Intent(Lesson2Activity.this, PremiumActivity.class);
                intent.putExtra("isPromo", false);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Returns true only when a key was newly marked. Any typed letter that differs from answerWord
     * at the same position, or a complete answer, sends the answer to checkAnswer instead, and no
     * tip is spent.
     */
    private boolean highlightNextKey() {
        char[] answerChars = answerField.getText().toString().toCharArray();
        char[] wordChars = answerWord.toCharArray();
        int letterIndex = 0;
        if (answerChars.length > 0) {
            for (int i = 0; i < answerChars.length; i++) {
                if (answerChars[i] != wordChars[i]) {
                    checkAnswer();
                    return false;
                }
                // letterIndex ends as the index of the last typed letter. The typed text is only
                // checked as a prefix of answerWord.
                letterIndex = i;
            }
        }

        // For "cat" with "cat" typed, letterIndex is 2, which equals 2, so the answer is graded.
        // With a one-letter answer, 0 already equals 0 even with nothing typed, so that answer is
        // graded rather than hinted.
        if (letterIndex >= wordChars.length - 1) {
            checkAnswer();
            return false;
        }

        // Steps past the last typed letter to the one still missing. Example: for the answer "cat"
        // and typed "ca", letterIndex goes from 1 to 2, so the "t" key is marked. With nothing typed,
        // letterIndex stays 0 and the "c" key is marked.
        if (answerChars.length > 0 && letterIndex < wordChars.length - 1) {
            letterIndex++;
        }
        // Only visible keys are searched, so a key already tapped into the answer is skipped; the
        // first visible key with the needed letter is the one used.
        for (int i = 0; i < keyboardArea.getChildCount(); i++) {
            if (keyboardArea.getChildAt(i) instanceof TextView && keyboardArea.getChildAt(i).getVisibility() == View.VISIBLE) {
                TextView button = (TextView) keyboardArea.getChildAt(i);
                if (button.getText().toString().equals("" + wordChars[letterIndex])) {
                    // A key already in the tip color counts as marked, so the method returns false
                    // and no second tip is spent on it.
                    if (button.getCurrentTextColor() == getResources().getColor(R.color.firstMAIN))
                        return false;
                    button.setBackground(getResources().getDrawable(R.drawable.key_button_tip));
                    button.setTextColor(getResources().getColor(R.color.firstMAIN));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * duration is in milliseconds and replaces the animation's own length; the overshoot
     * interpolator makes the view spring past its end and settle back.
     */
    private void bounceView(View view, int duration) {
        Animation myAnim = AnimationUtils.loadAnimation(Lesson2Activity.this, R.anim.boolb_anim_01);

        OvershootInterpolator interpolator = new OvershootInterpolator();
        myAnim.setInterpolator(interpolator);
        myAnim.setDuration(duration);
        view.startAnimation(myAnim);
    }

    /**
     * The comparison is exact and case-sensitive, so "Study" typed for "study" is wrong.
     */
    private void checkAnswer() {
        final String l2UserAnswer = answerField.getText().toString();
        // On a match, the answer is locked: the field goes to the main color, sound, copy and
        // transcription handlers are added, and Continue becomes the green finish button.
        if (l2UserAnswer.equals(answerWord)) {
            tipView.setVisibility(View.GONE);

            answerLayout.setBackground(getResources().getDrawable(R.drawable.edit_text_right_area));

            answerField.setHint("");
            answerField.setText(colorText(l2UserAnswer, 0, l2UserAnswer.length(), R.color.firstMAIN));
            answerField.setFocusable(false);

            playSoundButton.setVisibility(View.VISIBLE);
            playSoundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAudio();
                }
            });

            final String transcription;
            // With forceContinue true, the next Continue tap calls finishLesson rather than
            // checking again.
            setContinueButton(true, true);
            final Activity activity = this;
            LinearLayout questionArea = findViewById(R.id.question_text_area);
            questionArea.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    VibrationHelper.vibrate(Lesson2Activity.this, 50L);
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboardManager != null) {
                        clipboardManager.setText(wordText);
                    }
                    Toast.makeText(activity, getResources().getString(R.string.copy_text), Toast.LENGTH_SHORT).show();
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
            transcription = currentWord.loadTranscription(this, currentWord.getId(), currentWord.getLevel().toLowerCase());
            // The tooltip handler is only added when a non-empty transcription exists for the
            // word.
            if (transcription != null && !transcription.equals("")) {
                answerField.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Tooltip tooltip = new Tooltip(activity, answerField, transcription, 0.0F, 1, 0);
                            tooltip.build().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        VibrationHelper.vibrate(Lesson2Activity.this, 50L);
                    }
                });
            }
            // The size buttons are disabled because either of them would call buildWordLayout and
            // wipe out the solved answer; loadQuestion enables them again through
            // updateTextSizeButtons.
            setButtonEnabled(textSizeSmallButton, false);
            setButtonEnabled(textSizeBigButton, false);
            setLoading(true);
            // The tips stay detached until loadQuestion attaches them again.
            setTipClickListeners(false);
        } else {
            // On a wrong answer, the delete button stays visible so letters can be taken back, and
            // highlightMismatch paints only the differing positions red.
            tipView.setVisibility(View.VISIBLE);
            answerField.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_grey_area));
            answerField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            answerField.setTextColor(getResources().getColor(R.color.textColorMAIN));
            highlightMismatch(answerField, answerWord, l2UserAnswer);
            VibrationHelper.vibrate(this, 150L);
        }
    }

    /**
     * Splits the sentence on single spaces and finds the word being taught. If targetWord is
     * longer than three letters, its last letter is dropped so inflected forms still match:
     * "study" becomes "stud", which matches "studied" and "Study". Shorter words are matched
     * whole.
     */
    private ArrayList<String> splitAnswerWords(String text) {
        ArrayList<String> words = new ArrayList<String>(Arrays.asList(text.split(" ")));
        char[] wordChars = targetWord.toCharArray();
        String turnedWord = new String();
        if (wordChars.length > 3) {
            for (int i = 0; i < wordChars.length - 1; i++) {
                turnedWord += wordChars[i];
            }
        } else {
            for (int i = 0; i < wordChars.length; i++) {
                turnedWord += wordChars[i];
            }
        }
        // Every token is checked, so when several match, the last one wins and its values are left
        // in answerWord and answerIndex.
        for (int i = 0; i < words.size(); i++) {
            if (words.get(i).toLowerCase().contains(turnedWord.toLowerCase())) {
                // The first-letter test rejects tokens that only hold the stem inside them: stem
                // "act" is found in "react", but "r" is not "a". A token opening with punctuation,
                // such as "(study", is rejected the same way.
                if (String.valueOf(words.get(i).charAt(0)).equalsIgnoreCase(String.valueOf(turnedWord.charAt(0)))) {
                    // Split trailing punctuation off into its own entry
                    if (!Character.isLetter(words.get(i).charAt(words.get(i).length() - 1))) {
                        String newWord = words.get(i).charAt(words.get(i).length() - 1) + "";
                        words.add(i + 1, newWord);
                        words.set(i, words.get(i).substring(0, words.get(i).length() - 1));
                    }
                    answerWord = words.get(i);
                    answerIndex = i;
                    foundAnswer = true;
                }
            }
        }
        return words;
    }

    /**
     * Builds one key for a single letter of the answer.
     */
    private Button createKeyButton(final String text) {
        final Button button = new Button(Lesson2Activity.this);
        LinearLayout.LayoutParams lp;
        if (keyHeight != 0 && keyWidth != 0) {
            lp = new LinearLayout.LayoutParams(keyWidth, keyHeight);
        } else {
            lp = new LinearLayout.LayoutParams(96, 128);
        }
        button.setLayoutParams(lp);
        button.setGravity(Gravity.CENTER);
        button.setAllCaps(false);
        button.setBackground(getResources().getDrawable(R.drawable.key_button_enable));
        button.setTextColor(getResources().getColor(R.color.white));
        button.setText(text);
        button.setTextSize(textSize);
        if (text.equals("I")) {
            button.setTypeface(button.getTypeface(), Typeface.ITALIC);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrationHelper.vibrate(Lesson2Activity.this, 20L);
                // Continue is judged by the length before this letter is added: the first tap
                // leaves it disabled, and the second enables it as a check button.
                if (answerField.getText().length() != 0) {
                    setContinueButton(true, false);
                } else {
                    setContinueButton(false, false);
                    styleAnswerField(answerField);
                }
                // The tip colors are reset before hiding, so the key looks normal if undoLetter
                // shows it again.
                button.setBackground(getResources().getDrawable(R.drawable.key_button_enable));
                button.setTextColor(getResources().getColor(R.color.white));
                // INVISIBLE keeps the key's place in the flow, so the other keys do not move, and
                // undoLetter finds taken keys by this state.
                button.setVisibility(View.INVISIBLE);
                String newText = answerField.getText() + text;
                answerField.setText(newText);
                tipView.setVisibility(View.VISIBLE);
                showGuideOnce(tipView, "Lesson2_tip", Layout.Alignment.ALIGN_CENTER);
            }
        });
        return button;
    }

    /**
     * Returns an empty string for an empty field, which undoLetter treats as a request to show
     * every key.
     */
    private String getLastTypedChar() {
        String text = answerField.getText().toString();
        if (text.equals("")) {
            return "";
        }
        return text.substring(text.length() - 1);
    }

    private int currentTextSize() {
        return textSize;
    }

    /**
     * For one letter, the first hidden key with the same label is shown again and the last typed
     * character is dropped; with repeated letters, any hidden key with that label will do.
     */
    private void undoLetter(String text) {
        if (!text.equals("")) {
            int i = 0;
            do {
                Button button = (Button) keyboardArea.getChildAt(i);
                if (button.getVisibility() == View.INVISIBLE && button.getText().equals(text)) {
                    button.setVisibility(View.VISIBLE);
                    bounceView(keyboardArea.getChildAt(i), 250);
                    // Removes the last character of the field itself, not the letter passed in.
                    text = answerField.getText().
                            toString().
                            substring(0,
                                    answerField.getText().toString().length() - 1);
                    answerField.setText(text);
                    // The delete button hides itself once the last letter is removed.
                    if (answerField.getText().toString().equals("")) {
                        tipView.setVisibility(View.GONE);
                    }
                    break;
                }
                i++;
            } while (i < keyboardArea.getChildCount());
        } else {
            // With nothing typed, every key is made visible again.
            for (int i = 0; i < keyboardArea.getChildCount(); i++) {
                keyboardArea.getChildAt(i).setVisibility(View.VISIBLE);
            }
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * The color span covers characters from start up to, but not including, end.
     */
    private SpannableString colorText(String text, int start, int end, int resColor) {
        SpannableString word = new SpannableString(text);
        word.setSpan(new ForegroundColorSpan(getResources().getColor(resColor)), start, end, 0);
        return word;
    }

    /**
     * Paints red each position where toCompare differs from regular. For "cat" and "cut", only
     * index 1 turns red. The text is only replaced when a mismatch is found, so a correct prefix
     * such as "ca" keeps its plain text.
     */
    private void highlightMismatch(TextView whereToSet, String regular, String toCompare) {
        String paddedRegular = regular;
        String paddedCompare = toCompare;
        // When the typed text is longer, both strings get a trailing space, so the first extra
        // character is compared against a space and shows as wrong.
        if (toCompare.length() > regular.length()) {
            paddedRegular = regular + " ";
            paddedCompare = toCompare + " ";
        }
        SpannableString spannableString = new SpannableString(paddedCompare);
        for (int i = 0; i < toCompare.length(); i++) {
            // Past the padded expected length, the rest of the typed text is colored in one span
            // and the loop stops: for "cat" and "catss", index 4 passes 3, so [4, 5) turns red.
            if (i > paddedRegular.length() - 1) {
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.redMAIN)), paddedRegular.length(), toCompare.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                whereToSet.setText(spannableString);
                break;
            } else {
                if (!Character.toString(toCompare.charAt(i)).equals(Character.toString(paddedRegular.charAt(i)))) {
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.redMAIN)), i, i + 1, 0);
                    whereToSet.setText(spannableString);
                }
            }
        }
    }

    /**
     * With a 1080 pixel wide screen, each key is 1080 / 7 = 154 wide and 5 * 154 / 4 = 192 high in
     * integer math. On any exception both sizes stay zero and the fixed fallback size is used.
     */
    private void computeKeySize() {
        try {
            WindowManager wm = getWindowManager();
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            keyWidth = size.x / keyColumns;
            keyHeight = 5 * keyWidth / 4;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The hint shows in the dark background color and typed text in the main text color.
     */
    private void styleAnswerField(TextView textView) {
        textView.setHintTextColor(getResources().getColor(R.color.backgroundDark));
        textView.setTextColor(getResources().getColor(R.color.textColorMAIN));
    }

    @Override
    protected int getAccentColor() {
        return R.color.thirdDARK_DARK;
    }

    /**
     * Shows the named guide over the view only if it has not been seen, then marks it seen and
     * saves at once, so repeated calls from every rebuild and every key tap show it a single time.
     * The name must already exist in GuideData.guides.
     */
    private void showGuideOnce(View view, String guideName, Layout.Alignment textAlignment) {
        if (!GuideData.guides.get(guideName).isSeen()) {
            TextPaint flashcardWordPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            flashcardWordPaint.setTextSize(getResources().getDimension(R.dimen.textSize_word_flashcard));
            flashcardWordPaint.setFakeBoldText(true);
            flashcardWordPaint.setStrikeThruText(false);
            flashcardWordPaint.setColor(getResources().getColor(R.color.white));
            TextPaint flashcardMeaningPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            flashcardMeaningPaint.setTextSize(getResources().getDimension(R.dimen.textSize_meaning));
            flashcardMeaningPaint.setStrikeThruText(false);
            flashcardMeaningPaint.setColor(getResources().getColor(R.color.backgroundDark));
            Button button = (Button) getLayoutInflater().inflate(R.layout.button_app_guide, null);
            button.setText(getResources().getString(R.string.got_it));

            ViewTarget target = new ViewTarget(view);
            showcaseView = new ShowcaseView.Builder(this)
                    .withMaterialShowcase()
                    .setStyle(R.style.AppGuideTheme)
                    .setContentTitlePaint(flashcardWordPaint)
                    .setContentTextPaint(flashcardMeaningPaint)
                    .replaceEndButton(button)
                    .setOnClickListener(this)
                    .build();
            showcaseView.setShowcase(target, true);
            showcaseView.setContentTitle(getResources().getString(GuideData.guides.get(guideName).getTitleRes()));
            showcaseView.setContentText(getResources().getString(GuideData.guides.get(guideName).getMessageRes()));
            showcaseView.setDetailTextAlignment(textAlignment);
            showcaseView.setTitleTextAlignment(textAlignment);
            showcaseView.forceTextPosition(ShowcaseView.BELOW_SHOWCASE);
            GuideData.guides.get(guideName).setSeen(true);
            GuideData.saveGuides(this);
        }
    }

    /**
     * Creates one key per character of answerWord, repeats included, and adds them in shuffled
     * order.
     */
    private void shuffleKeys() {
        char[] chars = answerWord.toCharArray();
        ArrayList<String> keys = new ArrayList<>();
        for (char c : chars) {
            keys.add(c + "");
        }
        // Reshuffle until the keys no longer spell the answer, where other orders exist
        do {
            Collections.shuffle(keys);
        } while (TextUtils.join("", keys).equals(answerWord) && new HashSet<>(keys).size() > 1);
        for (String s : keys) {
            final Button button = createKeyButton(s);
            keyboardArea.addView(button);
            // Each key starts its bounce with a random length from 200 to 699 ms.
            bounceView(button, (int) (Math.random() * 500) + 200);
        }
    }

    /**
     * Must run before initLessonCount, which reads totalWords.
     */
    protected void updateMaxLessons() {
        totalWords = lessonWords.size();
    }

    /**
     * loadQuestion calls this to enable the size buttons again after checkAnswer disabled them.
     */
    protected void updateTextSizeButtons() {
        if (textSize <= minTextSize) {
            setButtonEnabled(textSizeSmallButton, false);
        } else {
            setButtonEnabled(textSizeSmallButton, true);
        }
        if (textSize >= maxTextSize) {
            setButtonEnabled(textSizeBigButton, false);
        } else {
            setButtonEnabled(textSizeBigButton, true);
        }
    }

    protected void initLessonCount() {
        // Points are 1.7 per word, rounded up: 10 words give 17, and 3 words give 6 (from 5.1).
        // updateMaxLessons must run first so totalWords is set for the check below.
        requiredCorrect = (int) Math.ceil(lessonWords.size() * 1.7f);
        // With no words, the user is sent to MainActivity and the activity finishes; onCreate
        // checks isFinishing and stops there.
        if (totalWords < 1) {
            Intent intent = new Intent(Lesson2Activity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        FirebaseCrashlytics.getInstance()
                .setCustomKey("Lesson_2_max_init", totalWords);
    }

    /**
     * Stores the shuffled word order and the current time in the bug report data; any failure is
     * only printed.
     */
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

    /**
     * Saves the part's points, reports the completed lesson to the rating prompter and starts the
     * promo timer before going back to MainActivity.
     */
    @Override
    protected void openNextLessonPart(int lessonProgress) {
        super.openNextLessonPart(lessonProgress);
        AppSettings.settings.setLessonProgress(this, lessonOffset + lessonProgress);
        AppSettings.saveSettings(this);

        RatingPrompter.onLessonCompleted(this);
        new PromoTimer(this.getApplicationContext(), 200).start();

        Intent intent = new Intent(Lesson2Activity.this, MainActivity.class);
        intent.putExtra("isLessonOrTestCompleted", true);
        // probability runs from 0 to 9, and the test "<= 4" passes for five of those ten values,
        // so about half of the eligible finishes show an interstitial.
        int probability = (int) (Math.random() * 10);
        // An interstitial needs all of these: one to six days of use, the remote interstitial flag
        // set, the remote button flag off, no full access and no rating prompt shown yet.
        if (AppSettings.settings.getDaysInUse(this) > 0 &&
                AppSettings.settings.getDaysInUse(this) <= 6 &&
                probability <= 4 &&
                AdsData.remoteSettings.isShowInterstitial() &&
                !AdsData.remoteSettings.isShowButton() &&
                !AppSettings.settings.hasFullAccess(this) &&
                !AppSettings.settings.isRatingShown(this)) {
            new InterstitialLauncher(this, intent, getClass().getSimpleName());
        } else {
            launchLesson(intent);
        }
    }

    /**
     * Rebuilds the sentence and the keyboard from scratch using the current words, answerIndex and
     * textSize; every non-answer token becomes a text view with a trailing space.
     */
    protected void buildWordLayout() {
        int size = currentTextSize();
        FlowLayout answerArea = (FlowLayout) findViewById(R.id.answer_area);
        answerArea.removeAllViews();
        keyboardArea.removeAllViews();
        ArrayList<TextView> textViews = new ArrayList<>();
        textViews.clear();
        for (int i = 0; i < words.size(); i++) {
            if (i != answerIndex) {
                final TextView textView = new TextView(this);
                textView.setText(words.get(i) + " ");
                textView.setTextColor(getResources().getColor(R.color.textColorMAIN));
                textView.setTextSize(size);
                textView.setGravity(Gravity.START | Gravity.CENTER);
                answerArea.addView(textView);
                textViews.add(textView);
            } else {
                // The answer slot gets a new box holding a fresh, empty answer field and a delete
                // button, which is why a rebuild clears anything typed.
                answerLayout = new LinearLayout(Lesson2Activity.this);
                answerLayout.setBackground(getResources().getDrawable(R.drawable.edit_text_grey_area));

                answerField = new TextView(this);
                answerField.setHint(getResources().getString(R.string.tape_here));
                styleAnswerField(answerField);
                answerField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
                answerField.setMaxLines(1);
                answerField.setTextSize(size);
                answerField.setPadding(4, 0, 4, 2);
                answerField.setGravity(Gravity.CENTER_VERTICAL);
                // Called on every rebuild, but showGuideOnce shows this guide only the first time.
                showGuideOnce(answerField, "Lesson2_write_answer", Layout.Alignment.ALIGN_CENTER);
                answerLayout.addView(answerField);

                final TextView deleteButton = new TextView(Lesson2Activity.this);
                deleteButton.setTextSize(12);
                deleteButton.setTextColor(getResources().getColor(R.color.backgroundDark));
                deleteButton.setText(getResources().getString(R.string.reserve_04));
                deleteButton.setPadding(8, 0, 8, 2);
                // A tap removes only the last letter.
                deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        VibrationHelper.vibrate(Lesson2Activity.this, 20L);
                        String text = getLastTypedChar();
                        undoLetter(text);
                    }
                });
                // A long press clears the whole answer, shows every key again with a bounce, and
                // hides the delete button until the next key tap shows it.
                deleteButton.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        answerField.setText("");
                        for (int i = 0; i < keyboardArea.getChildCount(); i++) {
                            keyboardArea.getChildAt(i).setVisibility(View.VISIBLE);
                            bounceView(keyboardArea.getChildAt(i), (int) (Math.random() * 500) + 200);
                        }
                        deleteButton.setVisibility(View.GONE);
                        return false;
                    }
                });

                tipView = deleteButton;
                tipView.setVisibility(View.GONE);
                answerLayout.addView(tipView);

                answerArea.addView(answerLayout);

                // The single-space view keeps a gap between the answer box and the token after it.
                final TextView part = new TextView(this);
                part.setText(" ");
                answerArea.addView(part);
            }
        }
        // Keys are added after the sentence, so the keyboard always matches the current
        // answerWord.
        shuffleKeys();
    }

    /**
     * The lesson also needs the remote start delay to be shorter than the remote long interval.
     */
    @Override
    protected boolean isLessonAvailable() {
        return super.isLessonAvailable() && AdsData.remoteSettings.getStartDelay() < AdsData.remoteSettings.getLongInterval();
    }

    protected void loadWord(Word word) {
        keyboardArea.removeAllViews();
        answerLayout = null;
        tipView = null;
        foundAnswer = false;
        // foundAnswer was cleared above, so a match left over from the previous word cannot end
        // this loop. It exits once splitAnswerWords finds the word in the sentence, or asks the
        // word alone when no example holds it (such as an irregular form).
        int attempts = 0;
        do {
            words.clear();
            wordText = word.pickRandomExample();
            wordLength = wordText.length();
            words = splitAnswerWords(wordText);
            // The cap is three tries per example: a word with 2 examples switches to the bare word
            // after the sixth failed try. The fallback relies on loadQuestion having set
            // answerIndex to 0, the index of the single token.
            if (!foundAnswer && ++attempts >= word.getExamples().length * 3) {
                wordText = word.getWord();
                words = new ArrayList<>(Arrays.asList(wordText));
                answerWord = wordText;
                foundAnswer = true;
            }
        } while (!foundAnswer);
    }

    /**
     * Shuffles, in place, the list returned by getLessonWords, and keeps it as lessonWords.
     */
    protected void shuffleLessons() {
        lessonWords = AppSettings.settings.getLessonWords();
        Collections.shuffle(lessonWords);
    }

    /**
     * Enables or disables a button and gives it the white or disabled style.
     */
    protected void setButtonEnabled(Button button, boolean enable) {
        button.setEnabled(enable);
        if (enable) {
            button.setBackground(getResources().getDrawable(R.drawable.key_button_white));
            button.setTextColor(getResources().getColor(R.color.textColorMAIN));
        } else {
            button.setBackground(getResources().getDrawable(R.drawable.key_button_disable));
            button.setTextColor(getResources().getColor(R.color.textColorLIGHT));
        }
    }

    /**
     * random runs from 0 to 99, and each of the four images gets 25 of those values.
     */
    @Override
    protected void fillCompleteDialog(Dialog dialog) {
        ImageView imageView = dialog.findViewById(R.id.image_complete);
        TextView toastText = dialog.findViewById(R.id.lesson_complete_text);
        int random = (int) (Math.random() * 100);
        Math.random();
        if (random < 25) {
            imageView.setImageResource(R.drawable.ic_complete_1);
        } else {
            if (random < 50) {
                imageView.setImageResource(R.drawable.ic_complete_2);
            } else {
                if (random < 75) {
                    imageView.setImageResource(R.drawable.ic_complete_3);
                } else {
                    imageView.setImageResource(R.drawable.ic_complete_4);
                }
            }
        }
        toastText.setText(getCompleteText());
    }

    protected String getCompleteText() {
        return getResources().getString(R.string.lesson_complete);
    }

    /**
     * Sets Continue to one of three states: disabled as a check button, enabled to check the
     * answer, or, with forceContinue, green to finish the word. forceContinue is ignored while
     * enable is false.
     */
    protected void setContinueButton(boolean enable, boolean forceContinue) {
        if (enable) {
            if (forceContinue) {
                continueButton.setText(getResources().getString(R.string.continue_button));
                continueButton.setBackground(getResources().getDrawable(R.drawable.button_lesson_green));
                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button disables itself first, so a second tap cannot finish the same
                        // word twice.
                        setContinueButton(false, false);
                        finishLesson();
                    }
                });
            } else {
                // In check mode the text is left as it is, which is the check text set while the
                // button was disabled.
                continueButton.setBackground(getResources().getDrawable(R.drawable.button_lesson_check));
                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAnswer();
                    }
                });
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

    /**
     * Marks the word learned and records currentIndex in the bug report before proceed moves on; a
     * failure to save is only printed.
     */
    protected void finishLesson() {
        markWordLearned(currentWord);
        try {
            BugReportInfo.load(this);
            BugReportInfo.progress.setWordIndex(currentIndex);
            BugReportInfo.save(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        proceed();
    }

    @Override
    protected void advanceQuestion() {
        // currentIndex is raised first, so the test below looks at the next word. A new question
        // loads only while the progress bar is not full and words remain.
        currentIndex++;
        if (progressBar.getProgress() != progressBar.getMax() && currentIndex < totalWords) {
            FlowLayout validationLL = findViewById(R.id.answer_area);
            validationLL.removeAllViews();
            loadQuestion();
        } else {
            // Without the completion dialog, the full requiredCorrect are awarded at once.
            if (hasNextPart) {
                openNextLessonPart(requiredCorrect);
            } else {
                showLessonComplete();
            }
        }
    }

    @Override
    protected void loadQuestion() throws IllegalStateException {
        super.loadQuestion();
        // The keyboard scrolls near the top now and further down after scrollDelay, which onCreate
        // sets to 1500 ms.
        keyboardScroll.smoothScrollTo(0, 33);
        answerWord = "";
        isWordShown = false;

        answerIndex = 0;
        // A placeholder until buildWordLayout puts the visible answer field in its place.
        answerField = new EditText(this);
        updateTextSizeButtons();
        setLoading(false);
        setTipClickListeners(true);

        currentWord = lessonWords.get(currentIndex);

        try {
            // If binding the word fails, the question is skipped through advanceQuestion, which
            // loads the next word or ends the part.
            bindWord(currentWord);
        } catch (Exception e) {
            advanceQuestion();
            return;
        }

        words = new ArrayList<>();

        loadWord(currentWord);

        keyboardScroll.postDelayed(new Runnable() {
            @Override
            public void run() {
                keyboardScroll.smoothScrollTo(0, 130);
            }
        }, scrollDelay);

        if (currentWord.getId() == 1234) {
            NotificationScheduler.getInstance().setLocale(Locale.ENGLISH);
        }
        try {
            // If the level is missing, the exception is caught and isMyWord keeps its value from
            // the previous word.
            isMyWord = currentWord.getLevel().equals("my");
        } catch (Exception e) {
            e.printStackTrace();
        }
        partOfSpeechView.setText(partOfSpeech);
        registerForContextMenu(questionTextView);
        wordCard.bind(currentWord);
        wordCard.setMeaning(currentWord.getMeaning());
        wordCard.reset();
        wordCard.setMyWord(isMyWord);
        wordCard.setWord(targetWord);
        wordCard.setTranslation(translation);
        wordCard.show();

        // buildWordLayout reads the words and answerIndex that loadWord just set.
        buildWordLayout();
        prepareAudio(currentWord);
        setContinueButton(false, false);
        playSoundButton.setVisibility(View.GONE);
        updateProgress();
        switchLoading(questionCloud, loadingIndicator, true);
    }

    /**
     * Adds a line of six bold pieces to the completion dialog, lessonPart and totalLessonParts
     * placed between three string resources, and sets up the pronunciation button.
     */
    @Override
    protected void showLessonComplete() {
        super.showLessonComplete();
        FlowLayout lastComplete = (FlowLayout) completeDialog.findViewById(R.id.lesson_complete_comments);

        TextView textView1 = new TextView(this);
        TextView textView2 = new TextView(this);
        TextView textView3 = new TextView(this);
        TextView textView4 = new TextView(this);
        TextView textView5 = new TextView(this);
        TextView textView6 = new TextView(this);
        textView1.setText(getResources().getString(R.string.you_complete_lessons_part));
        textView2.setText(" " + lessonPart + " ");
        textView3.setText(getResources().getString(R.string.of_ui));
        textView4.setText(" " + totalLessonParts + " ");
        textView5.setText(getResources().getString(R.string.of_chastey) + " ");
        textView6.setText(getResources().getString(R.string.of_the_lesson));
        for (TextView textView : new TextView[]{textView1, textView2, textView3, textView4, textView5, textView6}) {
            textView.setGravity(Gravity.START | Gravity.CENTER);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            textView.setTextSize(16);
            lastComplete.addView(textView);
        }

        final Button buttonPronunciation = completeDialog.findViewById(R.id.go_pronunciation_button);
        buttonPronunciation.setVisibility(View.VISIBLE);
        // The pronunciation part opens with full access or with access to any of the levels b1,
        // b2, c1, c2 or my; otherwise the button shows a crown and opens the premium dialog.
        if (AppSettings.settings.hasFullAccess(this) ||
                AppSettings.settings.hasLevelAccess(this, "b1") ||
                AppSettings.settings.hasLevelAccess(this, "b2") ||
                AppSettings.settings.hasLevelAccess(this, "c1") ||
                AppSettings.settings.hasLevelAccess(this, "c2") ||
                AppSettings.settings.hasLevelAccess(this, "my")) {
            buttonPronunciation.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            buttonPronunciation.setTextColor(getResources().getColor(R.color.secondMAIN));
            buttonPronunciation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Awards pointsMultiplier times requiredCorrect, the same value the premium
                    // dialog saves.
                    openSpeechLesson(pointsMultiplier * requiredCorrect, true);
                }
            });
        } else {
            buttonPronunciation.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_crown, 0);
            buttonPronunciation.setTextColor(getResources().getColor(R.color.textColorLIGHT));
            buttonPronunciation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUnlockPremiumDialog();
                }
            });
        }

        completeDialog.show();
    }

    /**
     * Calls the base openNextLessonPart rather than this class's override, so it skips the
     * interstitial and the return to MainActivity, saves the progress and the speech words, then
     * opens the speech lesson with both part numbers raised by one.
     */
    protected void openSpeechLesson(int lessonProgress, boolean lessonFinished) {
        super.openNextLessonPart(lessonProgress);
        AppSettings.settings.setLessonProgress(this, lessonOffset + lessonProgress);
        // The speech lesson is the last part, which reads the speech words: this lesson's words.
        AppSettings.settings.setSpeechWords(lessonWords);
        AppSettings.saveSettings(Lesson2Activity.this);
        Intent intent = new Intent(Lesson2Activity.this, LessonSpeechActivity.class);
        intent.putExtra("lessonsPart", lessonPart + 1);
        intent.putExtra("totalLessonsParts", totalLessonParts + 1);
        startActivity(intent);
    }

    /**
     * Listener for the guide's button: hides the guide shown last.
     */
    @Override
    public void onClick(View v) {
        showcaseView.hide();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        currentIndex = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson2);
        textSizeSmallButton = findViewById(R.id.text_size_button_small);
        textSizeBigButton = findViewById(R.id.text_size_button_big);
        wordFlashcardButton = findViewById(R.id.word_flashcard_button);
        playSoundButton = findViewById(R.id.ic_play_sound);
        keyboardArea = findViewById(R.id.keyboard_area);
        keyboardScroll = findViewById(R.id.scroll_keyboard);
        tipsArea = findViewById(R.id.tips_area);

        // Must run before setupTextSizeButtons so the size buttons get the key size rather than
        // the fallback.
        computeKeySize();
        setupTextSizeButtons();

        scrollDelay = 1500;

        partOfSpeechView = findViewById(R.id.part_of_speech);
        questionTextView = findViewById(R.id.question_text);
        continueButton = findViewById(R.id.continue_button);
        meaningLayout = findViewById(R.id.meaning_layout);
        wordCard.setMeaningLayout(meaningLayout);
        wordCard.setMeaningView(questionTextView);
        wordCard.setDisplayMode(AppSettings.settings.isTranslationMode(this));
        wordCard.init();
        loadingIndicator = findViewById(R.id.avi_1);
        questionCloud = findViewById(R.id.question_cloud);

        // Shuffling comes first so saveProgress records the order used in this run, and so
        // totalWords and the tip count come from the same list.
        shuffleLessons();
        saveProgress();
        updateMaxLessons();
        initLessonCount();
        // initLessonCount finishes the activity when the list is empty; returning here keeps
        // loadQuestion from reading an empty list.
        if (isFinishing()) {
            return;
        }
        setLessonParts(lessonPart, totalLessonParts);

        // Allows three tips for each word in the lesson.
        setupTipsManager(lessonWords.size() * 3);

        loadQuestion();
        // Set after the first question has loaded.
        allPartsDone = lessonPart == totalLessonParts;

        // Opens the detail dialog for whichever word is current at the time of the tap.
        wordFlashcardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WordDetailDialog(Lesson2Activity.this, currentWord, questionTextView);
            }
        });

    }
}
